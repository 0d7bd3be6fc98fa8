/*
 * Declares every client-to-server message as one sealed, serializable hierarchy, where each
 * subtype's SerialName is the type tag written into encoded messages.
 */
package io.github.selsatec.minigolf.protocol

import io.github.selsatec.minigolf.core.tuning.SideSpinData
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Messages sent from client → server.
 */
@Serializable
sealed interface ClientMessage {
    @Serializable
    @SerialName("hello")
    data class Hello(val protocolVersion: Int, val playerName: String) : ClientMessage

    @Serializable
    @SerialName("ping")
    data class Ping(val nonce: Long) : ClientMessage

    /**
     * sideSpin has a default of SideSpinData.FULL, so a createRoom message that omits it still
     * decodes.
     */
    @Serializable
    @SerialName("createRoom")
    data class CreateRoom(
        val courseId: String,
        val sideSpin: SideSpinData = SideSpinData.FULL,
    ) : ClientMessage

    @Serializable
    @SerialName("joinRoom")
    data class JoinRoom(val code: String) : ClientMessage

    /**
     * As a data object with no fields, StartGame encodes as its type tag alone.
     */
    @Serializable
    @SerialName("startGame")
    data object StartGame : ClientMessage

    @Serializable
    @SerialName("shoot")
    data class Shoot(val shot: ShotData) : ClientMessage

    @Serializable
    @SerialName("leaveRoom")
    data object LeaveRoom : ClientMessage
}
