/*
 * Describes the ground under a ball as rolling resistance, damping and a slope pseudo-force, with
 * both resistances checked to be non-negative, and tells whether the slope can move a ball at
 * rest.
 */
package io.github.selsatec.minigolf.core.physics

import io.github.selsatec.minigolf.core.math.Vec2

/**
 * Surface sampled where the ball is.
 *
 * @property rollingResistance resistance against rolling; must be non-negative
 * @property linearDamping speed damping; must be non-negative
 * @property slope pseudo-force from terrain tilt
 */
public data class Surface(
    val rollingResistance: Double,
    val linearDamping: Double,
    val slope: Vec2 = Vec2.ZERO,
) {
    init {
        require(rollingResistance >= 0.0) { "rollingResistance must be non-negative, was $rollingResistance" }
        require(linearDamping >= 0.0) { "linearDamping must be non-negative, was $linearDamping" }
    }

    /** True if the slope is not stronger than the rolling resistance. */
    public val holdsBallAtRest: Boolean get() = slope.length <= rollingResistance

    /**
     * GRASS has no slope, so it always holds a resting ball; a slope of length 300 there would
     * exceed its 220 resistance and not hold it.
     */
    public companion object {
        public val GRASS: Surface = Surface(rollingResistance = 220.0, linearDamping = 0.35)
    }
}
