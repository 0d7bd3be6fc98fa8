/*
 * Serializable wall record whose points use Vec2ArraySerializer; the other fields have defaults,
 * so input that leaves them out still decodes.
 */
package io.github.selsatec.minigolf.core.course.format

import io.github.selsatec.minigolf.core.math.Vec2
import kotlinx.serialization.Serializable

@Serializable
data class WallData(
    val points: List<@Serializable(with = Vec2ArraySerializer::class) Vec2>,
    val closed: Boolean = false,
    val restitution: Double? = null,
    val kick: Double = 0.0,
    val type: WallTypeData = WallTypeData.NORMAL,
)
