package io.github.selsatec.minigolf.android.ui

import android.content.Context
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import io.github.selsatec.minigolf.android.MainActivity
import io.github.selsatec.minigolf.android.settings.SharedPreferencesSettingsStore

/** The app's own settings store, as the activity reads it. */
fun settings() = SharedPreferencesSettingsStore(ApplicationProvider.getApplicationContext<Context>())

/** Starts MainActivity as the launcher does; the caller closes it to "quit" the app. */
fun launchApp(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)
