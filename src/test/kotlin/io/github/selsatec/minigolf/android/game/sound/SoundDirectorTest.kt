/*
 * Feeds SoundDirector, made for P1 with a seeded Random, with states and events and compares the
 * sounds and volumes it returns. onState compares each state with the one before, so a shot, a
 * holed ball or a finished hole sounds only on the change; onEvent limits hits by time in
 * nanoseconds. Steps share one director and run in order, since each result depends on what came
 * before.
 */
package io.github.selsatec.minigolf.android.game.sound

import io.github.selsatec.minigolf.core.COURSE
import io.github.selsatec.minigolf.core.P1
import io.github.selsatec.minigolf.core.P2
import io.github.selsatec.minigolf.core.PLAYERS
import io.github.selsatec.minigolf.core.game.GameEngine
import io.github.selsatec.minigolf.core.game.GameEvent
import io.github.selsatec.minigolf.core.game.GamePhase
import io.github.selsatec.minigolf.core.game.GameState
import io.github.selsatec.minigolf.core.game.PlayerId
import io.github.selsatec.minigolf.core.physics.CircleObstacle
import io.github.selsatec.minigolf.core.physics.PhysicsEvent
import io.github.selsatec.minigolf.core.testTuning
import org.junit.Assert.assertEquals
import org.junit.Test
import kotlin.math.roundToLong
import kotlin.random.Random

class SoundDirectorTest {
    /**
     * Seeded so any random choice the director makes repeats from run to run.
     */
    private val director = SoundDirector(P1, Random(7))
    private val start = GameEngine(testTuning()).newGame(COURSE, PLAYERS)
    private val ms = 1_000_000L

    /** Ann's ball after [strokes] strokes, in the cup or not, on [hole] (par 2, then par 3). */
    private fun ann(strokes: Int, holed: Boolean, phase: GamePhase, hole: Int = 0) = start.copy(
        holeIndex = hole, phase = phase,
        playerStates = start.playerStates.map { if (it.player == P1) it.copy(strokes = strokes, ball = it.ball.copy(inHole = holed)) else it },
    )

    /** Sound and volume, rounded to cancel float noise. */
    private fun List<SoundCue>.heard() = map { it.sound to (it.volume * 1e6).roundToLong() / 1e6 }
    private val silence = emptyList<Pair<Sound, Double>>()

    private fun wallHit(player: PlayerId, speed: Double, atMs: Long, state: GameState = start) =
        director.onEvent(GameEvent.Physics(PhysicsEvent.WallHit(player.ballId, speed)), state, atMs * ms).heard()

    @Test
    fun `shots, holed balls and finished holes sound, the finish good only when holed within par`() {
        // Jumping from 0 to 4 strokes still gives one SHOT, and 4 on the par-3 hole is HOLE_OK.
        // The last step finishes the hole unholed after 2 strokes: no CUP, and HOLE_OK although 2
        // is par.
        val steps = listOf(
            ann(0, false, GamePhase.PLAYING) to silence, // first state: a baseline
            ann(1, false, GamePhase.PLAYING) to listOf(Sound.SHOT to 0.8),
            ann(1, true, GamePhase.HOLE_COMPLETE) to listOf(Sound.CUP to 1.0, Sound.HOLE_GOOD to 0.8),
            ann(0, false, GamePhase.PLAYING, hole = 1) to silence,
            ann(4, true, GamePhase.COURSE_COMPLETE, hole = 1) to listOf(Sound.SHOT to 0.8, Sound.CUP to 1.0, Sound.HOLE_OK to 0.8),
            ann(0, false, GamePhase.PLAYING) to silence,
            ann(2, false, GamePhase.HOLE_COMPLETE) to listOf(Sound.SHOT to 0.8, Sound.HOLE_OK to 0.8), // stroke limit
        )
        for ((i, step) in steps.withIndex()) assertEquals("step $i", step.second, director.onState(step.first).heard())
    }

    @Test
    fun `fast wall hits sound once per ball per 60 ms, bumpers at any speed, and a new hole forgets the gap`() {
        director.onState(start)
        assertEquals(listOf(Sound.WALL to 0.625), wallHit(P1, 600.0, atMs = 0))
        // This P1 hit is 50 ms after P1's last wall sound, inside the 60 ms gap; Bob's ball keeps
        // its own gap, so his hit at the same time sounds.
        assertEquals(silence, wallHit(P1, 600.0, atMs = 50))
        assertEquals(listOf(Sound.WALL to 0.375), wallHit(P2, 600.0, atMs = 50))
        assertEquals(silence, wallHit(P1, 79.0, atMs = 100)) // too slow, and claims no slot
        // Had the slow hit at 100 ms claimed a slot, this one 30 ms later would be silent; it
        // sounds, quieter than at 600.
        assertEquals(listOf(Sound.WALL to 0.325), wallHit(P1, 120.0, atMs = 130))

        val bumper = CircleObstacle(COURSE.holes[0].tee, 20.0, kick = 50.0)
        val bumpy = start.copy(course = COURSE.copy(holes = COURSE.holes.map { it.copy(obstacles = listOf(bumper)) }))
        // Ann's ball sits at the tee, inside this bumper, so even a hit at speed 10 sounds as a
        // bumper.
        assertEquals(listOf(Sound.BUMPER to 0.9), wallHit(P1, 10.0, atMs = 200, bumpy))

        director.onState(start.copy(holeIndex = 1))
        // P1's bumper sound was only 10 ms earlier, yet the new hole clears the gap.
        assertEquals(listOf(Sound.WALL to 0.625), wallHit(P1, 600.0, atMs = 210))
    }

    @Test
    fun `a fast ball-to-ball hit sounds once, at full volume when the local ball is involved`() {
        fun hit(a: PlayerId, b: PlayerId, speed: Double, atMs: Long) =
            director.onEvent(GameEvent.Physics(PhysicsEvent.BallHit(a.ballId, b.ballId, speed)), start, atMs * ms).heard()
        assertEquals(silence, hit(P2, P1, 79.0, atMs = 0))
        assertEquals(listOf(Sound.BALL to 0.65), hit(P2, P1, 600.0, atMs = 0))
        // The same two balls in the other order 30 ms later stay silent.
        assertEquals(silence, hit(P1, P2, 600.0, atMs = 30))
    }
}
