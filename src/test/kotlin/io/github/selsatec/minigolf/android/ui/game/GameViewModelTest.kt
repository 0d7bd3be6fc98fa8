/*
 * Tests GameViewModel against two sessions: a real LocalGameSession on a course with a pond, and a
 * hand-built GameSession whose ball state the test sets directly. Before each test, setUp installs
 * an unconfined Main dispatcher on the shared scheduler, and tearDown restores it afterwards.
 * View-model coroutines therefore run eagerly, and advanceUntilIdle plays a rolling ball out to
 * rest. The first test checks when readyForStroke is non-null and when the english is cleared. The
 * second checks that the english is stamped on shots and previews only while the ball is at rest.
 */
package io.github.selsatec.minigolf.android.ui.game

import io.github.selsatec.minigolf.android.game.session.GameSession
import io.github.selsatec.minigolf.android.game.session.LocalGameSession
import io.github.selsatec.minigolf.core.COURSE
import io.github.selsatec.minigolf.core.P1
import io.github.selsatec.minigolf.core.PLAYERS
import io.github.selsatec.minigolf.core.SHORT
import io.github.selsatec.minigolf.core.SINK
import io.github.selsatec.minigolf.core.course.CircleShape
import io.github.selsatec.minigolf.core.game.GameEngine
import io.github.selsatec.minigolf.core.game.GameEvent
import io.github.selsatec.minigolf.core.game.GamePhase
import io.github.selsatec.minigolf.core.game.PreviewEnd
import io.github.selsatec.minigolf.core.game.PreviewPoint
import io.github.selsatec.minigolf.core.game.ShotPreview
import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.Shot
import io.github.selsatec.minigolf.core.physics.SideSpinMode
import io.github.selsatec.minigolf.core.testTuning
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.test.TestCoroutineScheduler
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test

@OptIn(ExperimentalCoroutinesApi::class)
class GameViewModelTest {
    /**
     * The scheduler drives both the Main dispatcher and the real session's clock, which turns its
     * virtual milliseconds into nanoseconds by multiplying by 1_000_000.
     */
    private val scheduler = TestCoroutineScheduler()
    /**
     * A nonzero english, used to see when the view model keeps it and when it resets it to zero.
     */
    private val spin = Vec2(0.3, -0.4)

    /** The fixture course with a pond below the tee of each hole. */
    private val wet = COURSE.copy(holes = COURSE.holes.map { it.copy(water = listOf(CircleShape(Vec2(100.0, 200.0), 40.0))) })
    /**
     * Aims along +y from the tee at (100, 120) toward the pond centred at (100, 200) with radius
     * 40; the first test expects it to end with two strokes counted and afterSplash set.
     */
    private val intoPond = Shot(Vec2(0.0, 1.0), 0.3)

    /** The fake session's preview of a shot with [english]. */
    private fun previewOf(english: Vec2) = ShotPreview(listOf(PreviewPoint(english, Vec2.ZERO)), PreviewEnd.REST)

    @Before fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher(scheduler))

    @After fun tearDown() = Dispatchers.resetMain()

    /**
     * Shoots, then drains the scheduler so the ball is at rest before the caller asserts anything.
     */
    private fun GameViewModel.play(shot: Shot) {
        shoot(shot)
        scheduler.advanceUntilIdle()
    }

    @Test
    fun `in a real game readiness follows the ball and english resets on a new hole and after a dry stroke`() {
        // The factory gets the view model's scope and builds a one-player local game on the wet
        // course.
        val vm = GameViewModel(
            sessionFactory = { scope ->
                LocalGameSession(wet, PLAYERS[0], scope, GameEngine(testTuning()), nanoTime = { scheduler.currentTime * 1_000_000 })
            },
        )
        // At the tee before any stroke the ball can shoot, so readiness reports hole 0 with zero
        // strokes.
        assertEquals(StrokeReady(hole = 0, strokes = 0, afterSplash = false), vm.readyForStroke.value)
        vm.setEnglish(spin)
        vm.shoot(intoPond)
        // The scheduler has not advanced yet, so the ball is still moving and no stroke is ready.
        assertNull("ball rolling", vm.readyForStroke.value)
        scheduler.advanceUntilIdle()
        assertEquals(StrokeReady(hole = 0, strokes = 2, afterSplash = true), vm.readyForStroke.value)
        assertEquals("kept after a splash", spin, vm.english.value)

        vm.play(SINK)
        // Once the ball is holed the phase is HOLE_COMPLETE and readiness is null until nextHole.
        assertEquals(GamePhase.HOLE_COMPLETE, vm.state.value.phase)
        assertNull(vm.readyForStroke.value)
        vm.nextHole()
        assertEquals(StrokeReady(hole = 1, strokes = 0, afterSplash = false), vm.readyForStroke.value)
        assertEquals("reset on a new hole", Vec2.ZERO, vm.english.value)

        vm.setEnglish(spin)
        // SHORT stops before the cup, so the stroke ends dry on the second hole with one stroke
        // counted.
        vm.play(SHORT)
        assertEquals(StrokeReady(hole = 1, strokes = 1, afterSplash = false), vm.readyForStroke.value)
        assertEquals("reset after a dry stroke", Vec2.ZERO, vm.english.value)
    }

    @Test
    fun `the english is stamped on shots and previews, which need a ball that can shoot, and side spin off keeps only top spin`() {
        // A one-player game at rest on the tee.
        val atRest = GameEngine(testTuning()).newGame(COURSE, PLAYERS.take(1))
        // The same game with every ball given velocity (5, 0), so the view model sees a ball that
        // cannot shoot.
        val rolling = atRest.copy(playerStates = atRest.playerStates.map { it.copy(ball = it.ball.copy(velocity = Vec2(5.0, 0.0))) })
        // The fake records each shot it is given and answers previews with
        // previewOf(shot.english), so the assertions can see which english was stamped.
        val session = object : GameSession {
            override val localPlayer = P1
            override val state = MutableStateFlow(rolling)
            override val events = emptyFlow<GameEvent>()
            override val sideSpin = SideSpinMode.OFF
            val shots = mutableListOf<Shot>()
            override fun shoot(shot: Shot) { shots += shot }
            override fun previewShot(shot: Shot) = previewOf(shot.english)
            override fun nextHole() = Unit
            override fun close() = Unit
        }
        // shotPreview is switched on here; the model built at the end without options returns no
        // preview.
        val vm = GameViewModel({ session }, options = GameOptions(shotPreview = true))
        vm.setEnglish(Vec2(0.4, -0.2))
        // With side spin OFF the x component is dropped: (0.4, -0.2) is stored as (0.0, -0.2).
        assertEquals(Vec2(0.0, -0.2), vm.english.value)

        // While the ball rolls, the shot is dropped before it reaches the session and the preview
        // is null.
        vm.shoot(SINK)
        assertNull(vm.preview(SINK))
        assertEquals(emptyList<Shot>(), session.shots)

        // Knocked before the first stroke, the ball comes to rest again: the english aimed stays.
        session.state.value = atRest
        assertEquals(Vec2(0.0, -0.2), vm.english.value)
        vm.shoot(SINK)
        // The shot reaches the session as SINK with the stored english copied in.
        assertEquals(listOf(SINK.copy(english = Vec2(0.0, -0.2))), session.shots)
        assertEquals(previewOf(Vec2(0.0, -0.2)), vm.preview(SINK))
        assertNull("preview off", GameViewModel({ session }).preview(SINK))
    }
}
