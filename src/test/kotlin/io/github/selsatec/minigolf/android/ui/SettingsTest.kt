/*
 * Tests the settings screen from a launched MainActivity: name validation and saving, and that the
 * two switches, the camera choice and the pad side are stored in SharedPreferencesSettingsStore
 * and shown again after the activity is closed and launched anew.
 */
package io.github.selsatec.minigolf.android.ui

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w640dp-h480dp-land")
class SettingsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun openSettings() = compose.onNodeWithText("Settings").performClick()

    @Test
    fun nameIsRejectedWhenEmptyOrTooLongAndAValidOneIsStoredAndGreeted() {
        launchApp().use {
            openSettings()
            // The screen is expected to have exactly one editable text node, the name field.
            val field = compose.onNode(hasSetTextAction())
            // A name of only spaces counts as empty, so Save stays disabled.
            field.performTextReplacement("   ")
            compose.onNodeWithText("Save").assertIsNotEnabled()
            // 21 characters is too long, so Save stays disabled.
            field.performTextReplacement("x".repeat(21))
            compose.onNodeWithText("Save").assertIsNotEnabled()
            // Surrounding spaces are trimmed: both the greeting and the stored name read Bo.
            field.performTextReplacement(" Bo ")
            compose.onNodeWithText("Save").performScrollTo().performClick()
            compose.onNodeWithText("Hello, Bo!").assertIsDisplayed()
        }
        assertEquals("Bo", settings().playerName)
    }

    @Test
    fun togglesAreStoredAndShownAgainAfterARestartAndBackReturnsToTheMenu() {
        launchApp().use {
            openSettings()
            // Clicks the first two toggleable nodes in screen order. The store check below reads
            // them back as soundEnabled and shotPreview, both false.
            compose.onAllNodes(isToggleable()).apply { get(0).performClick(); get(1).performClick() }
            // Per the assertion below, Zoom leaves shotCameraOverview false and Right sets
            // englishPadOnRight true.
            compose.onNodeWithText("Zoom").performScrollTo().performClick()
            compose.onNodeWithText("Right").performScrollTo().performClick()
            compose.onNodeWithText("Back").performScrollTo().performClick()
            compose.onNodeWithText("Single player").assertIsDisplayed()
        }
        with(settings()) {
            // Read after the activity closed, from a fresh store.
            assertEquals(listOf(false, false, false, true), listOf(soundEnabled, shotPreview, shotCameraOverview, englishPadOnRight))
        }
        launchApp().use {
            openSettings()
            // After the restart, both toggles still show off.
            compose.onAllNodes(isToggleable()).apply { get(0).assertIsOff(); get(1).assertIsOff() }
            compose.onNodeWithText("Zoom").assertIsSelected()
            compose.onNodeWithText("Right").assertIsSelected()
        }
    }
}
