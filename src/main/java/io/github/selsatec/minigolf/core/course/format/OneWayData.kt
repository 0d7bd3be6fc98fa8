/*
 * Serializable record pairing a position and a size vector, each encoded through
 * Vec2ArraySerializer, with a DirectionData value.
 */
package io.github.selsatec.minigolf.core.course.format

import io.github.selsatec.minigolf.core.math.Vec2
import kotlinx.serialization.Serializable

@Serializable
data class OneWayData(
    @Serializable(with = Vec2ArraySerializer::class)
    val position: Vec2,
    @Serializable(with = Vec2ArraySerializer::class)
    val size: Vec2,
    val direction: DirectionData
)
