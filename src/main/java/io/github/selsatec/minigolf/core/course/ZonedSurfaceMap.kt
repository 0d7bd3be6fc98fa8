/*
 * Resolves every zone's material to a Surface once, at construction, and gives it the zone's own
 * slope. Point queries then test zone shapes from the last zone back to the first.
 */
package io.github.selsatec.minigolf.core.course

import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.Surface
import io.github.selsatec.minigolf.core.physics.SurfaceMap

/**
 * The course's [SurfaceMap]: a ground material with overriding [SurfaceZone]s.
 *
 * Materials are resolved through `surfaceOf`. Point queries test zones from the last one to
 * the first — the last overlapping zone wins.
 */
class ZonedSurfaceMap(
    ground: Material,
    zones: List<SurfaceZone>,
    surfaceOf: (Material) -> Surface,
) : SurfaceMap {
    private val groundSurface = surfaceOf(ground)
    private val resolvedZones = zones.map { it.shape to surfaceOf(it.material).copy(slope = it.slope) }

    /**
     * A point inside no zone, or a map with no zones, gets the ground surface.
     */
    override fun surfaceAt(position: Vec2): Surface =
        resolvedZones.asReversed().firstOrNull { (shape, _) -> shape.contains(position) }?.second
            ?: groundSurface
}
