/*
 * Serializable record of one block, with position passed through Vec2ArraySerializer and size and
 * hits set to 40.0 and 3 when missing.
 */
package io.github.selsatec.minigolf.core.course.format

import io.github.selsatec.minigolf.core.course.Block
import io.github.selsatec.minigolf.core.math.Vec2
import kotlinx.serialization.Serializable

@Serializable
data class BlockData(
    @Serializable(with = Vec2ArraySerializer::class) val position: Vec2,
    val kind: BlockKindData,
    val size: Double = Block.DEFAULT_SIZE,
    val hits: Int = 3,
)
