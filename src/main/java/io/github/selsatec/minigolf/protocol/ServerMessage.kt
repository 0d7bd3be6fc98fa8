/*
 * Defines the closed set of messages the server sends, each a serializable variant whose
 * @SerialName tag lets kotlinx.serialization pick the concrete class when decoding and lets
 * callers match exhaustively with when.
 */
package io.github.selsatec.minigolf.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface ServerMessage {
    @Serializable
    @SerialName("welcome")
    data class Welcome(
        val playerId: Int,
        val playerName: String,
    ) : ServerMessage

    @Serializable
    @SerialName("roomUpdated")
    data class RoomUpdated(
        val room: RoomInfo,
    ) : ServerMessage

    /**
     * Course and tuning arrive as raw JSON strings nested inside this message, so the receiver
     * must decode them in a second step.
     */
    @Serializable
    @SerialName("gameStarted")
    data class GameStarted(
        val matchId: Int,
        val courseJson: String,
        val tuningJson: String,
        val players: List<PlayerInfo>,
    ) : ServerMessage

    @Serializable
    @SerialName("snapshot")
    data class Snapshot(
        val snapshot: GameSnapshot,
    ) : ServerMessage

    /**
     * A data object carries no fields, so only its tag is encoded.
     */
    @Serializable
    @SerialName("leftRoom")
    data object LeftRoom : ServerMessage

    @Serializable
    @SerialName("pong")
    data class Pong(
        val nonce: Long,
    ) : ServerMessage

    @Serializable
    @SerialName("error")
    data class Error(
        val code: ErrorCode,
        val message: String,
    ) : ServerMessage
}
