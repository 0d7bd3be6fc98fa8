/*
 * Models the lobby connection as exactly one of four states; because the interface is sealed, a
 * `when` over them can be exhaustive.
 */
package io.github.selsatec.minigolf.android.net

import io.github.selsatec.minigolf.protocol.RoomInfo

/** The lobby connection's state. */
sealed interface LobbyState {
    data object Disconnected : LobbyState
    data object Connecting : LobbyState
    data class Connected(
        val playerId: Int,
        val playerName: String,
        val room: RoomInfo?,
    ) : LobbyState

    data class Failed(val reason: LobbyFailure) : LobbyState
}
