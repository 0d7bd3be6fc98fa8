/*
 * Models a square course obstacle and turns it into collision geometry: square builds the
 * axis-aligned box around a centre, and walls walks that box's corners to produce four wall
 * segments that all carry one bounce factor.
 */
package io.github.selsatec.minigolf.core.course

import io.github.selsatec.minigolf.core.math.Bounds
import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.WallSegment

/**
 * A square block centred at [position] with side length [size]. A
 * [BlockKind.MOVABLE] block bounces less than a [BlockKind.BREAKABLE] one
 * (see [restitution]).
 *
 * [walls] represents the four sides of the square as [WallSegment]s.
 */
data class Block(
    val position: Vec2,
    val kind: BlockKind,
    val size: Double = DEFAULT_SIZE,
    val hits: Int = 3,
) {
    /**
     * Construction fails fast with IllegalArgumentException on a non-positive size or a hits count
     * below one.
     */
    init {
        require(size > 0) { "size must be positive, was $size" }
        require(hits >= 1) { "hits must be at least 1, was $hits" }
    }

    val restitution: Double get() = if (kind == BlockKind.MOVABLE) 0.4 else 0.75

    companion object {
        const val DEFAULT_SIZE = 40.0

        fun square(position: Vec2, size: Double): Bounds {
            val half = size / 2
            return Bounds(position.x - half, position.y - half, position.x + half, position.y + half)
        }

        /**
         * The modulo wraps the last corner back to the first to close the square; for position
         * (100, 100) and size 40, the sides run between coordinates 80 and 120.
         */
        fun walls(position: Vec2, size: Double, restitution: Double): List<WallSegment> {
            val b = square(position, size)
            val corners = listOf(
                Vec2(b.minX, b.minY), Vec2(b.maxX, b.minY),
                Vec2(b.maxX, b.maxY), Vec2(b.minX, b.maxY),
            )
            return corners.indices.map { i ->
                WallSegment(corners[i], corners[(i + 1) % corners.size], restitution)
            }
        }
    }
}
