/*
 * Feeds the game state flow into ball rendering: each collected snapshot goes to the interpolator
 * stamped with the monotonic time at which it arrived.
 */
package io.github.selsatec.minigolf.android.ui.game

import io.github.selsatec.minigolf.android.game.render.BallInterpolator
import io.github.selsatec.minigolf.core.game.GameState
import kotlinx.coroutines.flow.FlowCollector

/** Pushes each state snapshot into the [BallInterpolator], together with the
 *  view model's last correction. */
internal class GameStateCollector(
    private val interpolator: BallInterpolator,
    private val viewModel: GameViewModel,
) : FlowCollector<GameState> {

    override suspend fun emit(value: GameState) {
        // The timestamp comes from the same clock EventCollector passes to positionsAt, so the two
        // are comparable, and the correction is read at emit time rather than stored with the
        // snapshot.
        interpolator.onSnapshot(value, System.nanoTime(), viewModel.lastCorrection.value)
    }
}
