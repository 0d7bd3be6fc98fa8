package io.github.selsatec.minigolf.protocol

import kotlinx.serialization.Serializable

/**
 * One block's state on the wire: its position, the hits it has left and its
 * status code.
 */
@Serializable
data class BlockSnapshot(val x: Double, val y: Double, val hitsLeft: Int, val status: Int)
