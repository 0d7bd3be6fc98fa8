/*
 * Serializable record of one mine: center goes through Vec2ArraySerializer, and big defaults to
 * false.
 */
package io.github.selsatec.minigolf.core.course.format

import io.github.selsatec.minigolf.core.math.Vec2
import kotlinx.serialization.Serializable

@Serializable
data class MineData(
    @Serializable(with = Vec2ArraySerializer::class) val center: Vec2,
    val big: Boolean = false,
)
