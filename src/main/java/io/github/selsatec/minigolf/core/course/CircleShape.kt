/*
 * A disk region with a cached bounding box and a point test.
 */
package io.github.selsatec.minigolf.core.course

import io.github.selsatec.minigolf.core.math.Bounds
import io.github.selsatec.minigolf.core.math.Vec2

/** A circular region. */
data class CircleShape(
    val center: Vec2,
    val radius: Double,
) : Shape {
    init {
        require(radius > 0) { "radius must be positive, was $radius" }
    }

    override val bounds: Bounds = Bounds.around(center, radius)
    /**
     * Compares squared distances to avoid a square root, and boundary points count: for centre
     * (0,0) and radius 5, point (3,4) gives 25 ≤ 25.
     */
    override fun contains(point: Vec2): Boolean = (point - center).lengthSquared <= radius * radius
}
