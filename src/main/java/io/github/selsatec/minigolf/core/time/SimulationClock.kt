package io.github.selsatec.minigolf.core.time

/**
 * Single source of truth for the fixed simulation timestep.
 */
object SimulationClock {
    /** Simulation steps per second. */
    const val TICKS_PER_SECOND: Int = 60

    /** Length of one simulation step in seconds (1 / [TICKS_PER_SECOND]). */
    const val TICK_SECONDS: Double = 1.0 / TICKS_PER_SECOND
}
