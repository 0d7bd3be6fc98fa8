package io.github.selsatec.minigolf.android.game.session

import io.github.selsatec.minigolf.core.game.PlayerId
import io.github.selsatec.minigolf.core.math.Vec2

/**
 * The host's corrected snapshot, tagged with the **broadcast sequence number** of the
 * tick it corrects and carrying each player's authoritative position plus trailing
 * path trace.
 */
data class Correction(
    val sequence: Long,
    val totals: Map<PlayerId, Vec2>,
    val paths: Map<PlayerId, List<Vec2>> = emptyMap(),
)
