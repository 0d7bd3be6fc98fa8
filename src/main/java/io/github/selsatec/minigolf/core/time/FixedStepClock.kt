/*
 * Turns caller-supplied frame intervals into a count of fixed steps. advance adds time to one
 * private accumulator and drains it a step at a time. alpha reads the leftover fraction, and reset
 * empties it. The surrounding loop calls advance once per frame, simulates the returned number of
 * steps, then renders using alpha.
 */
package io.github.selsatec.minigolf.core.time

/**
 * Pure accumulator that turns variable frame intervals into whole
 * fixed-length steps plus a render interpolation alpha.
 *
 * This class only counts; callers supply elapsed time from their platform
 * frame timing. A sub-step remainder is carried into the next call, while a
 * backlog beyond [maxStepsPerAdvance] steps is dropped, and [reset] clears
 * any remainder.
 */
class FixedStepClock(
    val stepSeconds: Double = SimulationClock.TICK_SECONDS,
    val maxStepsPerAdvance: Int = 8,
) {
    init {
        // A step of zero or less would satisfy the drain condition on every pass, so every advance
        // would return maxStepsPerAdvance.
        require(stepSeconds > 0.0) { "stepSeconds must be positive, was $stepSeconds" }
        require(maxStepsPerAdvance >= 1) { "maxStepsPerAdvance must be at least 1, was $maxStepsPerAdvance" }
    }

    /**
     * Seconds not yet turned into steps. After each advance it is below one step less EPSILON,
     * because any full step left over is cleared.
     */
    private var accumulator = 0.0

    /** Fraction of the current partial step in `0.0..1.0`, used for render
     *  interpolation between the last two simulation states. */
    val alpha: Double get() = (accumulator / stepSeconds).coerceIn(0.0, 1.0)

    /**
     * Feeds the clock with [elapsedSeconds] and returns how many steps the
     * caller should simulate. Produces at most [maxStepsPerAdvance]; a
     * remainder shorter than one step is carried into the next call.
     */
    fun advance(elapsedSeconds: Double): Int {
        require(elapsedSeconds >= 0.0 && elapsedSeconds.isFinite()) {
            "elapsedSeconds must be a non-negative finite number, was $elapsedSeconds"
        }
        accumulator += elapsedSeconds
        var steps = 0
        // Example at 60 ticks per second, where one step is about 0.016667: an elapsed time of
        // 0.04 gives 2 steps, leaves about 0.006667 and makes alpha about 0.4. An elapsed time of
        // 1.0 gives 8 steps, and the leftover backlog is then dropped.
        while (accumulator >= stepSeconds - EPSILON && steps < maxStepsPerAdvance) {
            // A value accepted only through EPSILON would go slightly negative, so it is clamped
            // to keep the carried remainder from shrinking the next frame.
            accumulator = (accumulator - stepSeconds).coerceAtLeast(0.0)
            steps++
        }
        // Do not let the unsimulated backlog grow without bound (e.g. after a
        // long pause or an initialization spike); drop the excess deliberately
        // instead of simulating it later.
        if (accumulator >= stepSeconds - EPSILON) accumulator = 0.0
        return steps
    }

    /** Drops any accumulated time (e.g. after a pause or a map switch). */
    fun reset() {
        accumulator = 0.0
    }

    private companion object {
        /** Tolerates floating point error so that an accumulator a hair below
         *  a full step still counts as one. */
        const val EPSILON = 1e-9
    }
}
