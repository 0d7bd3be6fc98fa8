/*
 * Round obstacle whose contact test compares squared distances first and takes a square root only
 * on overlap, turning the offset from its center into a unit normal and a penetration depth.
 */
package io.github.selsatec.minigolf.core.physics

import io.github.selsatec.minigolf.core.math.Vec2
import kotlin.math.sqrt

/**
 * A round obstacle around [center]. [restitution] and [kick] are honoured per instance; the
 * outward normal at a point on its surface is simply the direction from the center.
 */
data class CircleObstacle(
    val center: Vec2,
    val radius: Double,
    override val restitution: Double = DEFAULT_WALL_RESTITUTION,
    override val kick: Double = 0.0,
) : Collider {
    /** `null`: no surface friction — see [Collider.friction]. */
    override val friction: Double? get() = null

    init {
        require(radius > 0.0) { "radius must be positive, was $radius" }
        require(restitution >= 0.0) { "restitution must be non-negative, was $restitution" }
        require(kick >= 0.0) { "kick must be non-negative, was $kick" }
    }

    override fun contact(center: Vec2, radius: Double): Contact? {
        val delta = center - this.center
        val reach = radius + this.radius
        val distSq = delta.lengthSquared
        // Exactly touching counts as no contact.
        if (distSq >= reach * reach) return null
        // Dead center has no direction; push the ball up.
        val dist = sqrt(distSq)
        val normal = if (dist > 0.0) delta / dist else Vec2(0.0, -1.0)
        // Example: an obstacle of radius 20 at the origin and a ball of radius 10 at (25, 0) give
        // reach 30, distance 25, normal (1, 0) and penetration 5.
        return Contact(normal = normal, penetration = reach - dist)
    }
}
