package io.github.selsatec.minigolf.core.game

import io.github.selsatec.minigolf.core.math.Vec2

/**
 * Runtime status of a block.
 */
data class BlockState(
    val position: Vec2,
    val hitsLeft: Int,
    val status: BlockStatus = BlockStatus.STANDING,
)
