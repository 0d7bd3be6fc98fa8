/*
 * Answers point containment for a polygon given by its corners: a bounding box computed once
 * rejects far points cheaply, and an even-odd ray crossing count decides the rest.
 */
package io.github.selsatec.minigolf.core.course

import io.github.selsatec.minigolf.core.math.Bounds
import io.github.selsatec.minigolf.core.math.Vec2

/**
 * A polygon given by its corners. Containment is a ray-casting test.
 *
 * @property points at least three corners.
 */
data class PolygonShape(val points: List<Vec2>) : Shape {
    init {
        require(points.size >= 3) { "a polygon needs at least 3 points, had ${points.size}" }
    }

    override val bounds: Bounds = Bounds.of(points)

    override fun contains(point: Vec2): Boolean {
        if (!bounds.contains(point)) return false
        // Ray-casting: horizontal ray to +x, count edge crossings.
        var inside = false
        // Starting j at the last index pairs the last corner with the first, which closes the
        // polygon.
        var j = points.lastIndex
        for (i in points.indices) {
            val a = points[i]
            val b = points[j]
            // The strict comparison counts only edges that straddle the point's horizontal line
            // and keeps b.y - a.y nonzero in the next line.
            if ((a.y > point.y) != (b.y > point.y)) {
                val crossX = a.x + (point.y - a.y) / (b.y - a.y) * (b.x - a.x)
                if (point.x < crossX) inside = !inside
            }
            j = i
        }
        return inside
    }
}
