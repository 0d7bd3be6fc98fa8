/*
 * Expands a wall chain into physics segments, one for each consecutive vertex pair and a closing
 * one when closed. Every segment copies restitution and kick, and takes its friction and its
 * one-way and bouncy flags from type. The factory fills in the type's default restitution.
 */
package io.github.selsatec.minigolf.core.course

import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.DEFAULT_WALL_RESTITUTION
import io.github.selsatec.minigolf.core.physics.WallSegment

/**
 * An open or closed chain of walls. Closed chains fold themselves into a loop; every other
 * property is shared by all of its segments.
 *
 * @property points at least 2 (open) or 3 (closed) vertices.
 * @property restitution bounce factor, `>= 0`.
 * @property kick extra perpendicular impulse for bumper walls, `>= 0`.
 * @property type supplies the segments' friction and their one-way and bouncy flags.
 */
data class Wall(
    val points: List<Vec2>,
    val closed: Boolean = false,
    val restitution: Double = DEFAULT_WALL_RESTITUTION,
    val kick: Double = 0.0,
    val type: WallType = WallType.NORMAL,
) {
    /**
     * Construction throws IllegalArgumentException when the chain has too few points for its kind,
     * or when restitution or kick is negative.
     */
    init {
        val minimum = if (closed) 3 else 2
        require(points.size >= minimum) {
            "a ${if (closed) "closed" else "open"} wall needs at least $minimum points, " +
                "had ${points.size}"
        }
        require(restitution >= 0.0) { "restitution must be non-negative, was $restitution" }
        require(kick >= 0.0) { "kick must be non-negative, was $kick" }
    }

    /** The consecutive point pairs as physics segments. */
    fun segments(): List<WallSegment> {
        val open = points.zipWithNext { a, b -> segment(a, b) }
        // A closed chain A, B, C yields A–B, B–C, then C–A. Open, it stops at B–C.
        return if (closed) open + segment(points.last(), points.first()) else open
    }

    private fun segment(a: Vec2, b: Vec2) = WallSegment(
        start = a,
        end = b,
        restitution = restitution,
        kick = kick,
        friction = type.friction,
        oneWay = type == WallType.ONE_WAY,
        launch = type == WallType.BOUNCY,
    )

    companion object {
        /** A chain with the given [type]'s defaults. */
        fun of(points: List<Vec2>, type: WallType, closed: Boolean = false) =
            Wall(points, closed, type.restitution, kick = 0.0, type = type)
    }
}
