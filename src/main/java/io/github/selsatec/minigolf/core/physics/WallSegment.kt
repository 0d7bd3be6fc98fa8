/*
 * Models a straight wall as a Collider with per-wall bounce values and an optional one-way side;
 * contact measures a ball circle against the closest point on the segment and returns a normal and
 * a penetration depth.
 */
package io.github.selsatec.minigolf.core.physics

import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.math.closestPointOnSegment
import kotlin.math.sqrt

/**
 * Wall: static straight segment.
 *
 * @property start one endpoint
 * @property end the other endpoint
 * @property restitution normal-velocity retention; default 0.75, must be non-negative
 * @property kick extra outward velocity; must be non-negative
 * @property friction per-wall friction override in `0..1`, or `null`
 * @property oneWay if set, the segment only collides with balls on the side
 *   of [passDirection]
 * @property launch marks the segment as a launch segment
 */
public data class WallSegment(
    val start: Vec2,
    val end: Vec2,
    override val restitution: Double = DEFAULT_WALL_RESTITUTION,
    override val kick: Double = 0.0,
    override val friction: Double? = null,
    public val oneWay: Boolean = false,
    public val launch: Boolean = false,
) : Collider {
    init {
        require(restitution >= 0) { "restitution must be non-negative, was $restitution" }
        require(kick >= 0) { "kick must be non-negative, was $kick" }
        require(friction == null || friction in 0.0..1.0) { "friction must be within 0..1, was $friction" }
    }

    /** Unit perpendicular of `end - start`. */
    public val passDirection: Vec2
        get() = (end - start).normalized().perpendicular()

    override fun contact(center: Vec2, radius: Double): Contact? {
        val closest = closestPointOnSegment(center, start, end)
        val delta = center - closest
        // One-way walls ignore balls behind passDirection, including a center exactly on the line,
        // whose dot product is zero.
        if (oneWay && delta.dot(passDirection) <= 0.0) return null
        val distanceSquared = delta.lengthSquared
        // Comparing squared lengths skips the square root for misses, and a ball that only touches
        // the wall (distance equal to radius) gets no contact.
        if (distanceSquared >= radius * radius) return null
        val distance = sqrt(distanceSquared)
        // Center exactly on the segment: fall back to the perpendicular of the
        // segment direction.
        val normal = if (distance > 0.0) delta / distance else fallbackNormal()
        // The normal points from the wall toward the center; for example, radius 5 with the center
        // 3 away yields depth 2.
        return Contact(normal, radius - distance)
    }

    private fun fallbackNormal(): Vec2 {
        val direction = (end - start).normalized()
        // A zero direction means start equals end, so any unit vector serves, and (0, -1) is used.
        return if (direction == Vec2.ZERO) Vec2(0.0, -1.0) else direction.perpendicular()
    }
}
