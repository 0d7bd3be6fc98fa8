/*
 * Serializable zone pairing a shape with a material; an absent slope decodes as Vec2.ZERO.
 */
package io.github.selsatec.minigolf.core.course.format

import io.github.selsatec.minigolf.core.math.Vec2
import kotlinx.serialization.Serializable

@Serializable
data class ZoneData(
    val shape: ShapeData,
    val material: MaterialData,
    @Serializable(with = Vec2ArraySerializer::class)
    val slope: Vec2 = Vec2.ZERO,
)
