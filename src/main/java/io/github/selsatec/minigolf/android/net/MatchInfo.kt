package io.github.selsatec.minigolf.android.net

import io.github.selsatec.minigolf.protocol.PlayerInfo

/**
 * The match a lobby connection joined: its id, the course and tuning as JSON,
 * and who plays.
 */
data class MatchInfo(
    val matchId: Int,
    val courseJson: String,
    val tuningJson: String,
    val players: List<PlayerInfo>,
)
