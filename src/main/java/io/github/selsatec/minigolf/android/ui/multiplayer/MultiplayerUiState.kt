/*
 * Holds one immutable snapshot of the multiplayer screen and derives button enablement and host
 * status from it. Only a Connected lobby yields a room and player id, so every other lobby state
 * reads as having no room and not being host.
 */
package io.github.selsatec.minigolf.android.ui.multiplayer

import io.github.selsatec.minigolf.android.game.content.CourseSummary
import io.github.selsatec.minigolf.android.net.LobbyState
import io.github.selsatec.minigolf.android.settings.ServerChoice
import io.github.selsatec.minigolf.core.physics.SideSpinMode
import io.github.selsatec.minigolf.protocol.PlayerNames
import io.github.selsatec.minigolf.protocol.RoomCodes
import io.github.selsatec.minigolf.protocol.RoomInfo

/** Everything the multiplayer screen renders. */
data class MultiplayerUiState(
    val name: String,
    val server: ServerChoice,
    val servers: List<ServerChoice>,
    val code: String,
    val busy: Boolean,
    val lobby: LobbyState,
    val message: UiMessage?,
    val match: ActiveMatch? = null,
    val course: String = "",
    val courses: List<CourseSummary> = emptyList(),
    val sideSpin: SideSpinMode = SideSpinMode.FULL,
) {
    val nameValid: Boolean get() = PlayerNames.normalize(name) != null
    val codeValid: Boolean get() = RoomCodes.normalize(code) != null
    val showServerSelection: Boolean get() = servers.size > 1
    val canCreate: Boolean get() = nameValid && !busy
    /**
     * Joining needs everything creating needs, plus a room code the normalizer accepts, so a busy
     * state blocks both actions.
     */
    val canJoin: Boolean get() = canCreate && codeValid

    val room: RoomInfo? get() = (lobby as? LobbyState.Connected)?.room
    val ownPlayerId: Int? get() = (lobby as? LobbyState.Connected)?.playerId
    /**
     * The room != null check is needed because, when not connected, both sides are null and null
     * == null would otherwise report host.
     */
    val isHost: Boolean get() = room != null && room?.hostId == ownPlayerId
}
