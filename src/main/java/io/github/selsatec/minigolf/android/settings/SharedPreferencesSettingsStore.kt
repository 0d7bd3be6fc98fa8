/*
 * Stores each setting under its own key in a private preferences file. Every read supplies a
 * default, and every write goes through the androidx edit helper, which applies changes without
 * blocking. Enums are saved as strings: the server by its id, and side-spin by its constant name.
 */
package io.github.selsatec.minigolf.android.settings

import android.content.Context
import androidx.core.content.edit

import io.github.selsatec.minigolf.core.physics.SideSpinMode

/**
 * [SettingsStore] over a private `"settings"` SharedPreferences file.
 */
class SharedPreferencesSettingsStore(context: Context) : SettingsStore {
    private val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    override var playerName: String
        get() = prefs.getString(KEY_NAME, "") ?: ""
        set(value) = prefs.edit { putString(KEY_NAME, value) }

    /**
     * Setting null removes the key. An unknown stored id reads back as null, which the server
     * catalog then resolves to official.
     */
    override var server: ServerChoice?
        get() = ServerChoice.fromId(prefs.getString(KEY_SERVER, null))
        set(value) = prefs.edit { putString(KEY_SERVER, value?.id) }

    override var soundEnabled: Boolean
        get() = prefs.getBoolean(KEY_SOUND, true)
        set(value) = prefs.edit { putBoolean(KEY_SOUND, value) }

    /**
     * Values are stored by constant name, so renaming a SideSpinMode constant makes old saved
     * values fall back to FULL.
     */
    override var sideSpin: SideSpinMode
        get() = SideSpinMode.entries.find { it.name == prefs.getString(KEY_SIDE_SPIN, null) } ?: SideSpinMode.FULL
        set(value) = prefs.edit { putString(KEY_SIDE_SPIN, value.name) }

    override var shotPreview: Boolean
        get() = prefs.getBoolean(KEY_SHOT_PREVIEW, true)
        set(value) = prefs.edit { putBoolean(KEY_SHOT_PREVIEW, value) }

    override var englishPadOnRight: Boolean
        get() = prefs.getBoolean(KEY_PAD_RIGHT, false)
        set(value) = prefs.edit { putBoolean(KEY_PAD_RIGHT, value) }

    override var shotCameraOverview: Boolean
        get() = prefs.getBoolean(KEY_SHOT_CAMERA_OVERVIEW, true)
        set(value) = prefs.edit { putBoolean(KEY_SHOT_CAMERA_OVERVIEW, value) }

    /**
     * Changing a key string leaves any value saved under the old key unread.
     */
    private companion object {
        const val KEY_NAME = "player_name"
        const val KEY_SERVER = "server"
        const val KEY_SOUND = "sound_enabled"
        const val KEY_SIDE_SPIN = "side_spin"
        const val KEY_SHOT_PREVIEW = "shot_preview"
        const val KEY_PAD_RIGHT = "english_pad_right"
        const val KEY_SHOT_CAMERA_OVERVIEW = "shot_camera_overview"
    }
}
