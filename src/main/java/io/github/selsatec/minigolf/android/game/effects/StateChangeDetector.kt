/*
 * Compares each game state with the one seen before and reports shots, newly holed balls and the
 * end of play on a hole. States must arrive in order, one call per tick. Because `holeIndex`
 * starts at -1, the first call always counts as a hole change: it reports nothing and only records
 * a baseline.
 */
package io.github.selsatec.minigolf.android.game.effects

import io.github.selsatec.minigolf.core.game.GamePhase
import io.github.selsatec.minigolf.core.game.GameState
import io.github.selsatec.minigolf.core.game.PlayerId

/** Diffs successive game states into [StateChange] events, one tick at a time. */
class StateChangeDetector {
    private var holeIndex = -1
    private var phase = GamePhase.PLAYING
    private var strokes: Map<PlayerId, Int> = emptyMap()
    private var inHole: Set<PlayerId> = emptySet()

    /** True when the last [update] saw a different hole index than the one before. */
    var holeChanged: Boolean = false
        private set

    fun update(state: GameState): List<StateChange> {
        val newStrokes = state.playerStates.associate { it.player to it.strokes }
        val newInHole = state.playerStates.filter { it.ball.inHole }.map { it.player }.toSet()

        holeChanged = state.holeIndex != holeIndex

        // A change of hole reports no events
        val changes = if (holeChanged) {
            emptyList()
        } else {
            buildList {
                for ((player, value) in newStrokes) {
                    // A player with no earlier count is compared against zero, so any strokes they
                    // already have report one Shot.
                    if (value > (strokes[player] ?: 0)) add(StateChange.Shot(player))
                }
                for (player in newInHole - inHole) add(StateChange.Holed(player))
                // Only the step out of PLAYING reports, so a phase that stays finished over many
                // ticks yields one event.
                if (phase == GamePhase.PLAYING && state.phase != GamePhase.PLAYING) {
                    add(StateChange.HoleFinished(state.holeIndex))
                }
            }
        }
        // The baseline is stored even on a hole change, so the next tick on the new hole compares
        // against that hole's state.
        holeIndex = state.holeIndex
        phase = state.phase
        strokes = newStrokes
        inHole = newInHole
        return changes
    }
}
