package io.github.selsatec.minigolf.core.course.format

import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.Teleporter
import kotlinx.serialization.Serializable

/**
 * A teleporter as stored in a course file: its [entry] and [exit] positions,
 * its [color] and its [radius].
 */
@Serializable
data class TeleporterData(
    /** Entry position, serialized as `[x, y]`. */
    @Serializable(with = Vec2ArraySerializer::class) val entry: Vec2,
    /** Exit position, serialized as `[x, y]`. */
    @Serializable(with = Vec2ArraySerializer::class) val exit: Vec2,
    val color: TeleporterColorData = TeleporterColorData.BLUE,
    val radius: Double = Teleporter.DEFAULT_RADIUS,
)
