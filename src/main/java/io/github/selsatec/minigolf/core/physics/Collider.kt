package io.github.selsatec.minigolf.core.physics

import io.github.selsatec.minigolf.core.math.Vec2

/**
 * Anything a ball can touch that is not another ball, such as round bumpers and posts
 * ([CircleObstacle]).
 *
 * Any surface can kick balls: [kick] is the velocity gain in world px/s; zero keeps the
 * surface passive.
 */
interface Collider {
    /**
     * The contact of a ball at [center] with [radius] against this surface, or `null` if they
     * don't overlap.
     */
    fun contact(center: Vec2, radius: Double): Contact?

    /** Non-negative bounce factor along the wall normal. */
    val restitution: Double

    /** Extra outward velocity, in world px/s, given to a ball that strikes this surface. Zero is passive. */
    val kick: Double

    /** Optional friction of this surface; `null` by default. */
    val friction: Double? get() = null
}

/**
 * Default wall restitution.
 */
const val DEFAULT_WALL_RESTITUTION = 0.75
