/*
 * Serializable record of an obstacle with a center (via Vec2ArraySerializer) and a required
 * radius; restitution 0.75 and kick 0.0 apply when absent from decoded input.
 */
package io.github.selsatec.minigolf.core.course.format

import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.DEFAULT_WALL_RESTITUTION
import kotlinx.serialization.Serializable

@Serializable
data class ObstacleData(
    @Serializable(with = Vec2ArraySerializer::class) val center: Vec2,
    val radius: Double,
    val restitution: Double = DEFAULT_WALL_RESTITUTION,
    val kick: Double = 0.0,
)
