/*
 * Plays single-player games through MainActivity while the test controls Compose's clock.
 * startCourse opens a course from the menu and turns autoAdvance off. play then steps Compose
 * frames and Robolectric's main looper together in 50 ms slices, and drag makes a slingshot shot
 * and plays on for six seconds. Tests check the drawn hole's pixels, the cancel ring, camera modes
 * and keep-screen-on, a full course through a two-hole dev override in the files directory, sound
 * files in the cache directory, and that a broken override is named on screen.
 */
package io.github.selsatec.minigolf.android.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.github.selsatec.minigolf.android.MainActivity
import io.github.selsatec.minigolf.android.game.sound.Sound
import io.github.selsatec.minigolf.android.ui.game.GameViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The single-player game as a player meets it. The session's package is instrumented so that its
 * clock is Robolectric's, which the tests advance together with Compose's frame clock.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi", instrumentedPackages = ["io.github.selsatec.minigolf.android.game.session"])
class SinglePlayerGameTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * filesDir holds the dev overrides, and cacheDir is where sounds are written.
     */
    private val files = ApplicationProvider.getApplicationContext<Context>().let { it.filesDir to it.cacheDir }

    private fun startCourse(name: String): ActivityScenario<MainActivity> = launchApp().also {
        // Set on each start because an earlier start in the same test left it off.
        compose.mainClock.autoAdvance = true
        compose.onNodeWithText("Single player").performClick()
        val course = compose.onNodeWithText(name).performScrollTo()
        // The game screen animates every frame, so from here on the test drives the clock.
        compose.mainClock.autoAdvance = false
        course.performClick()
        // A second of frames and looper time lets the game screen appear before anything is
        // checked.
        play(1000)
    }

    /**
     * Rounds down to whole 50 ms steps: play(1000) makes 20 steps, play(100) makes 2, and play(30)
     * makes none.
     */
    private fun play(millis: Long) = repeat((millis / 50).toInt()) {
        compose.mainClock.advanceTimeBy(50)
        // Runs looper tasks due within the same 50 ms, the clock the instrumented session package
        // reads.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
    }

    /** A slingshot drag from the middle of the course, pulled back by [pull] pixels. */
    private fun drag(pull: Offset) {
        // moveBy takes the pull itself, so a negative x pulls to the left.
        compose.onRoot().performTouchInput { down(center); moveBy(pull); up() }
        // Six seconds of frames gives the ball time to stop before the HUD is checked.
        play(6000)
    }

    private fun text(value: String) = compose.onNodeWithText(value).assertIsDisplayed()

    /** Whether any view of the activity keeps the display awake. */
    private fun ActivityScenario<MainActivity>.keepsScreenOn(): Boolean {
        var on = false
        // Runs on the main thread through onActivity, and the captured var carries the answer out.
        onActivity { on = it.window.decorView.keepsOn() }
        return on
    }

    /**
     * Walks the view tree recursively: true if this view or any descendant sets keepScreenOn.
     */
    private fun View.keepsOn(): Boolean = keepScreenOn || this is ViewGroup && (0 until childCount).any { getChildAt(it).keepsOn() }

    /** Straight Away from Starter, twice, as a dev override of the course. */
    private fun overrideStarterWithTwoStraightHoles() {
        // Each hole is an 800 x 300 closed box, par 2, with tee and cup on the line y = 150, 560
        // apart. format fills in the id and name.
        val hole = """{"id":"%s","name":"%s","par":2,"tee":[120,150],"cup":{"position":[680,150]},
            "walls":[{"points":[[0,0],[800,0],[800,300],[0,300]],"closed":true}]}"""
        // Written under DEV_CONFIG_DIR in filesDir as courses/starter.json, creating the
        // directories first, so the game takes it in place of the bundled Starter.
        File(files.first, "${GameViewModel.DEV_CONFIG_DIR}/courses/starter.json").apply { parentFile!!.mkdirs() }
            .writeText("""{"formatVersion":1,"id":"starter","name":"Starter","holes":[${hole.format("a", "First")},${hole.format("b", "Second")}]}""")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun holeIsDrawnWithTheBallOnItsTeeAndTheHudShowsHoleParStrokesAndAimHint() {
        startCourse("Starter").use {
            text("Hole 1/3: Straight Away"); text("Par 2 · Strokes 0")
            text("Drag back from the ball to aim, release to shoot")
            lateinit var view: Bitmap
            it.onActivity { activity ->
                val decor = activity.window.decorView
                // Draws the decor view into an ARGB bitmap so its pixels can be read; NATIVE
                // graphics mode makes Robolectric really render.
                view = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
                decor.draw(Canvas(view))
            }
            // The overview fits the 800 x 300 hole (plus its margin) into 640 x 360 at a zoom of
            // 640 / 880, centred on (400, 150): the tee lands at (116, 180) and the cup at (524, 180),
            // dark below the flag pole.
            val ball = (110..122).sumOf { x -> (174..186).count { y -> Color.green(view.getPixel(x, y)) > 0xF0 } }
            // Counts pixels in a 13 x 13 box around the tee at (116, 180) whose green channel is
            // above 0xF0; more than 40 are needed.
            assertTrue("white ball pixels at the tee: $ball", ball > 40)
            // Just below the cup at (524, 180), the red channel must be low, as it is in a dark
            // pixel.
            assertTrue(Color.red(view.getPixel(522, 188)) < 0x40)
        }
    }

    @Test
    fun aDragShootsAndAReleaseInsideTheCancelRingShootsNothing() {
        startCourse("Starter").use {
            // A 30 px pull is released inside the cancel ring and adds no stroke; the 60 px pull
            // that follows shoots.
            drag(Offset(-30f, 0f))
            text("Par 2 · Strokes 0")
            drag(Offset(-60f, 0f))
            text("Par 2 · Strokes 1")
        }
    }

    @Test
    fun cameraStartsInOverviewFollowsAsTheSettingSaysTogglesAndZoomsWithAPinchAndBackLetsTheDisplaySleep() {
        // With this setting false, the shot camera follows the ball instead of showing the
        // overview.
        settings().shotCameraOverview = false
        startCourse("Starter").use {
            text("Zoom")
            drag(Offset(-60f, 0f))
            // The shot camera follows the ball, so the button offers the overview.
            text("Overview").performClick()
            play(100)
            text("Zoom")
            // Two fingers spread apart about the centre, from 40 to 160 px, after which the button
            // offers Overview again.
            compose.onRoot().performTouchInput { pinch(center - Offset(20f, 0f), center - Offset(80f, 0f), center + Offset(20f, 0f), center + Offset(80f, 0f)) }
            play(100)
            text("Overview")
            // The display stays awake while the game is shown.
            assertTrue(it.keepsScreenOn())
            it.onActivity { activity -> activity.onBackPressedDispatcher.onBackPressed() }
            // A second of frames lets the menu appear after back.
            play(1000)
            text("Single player")
            assertFalse("the menu lets the display sleep", it.keepsScreenOn())
        }
    }

    @Test
    fun holesAndCourseCompleteWithScorecardPlayAgainAndMainMenu() {
        overrideStarterWithTwoStraightHoles()
        startCourse("Starter").use {
            repeat(2) { round ->
                text("Hole 1/2: First"); text("Par 2 · Strokes 0")
                assertTrue("the display stays on in game ${round + 1}", it.keepsScreenOn())
                // A long pull to the left sends the ball straight down the box, and the HUD then
                // expects a hole in one.
                drag(Offset(-400f, 0f))
                text("Hole in one!"); text("1 stroke on a par 2")
                text("Next hole").performClick()
                play(300)
                text("Hole 2/2: Second")
                drag(Offset(-400f, 0f))
                // Two par-2 holes at one stroke each: 2 strokes against par 4, so -2.
                text("Course complete!"); text("Total: 2 strokes (par 4, -2)")
                // The first round replays through Play again, and the second leaves through Main
                // menu.
                text(if (round == 0) "Play again" else "Main menu").performClick()
                play(1000)
            }
            text("Single player")
        }
    }

    @Test
    fun soundOnRendersEverySoundToAWavFileAndSoundOffMakesNoPlayer() {
        val sounds = File(files.second, "sounds")
        settings().soundEnabled = false
        // With sound off, no sounds directory may appear, even after some real time passes.
        startCourse("Starter").use { Thread.sleep(500); play(100) }
        assertFalse(sounds.exists())
        settings().soundEnabled = true
        startCourse("Starter").use {
            // Up to 100 rounds of a 50 ms sleep plus 50 ms of play; once the directory holds one
            // file per Sound, the remaining rounds do nothing.
            repeat(100) { if (sounds.list()?.size != Sound.entries.size) { Thread.sleep(50); play(50) } }
        }
        // Exactly one file per Sound entry, named in lowercase with .wav.
        assertEquals(Sound.entries.map { "${it.name.lowercase()}.wav" }.toSet(), sounds.list()!!.toSet())
    }

    @Test
    fun devOverridesTakeEffectAndABrokenOneIsNamedWhileTheBundledContentIsUsed() {
        overrideStarterWithTwoStraightHoles()
        // A tuning override that can't be parsed. The game still starts, and the file is named on
        // screen.
        File(files.first, "${GameViewModel.DEV_CONFIG_DIR}/tuning.json").writeText("{ not json")
        startCourse("Starter").use {
            text("Hole 1/2: First")
            // The working course override is listed by its path under the dev directory.
            text("Dev overrides: courses/starter.json")
            compose.onNodeWithText("tuning.json:", substring = true).assertIsDisplayed()
        }
    }
}
