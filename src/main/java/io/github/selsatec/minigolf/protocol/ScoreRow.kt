package io.github.selsatec.minigolf.protocol

import kotlinx.serialization.Serializable

/** Per-player stroke counts. */
@Serializable
data class ScoreRow(
    val playerId: Int,
    val strokes: List<Int>,
)
