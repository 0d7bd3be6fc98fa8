/*
 * Serializable magnet description with its center read through Vec2ArraySerializer; range and
 * strength are required, and repel defaults to false.
 */
package io.github.selsatec.minigolf.core.course.format

import io.github.selsatec.minigolf.core.math.Vec2
import kotlinx.serialization.Serializable

@Serializable
public data class MagnetData(
    @Serializable(with = Vec2ArraySerializer::class)
    val center: Vec2,
    val range: Double,
    val strength: Double,
    val repel: Boolean = false,
)
