package io.github.selsatec.minigolf.core.game

/**
 * Ordered pair: (ball index, block index).
 */
data class BlockTouch(val ball: Int, val block: Int)
