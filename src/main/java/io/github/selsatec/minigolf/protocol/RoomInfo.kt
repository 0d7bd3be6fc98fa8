package io.github.selsatec.minigolf.protocol

import io.github.selsatec.minigolf.core.tuning.SideSpinData
import kotlinx.serialization.Serializable

/** Room state. */
@Serializable
data class RoomInfo(
    val code: String,
    val courseId: String,
    /** Id of the host. */
    val hostId: Int,
    val players: List<PlayerInfo>,
    val maxPlayers: Int,
    val phase: RoomPhase,
    /** Side-spin tuning for the room; defaults to [SideSpinData.FULL]. */
    val sideSpin: SideSpinData = SideSpinData.FULL,
)
