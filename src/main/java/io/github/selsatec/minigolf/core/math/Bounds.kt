/*
 * Describes inclusive axis-aligned boxes. The init check keeps each min at or below its max but
 * allows degenerate single-point boxes, which the builder widens through union.
 */
package io.github.selsatec.minigolf.core.math

/**
 * Axis-aligned bounding box.
 *
 * The box is inclusive on all edges.
 */
public data class Bounds(
    public val minX: Double,
    public val minY: Double,
    public val maxX: Double,
    public val maxY: Double,
) {
    init {
        // Equal mins and maxes are allowed, so a point is a zero-width box. expandedBy with a
        // negative margin larger than half the width or height fails this check.
        require(minX <= maxX && minY <= maxY) { "min must not exceed max: $this" }
    }

    public val width: Double get() = maxX - minX
    public val height: Double get() = maxY - minY
    public val center: Vec2 get() = Vec2((minX + maxX) / 2.0, (minY + maxY) / 2.0)

    /** Whether the point lies inside the (inclusive) box. */
    public operator fun contains(point: Vec2): Boolean =
        point.x in minX..maxX && point.y in minY..maxY

    /** Smallest bounding box containing both this and [other]. */
    public infix fun union(other: Bounds): Bounds = Bounds(
        minOf(minX, other.minX),
        minOf(minY, other.minY),
        maxOf(maxX, other.maxX),
        maxOf(maxY, other.maxY),
    )

    /** This box grown by [margin] on every side. */
    public fun expandedBy(margin: Double): Bounds =
        Bounds(minX - margin, minY - margin, maxX + margin, maxY + margin)

    public companion object {
        /** The tightest bounding box around all [points]. Requires at least one point. */
        public fun of(points: Iterable<Vec2>): Bounds {
            val iterator = points.iterator()
            // An empty iterable fails the require before next() is called.
            require(iterator.hasNext()) { "cannot compute bounds of no points" }
            val first = iterator.next()
            // Starts from the first point as a zero-size box and widens it with each further
            // point. For example, (1,2) then (3,0) gives Bounds(1,0,3,2).
            var result = Bounds(first.x, first.y, first.x, first.y)
            while (iterator.hasNext()) {
                val point = iterator.next()
                result = result union Bounds(point.x, point.y, point.x, point.y)
            }
            return result
        }

        /** A square box of [radius] around [center] (e.g. to bound a circular area). */
        public fun around(center: Vec2, radius: Double): Bounds =
            Bounds(center.x - radius, center.y - radius, center.x + radius, center.y + radius)
    }
}
