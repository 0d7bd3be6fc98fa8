/*
 * Checks FixedStepClock, which turns elapsed seconds into whole steps and keeps the leftover
 * fraction of a step as alpha. Also checks ServerClock, which estimates the current server tick
 * from the tick and arrival time of snapshots kept in a small window.
 */
package io.github.selsatec.minigolf.core.time

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test

class ClocksTest {
    @Test
    fun `the fixed-step clock carries remainders, caps a backlog and refuses bad time`() {
        val clock = FixedStepClock() // 1/60 s, at most 8 steps
        // 0.04 s is 2.4 steps of 1/60 s: 2 steps now, with 0.4 of a step left as alpha.
        assertEquals(2, clock.advance(0.04))
        assertEquals(0.4, clock.alpha, 1e-6)
        assertEquals(1, clock.advance(0.01)) // 0.00667 carried + 0.01 make a step
        assertEquals(8, clock.advance(1.0))
        assertEquals(0.0, clock.alpha, 0.0) // the backlog past 8 steps is dropped, not owed
        assertEquals(0, clock.advance(0.01))
        clock.reset()
        // reset drops the 0.6 step left by the previous call; without it, 0.01 + 0.01 s would make
        // one step.
        assertEquals(0, clock.advance(0.01))
        for (bad in listOf(-0.001, Double.NaN, Double.POSITIVE_INFINITY)) {
            assertThrows(IllegalArgumentException::class.java) { clock.advance(bad) }
        }
        assertThrows(IllegalArgumentException::class.java) { FixedStepClock(stepSeconds = 0.0) }
        assertThrows(IllegalArgumentException::class.java) { FixedStepClock(maxStepsPerAdvance = 0) }
    }

    @Test
    fun `the server clock estimates from the least delayed recent snapshot`() {
        val clock = ServerClock(tickNanos = 1e7, window = 2)
        // Before any observe there is no estimate, so estimatedTick throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { clock.estimatedTick(0) }
        clock.observe(serverTick = 40, receivedAtNanos = 500_000_000) // offset 10
        clock.observe(serverTick = 41, receivedAtNanos = 560_000_000) // offset 15, delayed
        // 525 ms is 52.5 ticks of 10 ms; minus the smallest offset 10 that gives 42.5, returned as
        // 42.
        assertEquals(42, clock.estimatedTick(525_000_000))
        clock.observe(serverTick = 50, receivedAtNanos = 620_000_000) // offset 12; offset 10 leaves the window
        // The window now holds offsets 15 and 12, so 52.5 - 12 = 40.5, returned as 40.
        assertEquals(40, clock.estimatedTick(525_000_000))
        clock.reset()
        assertFalse(clock.hasEstimate)
        assertThrows(IllegalStateException::class.java) { clock.estimatedTick(0) }
    }
}
