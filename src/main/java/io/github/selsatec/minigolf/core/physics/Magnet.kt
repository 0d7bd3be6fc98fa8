/*
 * Floor magnet whose accelerationAt gives a tent-shaped field. The magnitude rises linearly from
 * zero at the center to strength at CORE, then falls linearly to zero at range. The field points
 * toward the center, or away from it when repel is set.
 */
package io.github.selsatec.minigolf.core.physics

import io.github.selsatec.minigolf.core.math.Vec2

/**
 * A magnet embedded in the course floor. Its field reaches any ball within [range] of
 * [center]. `strength` is the acceleration maximum in world px/s².
 *
 * Within [CORE] the acceleration is `strength` scaled by `distance / CORE`, directed
 * straight at the center; from the core edge at [CORE] out to [range] it falls linearly to
 * zero, so the field has no discontinuity. [range] must exceed [CORE], or there is no
 * fall-off band at all.
 */
data class Magnet(
    val center: Vec2,
    val range: Double,
    val strength: Double,
    /** This magnet pushes balls away instead of pulling them in. */
    val repel: Boolean = false,
) {
    init {
        require(range > CORE) { "range must be larger than $CORE, was $range" }
        require(strength >= 0.0) { "strength must be non-negative, was $strength" }
    }

    /** The acceleration this magnet adds to a ball at [position], in world px/s². */
    fun accelerationAt(position: Vec2): Vec2 {
        val toCenter = center - position
        val distance = toCenter.length
        // Zero distance has no direction, and the field there would be zero anyway.
        if (distance >= range || distance == 0.0) return Vec2.ZERO
        val scale =
            if (distance < CORE) distance / CORE else (range - distance) / (range - CORE)
        val acceleration = (toCenter / distance) * (strength * scale)
        return if (repel) -acceleration else acceleration
    }

    companion object {
        /** The radius around [center] within which the field scales with distance. */
        const val CORE = 14.0
    }
}
