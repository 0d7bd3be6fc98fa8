package io.github.selsatec.minigolf.core.course

import io.github.selsatec.minigolf.core.math.Vec2

/**
 * A patch of the map with a different ground material and a slope of its own.
 *
 * Zones do not stack: [ZonedSurfaceMap] resolves overlaps by priority (later zones win).
 *
 * @property shape the region the zone covers.
 * @property material the ground inside it.
 * @property slope the tilt inside the zone, world space; it replaces the material's own slope.
 */
data class SurfaceZone(
    val shape: Shape,
    val material: Material,
    val slope: Vec2 = Vec2.ZERO,
)
