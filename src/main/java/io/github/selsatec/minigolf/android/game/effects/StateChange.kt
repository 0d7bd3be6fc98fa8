/*
 * Events that drive effects: a shot taken, a ball newly holed, or the end of play on a hole.
 */
package io.github.selsatec.minigolf.android.game.effects

import io.github.selsatec.minigolf.core.game.PlayerId

/** What changed between two successive game states. */
sealed interface StateChange {
    data class Shot(val player: PlayerId) : StateChange
    data class Holed(val player: PlayerId) : StateChange
    data class HoleFinished(val holeIndex: Int) : StateChange
}
