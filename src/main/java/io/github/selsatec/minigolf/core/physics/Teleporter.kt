/*
 * Models one entry-to-exit teleporter pair with a color and a catch radius, and checks whether a
 * ball center lies close enough to the entry.
 */
package io.github.selsatec.minigolf.core.physics

import io.github.selsatec.minigolf.core.math.Vec2

/**
 * Teleporter pair geometry: a ball caught by the entry is moved to the exit.
 *
 * @property entry position of the entry pad (ball center trigger)
 * @property exit position the ball is transported to
 * @property color pair color
 * @property radius ball-center catch radius; must be positive
 */
public data class Teleporter(
    val entry: Vec2,
    val exit: Vec2,
    val color: TeleporterColor = TeleporterColor.BLUE,
    val radius: Double = DEFAULT_RADIUS,
) {
    init {
        require(radius > 0) { "radius must be positive, was $radius" }
    }

    /** True if a ball center at [position] is caught by the entry pad. */
    public fun catches(position: Vec2): Boolean = position.distanceTo(entry) < radius

    /**
     * Catching is strict: with the default radius 16, a center 15.9 from the entry is caught but
     * one exactly 16 away is not.
     */
    public companion object {
        public const val DEFAULT_RADIUS: Double = 16.0
    }
}
