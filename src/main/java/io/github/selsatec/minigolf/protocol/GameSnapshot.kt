package io.github.selsatec.minigolf.protocol

import kotlinx.serialization.Serializable

/**
 * The complete match state at one tick.
 *
 * The optional tail fields default to empty lists and are left out of the encoded form
 * while they are still empty.
 */
@Serializable
data class GameSnapshot(
    val matchId: Int,
    val tick: Long,
    val holeIndex: Int,
    val phase: MatchPhase,
    val players: List<PlayerSnapshot>,
    val scorecard: List<ScoreRow>,
    val blocks: List<BlockSnapshot> = emptyList(),
    val explodedMines: List<Int> = emptyList(),
    val touching: List<List<Int>> = emptyList(),
    val fuses: List<List<Int>> = emptyList(),
    val freeBalls: List<FreeBallSnapshot> = emptyList(),
)
