/*
 * Estimates the server tick from a sliding window of clock offsets measured in ticks. observe
 * records one offset per snapshot, and estimatedTick subtracts the smallest one from the current
 * time. reset empties the window, so estimatedTick fails until observe runs again.
 */
package io.github.selsatec.minigolf.core.time

import kotlin.collections.ArrayDeque
import kotlin.math.floor

/**
 * Pure client-side estimate of the authoritative server tick.
 *
 * Network delivery delay only moves snapshots later; it must not make the
 * local simulation jump in whole-tick increments. Each received snapshot
 * therefore samples the current clock offset, and the smallest recent sample
 * is used as the low-latency estimate for prediction.
 */
class ServerClock(
    private val tickNanos: Double = 1_000_000_000.0 / SimulationClock.TICKS_PER_SECOND,
    private val window: Int = 60,
) {
    init {
        require(tickNanos > 0.0) { "tickNanos must be positive" }
        require(window >= 1) { "window must be at least 1" }
    }

    private val offsets = ArrayDeque<Double>()

    /** True after the first received snapshot has initialized the estimate. */
    val hasEstimate: Boolean get() = offsets.isNotEmpty()

    /**
     * The offset is local time in ticks minus the server tick. With tickNanos 1e7, a snapshot for
     * tick 40 received at 5e8 ns gives 50 − 40 = 10. Later delivery gives larger offsets, so the
     * minimum favours the least-delayed sample.
     */
    fun observe(serverTick: Long, receivedAtNanos: Long) {
        // Keep only the most recent [window] samples.
        offsets.addLast(receivedAtNanos / tickNanos - serverTick.toDouble())
        while (offsets.size > window) offsets.removeFirst()
    }

    fun estimatedTick(nowNanos: Long): Long {
        check(hasEstimate) { "no snapshot observed yet" }
        // With a minimum offset of 10 and now at 5.25e8 ns, the result is floor(52.5 − 10) = 42.
        return floor(nowNanos / tickNanos - offsets.min()).toLong()
    }

    fun reset() {
        offsets.clear()
    }
}
