/*
 * Describes a rectangular block by its center and size, derives the axis-aligned footprint from
 * them, and turns the flow direction into one one-way wall segment across the block's middle for
 * the physics layer.
 */
package io.github.selsatec.minigolf.core.course

import io.github.selsatec.minigolf.core.math.Bounds
import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.WallSegment

/**
 * A rectangular block whose solid middle segment only collides from one side.
 *
 * @property center the block's middle.
 * @property width extent along the x axis, world units.
 * @property height extent along the y axis, world units.
 * @property direction the way the course flows through the block.
 */
data class OneWayBlock(
    val center: Vec2,
    val width: Double,
    val height: Double,
    val direction: Direction,
) {
    /**
     * Construction throws IllegalArgumentException for a zero or negative size, so bounds and
     * middle() always work on a non-empty rectangle.
     */
    init {
        require(width > 0.0 && height > 0.0) {
            "a one-way block needs a positive size, was $width × $height"
        }
    }

    /** The axis-aligned footprint. */
    val bounds: Bounds
        get() = Bounds(
            center.x - width / 2,
            center.y - height / 2,
            center.x + width / 2,
            center.y + height / 2,
        )

    /** The solid middle segment, marked one-way. */
    fun middle(): WallSegment {
        val v = direction.vector
        // Perpendicular to the flow direction, spanning the block's extent across it.
        val along = Vec2(v.y, -v.x)
        // A direction vector of (0, 1) gives along = (1, 0) and half = width / 2, so the segment
        // spans the whole width at center.y.
        val half = (if (v.x == 0.0) width else height) / 2
        return WallSegment(
            start = center - along * half,
            end = center + along * half,
            oneWay = true,
        )
    }
}
