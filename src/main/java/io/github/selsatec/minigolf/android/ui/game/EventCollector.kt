/*
 * Collects game events on the UI side and turns each into visual effects and, when audio is ready,
 * sound playback, all keyed to a single timestamp per event.
 */
package io.github.selsatec.minigolf.android.ui.game

import androidx.compose.runtime.State
import io.github.selsatec.minigolf.android.game.effects.EffectsController
import io.github.selsatec.minigolf.android.game.render.BallInterpolator
import io.github.selsatec.minigolf.android.game.sound.SoundDirector
import io.github.selsatec.minigolf.android.game.sound.SoundPlayer
import io.github.selsatec.minigolf.core.game.GameEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Fans each game event out to the effects controller and, once the
 * asynchronously created sound player is available, plays the sound cues
 * the sound director picks for it.
 */
internal class EventCollector(
    private val effects: EffectsController,
    private val viewModel: GameViewModel,
    private val interpolator: BallInterpolator,
    private val soundPlayerDelegate: State<SoundPlayer?>,
    private val sounds: SoundDirector,
) : FlowCollector<GameEvent> {

    override suspend fun emit(event: GameEvent) {
        // Taking one timestamp per event keeps the effects, the interpolated ball positions and
        // the sound timing in step.
        val now = System.nanoTime()
        // Effects get the latest state and the balls' interpolated positions at that instant
        // rather than the raw snapshot positions.
        effects.onEvent(event, viewModel.state.value, interpolator.positionsAt(now), now)
        // While the player is still null the director is not consulted at all, so cues for events
        // arriving before it exists are dropped, not queued.
        soundPlayerDelegate.value?.let { player ->
            sounds.onEvent(event, viewModel.state.value, now).forEach(player::play)
        }
    }
}
