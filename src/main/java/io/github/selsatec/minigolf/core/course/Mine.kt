package io.github.selsatec.minigolf.core.course

import io.github.selsatec.minigolf.core.math.Vec2

/**
 * An explosive at [center]. [big] mines reach further and kick harder.
 */
data class Mine(val center: Vec2, val big: Boolean = false) {
    /** Radius in design units. */
    val radius: Double get() = if (big) 14.0 else 10.0

    /** Launch force. */
    val power: Double get() = if (big) 1100.0 else 750.0
}
