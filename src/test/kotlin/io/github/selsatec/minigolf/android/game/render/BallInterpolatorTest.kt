package io.github.selsatec.minigolf.android.game.render

import io.github.selsatec.minigolf.android.game.session.Correction
import io.github.selsatec.minigolf.core.COURSE
import io.github.selsatec.minigolf.core.P1
import io.github.selsatec.minigolf.core.P2
import io.github.selsatec.minigolf.core.PLAYERS
import io.github.selsatec.minigolf.core.game.GameEngine
import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.testTuning
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import kotlin.math.pow

class BallInterpolatorTest {
    private val ms = 1_000_000L
    private val interpolator = BallInterpolator(snapshotIntervalNanos = 20 * ms, teleportDistance = 60.0)
    private val start = GameEngine(testTuning()).newGame(COURSE, PLAYERS)

    /** A snapshot with Ann's and Bob's balls at x = [ann] and [bob] on the line y = 0. */
    private fun snap(tick: Long, ann: Double, bob: Double, hole: Int = 0, atMs: Long, correction: Correction? = null) {
        val xs = mapOf(P1 to ann, P2 to bob)
        val state = start.copy(
            tick = tick, holeIndex = hole,
            playerStates = start.playerStates.map { it.copy(ball = it.ball.copy(position = Vec2(xs.getValue(it.player), 0.0))) },
        )
        interpolator.onSnapshot(state, atMs * ms, correction)
    }

    private fun assertShown(atMs: Long, ann: Double, bob: Double) {
        val shown = interpolator.positionsAt(atMs * ms)
        assertArrayEquals("at $atMs ms", doubleArrayOf(ann, 0.0, bob, 0.0), doubleArrayOf(shown[P1]!!.x, shown[P1]!!.y, shown[P2]!!.x, shown[P2]!!.y), 1e-9)
    }

    @Test
    fun `snapshots blend from the shown spot, repeats are ignored, far moves and new holes jump`() {
        snap(1, 0.0, 0.0, atMs = 0)
        assertShown(0, 0.0, 0.0)
        snap(2, 10.0, 40.0, atMs = 100)
        assertShown(110, 5.0, 20.0)
        snap(2, 10.0, 40.0, atMs = 105) // the same snapshot again
        assertShown(110, 5.0, 20.0)
        assertShown(500, 10.0, 40.0) // one interval on, the blend rests at the snapshot
        snap(3, 20.0, 140.0, atMs = 510)
        assertShown(515, 12.5, 140.0) // Bob moved 100 > 60: no blend
        snap(4, 30.0, 130.0, atMs = 520) // restarts from where Ann was drawn (15.0)
        assertShown(530, 22.5, 135.0)
        snap(5, 35.0, 135.0, hole = 1, atMs = 600)
        assertShown(600, 35.0, 135.0)
    }

    @Test
    fun `a correction glides out from the shown spot, small ones halving, large ones at most at the catch-up speed`() {
        snap(1, 100.0, 100.0, atMs = 0)
        // Both balls jump forward; the totals are predicted minus authoritative, as the session reports them.
        val jump = Correction(1, mapOf(P1 to Vec2(-30.0, 0.0), P2 to Vec2(-300.0, 0.0)))
        snap(2, 130.0, 400.0, atMs = 100, correction = jump)
        assertShown(100, 100.0, 100.0)
        // After one half-life 30 is halved, while 300 shrinks only by 900/s * 45 ms.
        assertShown(145, 115.0, 140.5)
        snap(3, 130.0, 400.0, atMs = 145, correction = jump.copy(sequence = 2)) // same totals: nothing new
        assertShown(190, 122.5, 181.0)
    }

    @Test
    fun `a reported path that starts at the shown spot is replayed faster, one that does not glides`() {
        snap(1, 100.0, 100.0, atMs = 0)
        val path = (0..5).map { Vec2(100.0 + 10 * it, 0.0) }
        val correction = Correction(1, mapOf(P1 to Vec2(-50.0, 0.0), P2 to Vec2(-50.0, 0.0)), mapOf(P1 to path, P2 to path.drop(3)))
        snap(2, 150.0, 150.0, atMs = 100, correction = correction)
        assertShown(100, 100.0, 100.0)
        // 20 ms is 1.5 path steps for Ann; Bob's path starts 30 away, so his 50 glides out.
        assertShown(120, 115.0, 150 - 50 * 0.5.pow(20 / 45.0))
        assertShown(140, 130.0, 150 - 50 * 0.5.pow(40 / 45.0))
        snap(3, 150.0, 150.0, hole = 1, atMs = 145) // a new hole ends replays and glides
        assertShown(145, 150.0, 150.0)
    }
}
