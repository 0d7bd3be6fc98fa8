/*
 * Serializable cup description with its position read through Vec2ArraySerializer; radius and
 * captureSpeed fall back to defaults when omitted.
 */
package io.github.selsatec.minigolf.core.course.format

import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.Cup
import kotlinx.serialization.Serializable

@Serializable
public data class CupData(
    @Serializable(with = Vec2ArraySerializer::class)
    val position: Vec2,
    val radius: Double = Cup.DEFAULT_RADIUS,
    val captureSpeed: Double = Cup.DEFAULT_CAPTURE_SPEED,
)
