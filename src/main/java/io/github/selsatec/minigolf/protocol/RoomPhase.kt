/*
 * Lists the two room phases, which serialize to the lowercase names "lobby" and "playing".
 */
package io.github.selsatec.minigolf.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class RoomPhase {
    @SerialName("lobby") LOBBY,
    @SerialName("playing") PLAYING,
}
