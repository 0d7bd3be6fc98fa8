package io.github.selsatec.minigolf.protocol

import kotlinx.serialization.Serializable

/**
 * Minimal, public view of a player: only an [id] and a [name].
 */
@Serializable
data class PlayerInfo(
    val id: Int,
    val name: String,
)
