/*
 * Drives the course-select screen from a launched MainActivity under Robolectric at a 640 by 360
 * dp landscape size. Each test opens the screen from the menu's Single player button. The tests
 * check the listed courses with hole counts and par, that the side-spin choice survives a relaunch
 * through the settings store, and that tapping a course opens its first hole.
 */
package io.github.selsatec.minigolf.android.ui

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.github.selsatec.minigolf.core.physics.SideSpinMode
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w640dp-h360dp-land")
class CourseSelectTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun openCourses() = compose.onNodeWithText("Single player").performClick()

    @Test
    fun listsTheSevenBundledCoursesWithHolesAndPar() {
        // use closes the scenario, ending the activity, when the block returns.
        launchApp().use {
            openCourses()
            listOf(
                "Starter" to "3 holes · par 7", "City Park" to "2 holes · par 6", "Ice Age" to "3 holes · par 8",
                "Billiards" to "2 holes · par 6", "Wonderland" to "2 holes · par 5", "Acid Works" to "2 holes · par 6",
                "Billiard Table" to "2 holes · par 6",
            ).forEach { (name, details) ->
                compose.onNode(hasText(name) and hasText(details)).performScrollTo().assertIsDisplayed()
            }
            // Back returns to the main menu, whose Single player button shows again.
            compose.onNodeWithText("Back").performScrollTo().performClick()
            compose.onNodeWithText("Single player").assertIsDisplayed()
        }
    }

    @Test
    fun sideSpinChoiceIsStoredAndShownAgain() {
        launchApp().use {
            openCourses()
            compose.onNodeWithText("Off").performClick()
        }
        // Read from a new store after the activity closed, so the value comes from stored
        // preferences rather than the screen.
        assertEquals(SideSpinMode.OFF, settings().sideSpin)
        launchApp().use {
            openCourses()
            // A second launch shows the stored choice as selected.
            compose.onNodeWithText("Off").assertIsSelected()
        }
    }

    @Test
    fun choosingACourseOpensItsGame() {
        launchApp().use {
            openCourses()
            val course = compose.onNodeWithText("Ice Age").performScrollTo()
            // The game screen animates every frame, so from here on the test drives the clock.
            compose.mainClock.autoAdvance = false
            course.performClick()
            // With the clock paused, half a second of frames is advanced by hand before the hole's
            // title is expected.
            compose.mainClock.advanceTimeBy(500)
            compose.onNodeWithText("Hole 1/3: Glacier").assertIsDisplayed()
        }
    }
}
