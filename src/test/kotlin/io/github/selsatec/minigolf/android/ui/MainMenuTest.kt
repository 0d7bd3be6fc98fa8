/*
 * Checks the main menu after launch: its title and version text, a greeting only when a name is
 * stored, and that each menu button opens its screen while back returns to the menu.
 */
package io.github.selsatec.minigolf.android.ui

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w640dp-h360dp-land")
class MainMenuTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun menuShowsTitleVersionAndGreetsOnlyWithAStoredName() {
        launchApp().use {
            compose.onNodeWithText("Minigolf").assertIsDisplayed()
            compose.onNodeWithText("v0.1.85").assertIsDisplayed()
            compose.onNodeWithText("Hello", substring = true).assertDoesNotExist()
        }
        // Stored with extra spaces, and the greeting expects them trimmed and collapsed to one.
        settings().playerName = "  Anna   Lee "
        launchApp().use {
            compose.onNodeWithText("Hello, Anna Lee!").assertIsDisplayed()
        }
    }

    @Test
    fun buttonsOpenCoursesMultiplayerAndSettings() {
        launchApp().use {
            // Each pair names a button and a text that only its screen shows.
            for ((button, title) in listOf("Single player" to "Choose a course", "Multiplayer" to "Create room", "Settings" to "Sound")) {
                compose.onNodeWithText(button).performClick()
                compose.onNodeWithText(title).assertIsDisplayed()
                // Back goes through the activity's dispatcher, as a system back press does.
                it.onActivity { activity -> activity.onBackPressedDispatcher.onBackPressed() }
                compose.onNodeWithText("Single player").assertIsDisplayed()
            }
        }
    }
}
