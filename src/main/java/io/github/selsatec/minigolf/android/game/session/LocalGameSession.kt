/*
 * Runs a game entirely in this process. The constructor builds the opening state from the course
 * and the single given player and hands it, with the same engine, to a GameRunner that owns the
 * ticking. State is the runner's own flow, and shots and hole changes are queued on the runner as
 * commands. Previews are computed separately on a second engine built from the same tuning, and
 * event batches from the runner are fanned out one by one into a buffered shared flow.
 */
package io.github.selsatec.minigolf.android.game.session

import io.github.selsatec.minigolf.core.course.Course
import io.github.selsatec.minigolf.core.game.GameCommand
import io.github.selsatec.minigolf.core.game.GameEngine
import io.github.selsatec.minigolf.core.game.GameEvent
import io.github.selsatec.minigolf.core.game.GameRunner
import io.github.selsatec.minigolf.core.game.GameState
import io.github.selsatec.minigolf.core.game.Player
import io.github.selsatec.minigolf.core.game.PlayerId
import io.github.selsatec.minigolf.core.game.ShotPreview
import io.github.selsatec.minigolf.core.game.previewShot
import io.github.selsatec.minigolf.core.physics.Shot
import io.github.selsatec.minigolf.core.physics.SideSpinMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * A game played entirely in this process: a [GameRunner] drives the local [GameEngine] and
 * this session publishes its state for rendering. The displayed state is the truth, so there
 * is no correction.
 *
 * This class is the local adapter that starts the runner, submits [GameCommand.Shoot] intents,
 * and forwards runner events as [GameEvent]s.
 */
class LocalGameSession(
    course: Course,
    player: Player,
    scope: CoroutineScope,
    // Injected so non-default rules/tuning can ride through.
    engine: GameEngine = GameEngine(),
    nanoTime: () -> Long = System::nanoTime,
) : GameSession {
    /**
     * Every shot this session submits or previews is attributed to this id, so no other player can
     * be driven from here.
     */
    override val localPlayer: PlayerId = player.id

    /** The match's side-spin mode, taken from the engine's rules. */
    override val sideSpin: SideSpinMode = engine.rules.sideSpin

    // A kept copy for stateless previewing; the runner's engine ticks the flight.
    private val previewEngine = GameEngine(engine.tuning)

    /**
     * With DROP_OLDEST the tryEmit call below never fails or suspends; a collector that falls more
     * than 64 events behind loses the oldest ones, and events emitted while nobody collects are
     * not replayed later.
     */
    private val _events = MutableSharedFlow<GameEvent>(extraBufferCapacity = 64, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    override val events: Flow<GameEvent> = _events.asSharedFlow()

    /**
     * The injected engine is passed through, so its rules and tuning govern the actual flight; the
     * opening state contains only the one local player.
     */
    private val runner = GameRunner(
        engine = engine,
        initial = engine.newGame(course, listOf(player)),
        scope = scope,
        nanoTime = nanoTime,
        // Local events are best-effort UI one-shots; dropping the oldest is acceptable.
        onUpdate = { _, batch -> batch.forEach { _events.tryEmit(it) } },
    )
    /**
     * Exposed directly rather than copied, so previewShot always reads the runner's latest
     * published value.
     */
    override val state: StateFlow<GameState> = runner.state

    override fun shoot(shot: Shot) {
        runner.submit(GameCommand.Shoot(localPlayer, shot))
    }

    /**
     * Reads state.value at call time on the separate preview engine, so previewing never submits
     * anything to the runner.
     */
    override fun previewShot(shot: Shot): ShotPreview? =
        previewEngine.previewShot(state.value, localPlayer, shot)

    override fun nextHole() {
        runner.submit(GameCommand.NextHole)
    }

    /**
     * Only the runner is stopped; the events flow is left as it is.
     */
    override fun close() = runner.stop()
}
