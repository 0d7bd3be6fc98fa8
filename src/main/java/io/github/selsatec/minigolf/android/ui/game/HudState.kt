/*
 * Builds a flat, immutable snapshot of HUD values from a GameState for one local player. The
 * companion's from reads the current hole, phase and scorecard, fills one row for every player
 * and, once play on the hole has stopped, a result for the local player.
 */
package io.github.selsatec.minigolf.android.ui.game

import io.github.selsatec.minigolf.core.game.GamePhase
import io.github.selsatec.minigolf.core.game.GameState
import io.github.selsatec.minigolf.core.game.PlayerId
import io.github.selsatec.minigolf.core.game.ScoreTerm

/**
 * Everything the HUD shows, derived from a `GameState`.
 */
data class HudState(
    val holeNumber: Int,   // 1-based
    val holeCount: Int,
    val holeName: String,
    val par: Int,
    val strokes: Int,
    val phase: GamePhase,
    val holeResult: HoleResult?,
    val scorecard: List<ScorecardRow>,
    val coursePar: Int,
) {

    /**
     * One scorecard line per player, in the order of state.players; isLocal marks the row of the
     * player passed to from.
     */
    data class ScorecardRow(
        val name: String,
        val strokesPerHole: List<Int>,
        val total: Int,
        val isLocal: Boolean,
    )

    data class HoleResult(
        val strokes: Int,
        val par: Int,
        val term: ScoreTerm,
    )

    companion object {
        fun from(state: GameState, localPlayer: PlayerId): HudState {
            val playerState = state.stateOf(localPlayer)
            val scores = state.scorecard.strokesOf(localPlayer)
            // A result appears only after play stops and the local player's list already holds
            // this hole: holeIndex 2 needs three entries, the last being this hole's strokes.
            // Otherwise it is null.
            val holeResult = if (state.phase != GamePhase.PLAYING && scores.size == state.holeIndex + 1) {
                val last = scores.last()
                HoleResult(last, state.hole.par, ScoreTerm.of(last, state.hole.par))
            } else null
            return HudState(
                holeNumber = state.holeIndex + 1,
                holeCount = state.course.holes.size,
                holeName = state.hole.name,
                par = state.hole.par,
                strokes = playerState?.strokes ?: 0,
                phase = state.phase,
                holeResult = holeResult,
                scorecard = state.players.map { p ->
                    ScorecardRow(
                        name = p.name,
                        strokesPerHole = state.scorecard.strokesOf(p.id),
                        total = state.scorecard.total(p.id),
                        isLocal = p.id == localPlayer,
                    )
                },
                coursePar = state.course.totalPar,
            )
        }
    }
}
