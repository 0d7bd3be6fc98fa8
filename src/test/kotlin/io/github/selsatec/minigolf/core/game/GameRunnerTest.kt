/*
 * Checks GameRunner, which takes commands through submit, plays them on the engine inside the
 * given coroutine scope and exposes the current state as runner.state. The test scheduler's
 * virtual clock feeds nanoTime, so advancing virtual time is what makes ticks happen. Rejections
 * come back through onRejected.
 */
package io.github.selsatec.minigolf.core.game

import io.github.selsatec.minigolf.core.COURSE
import io.github.selsatec.minigolf.core.P1
import io.github.selsatec.minigolf.core.PLAYERS
import io.github.selsatec.minigolf.core.SINK
import io.github.selsatec.minigolf.core.play
import io.github.selsatec.minigolf.core.testTuning
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test

@OptIn(ExperimentalCoroutinesApi::class)
class GameRunnerTest {
    @Test
    fun `the runner plays submitted commands like the engine and counts idle time in ticks`() = runTest {
        val engine = GameEngine(testTuning())
        val start = engine.newGame(COURSE, PLAYERS.take(1))
        val rejected = mutableListOf<RejectionReason>()
        val runner = GameRunner(
            engine, start, this,
            nanoTime = { testScheduler.currentTime * 1_000_000 },
            onRejected = { _, reason -> rejected += reason },
        )
        runner.submit(GameCommand.Shoot(P1, SINK))
        runner.submit(GameCommand.Shoot(P1, SINK)) // queued behind the first: the ball is moving then
        advanceUntilIdle()
        // The runner reaches the same final state as the engine playing the shot out, tick count
        // included.
        assertEquals(engine.play(start, GameCommand.Shoot(P1, SINK)).first, runner.state.value)
        assertEquals(listOf(RejectionReason.BALL_MOVING), rejected)

        val holed = runner.state.value.tick
        advanceTimeBy(10_000) // ten idle seconds are 600 ticks of 1/60 s
        runner.submit(GameCommand.NextHole)
        advanceUntilIdle()
        assertEquals(1, runner.state.value.holeIndex)
        // 10,000 ms at 1/60 s per tick is 600 ticks, all counted even though no ball moved.
        assertEquals(holed + 600, runner.state.value.tick)
        // The runner was given this test's scope, so it is stopped before the test body returns.
        runner.stop()
    }
}
