package io.github.selsatec.minigolf.core.course

import io.github.selsatec.minigolf.core.math.Bounds
import io.github.selsatec.minigolf.core.math.Vec2

/**
 * A closed planar region a feature can occupy, in world units. [bounds] is the cheap
 * enclosing rectangle.
 */
sealed interface Shape {
    /** Whether the point lies inside the region. */
    fun contains(point: Vec2): Boolean

    /** The region's axis-aligned bounding box. */
    val bounds: Bounds
}
