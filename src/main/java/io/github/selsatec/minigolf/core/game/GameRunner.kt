/*
 * Feeds commands and state replacements through a channel into one coroutine loop, which makes
 * every write to the published state. While no ball is moving, the loop blocks on the channel.
 * When an input arrives, it moves the tick count ahead by the whole fixed steps that passed and
 * applies the input. While a ball is moving, it applies queued inputs, runs as many engine ticks
 * as the clock allows for the elapsed time, and then pauses briefly.
 */
package io.github.selsatec.minigolf.core.game

import io.github.selsatec.minigolf.core.time.FixedStepClock

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Executes [GameCommand]s against a [GameEngine] on a coroutine and publishes the
 * resulting state. The engine is ticked only while a ball is moving.
 */
class GameRunner(
    private val engine: GameEngine,
    initial: GameState,
    scope: CoroutineScope,
    private val nanoTime: () -> Long = System::nanoTime,
    private val loopDelayMillis: Long = 4L,
    private val onUpdate: (GameState, List<GameEvent>) -> Unit = { _, _ -> },
    private val onRejected: (GameCommand, RejectionReason) -> Unit = { _, _ -> },
) {
    private val _state = MutableStateFlow(initial)
    val state: StateFlow<GameState> = _state.asStateFlow()

    // Unbounded so that trySend never drops an input.
    private val inputs = Channel<Input>(Channel.UNLIMITED)
    private val clock = FixedStepClock()
    // The loop starts as soon as the runner is constructed, and stop cancels it.
    private val job = scope.launch { runLoop() }

    // The call never blocks, and the command is handled later on the loop. Rejections are reported
    // through onRejected.
    fun submit(command: GameCommand) {
        inputs.trySend(Input.Command(command))
    }

    fun replaceState(state: GameState) {
        replaceState { state }
    }

    // The transform runs on the loop against the state current at that moment, not the state when
    // it was submitted.
    fun replaceState(transform: (GameState) -> GameState) {
        inputs.trySend(Input.Replace(transform))
    }

    fun stop() {
        inputs.close()
        job.cancel()
    }

    private suspend fun CoroutineScope.runLoop() {
        var lastTime = nanoTime()

        while (isActive) {
            if (!_state.value.isSimulating()) {
                // Idle: wait for the next input, then advance the tick count by the whole
                // steps that passed while waiting.
                val input = inputs.receiveCatching().getOrNull() ?: break
                val stepNanos = (clock.stepSeconds * NANOS_PER_SECOND).toLong()
                // For example, with a step of 1/60 s (16,666,666 ns), waiting 50 ms gives 3 ticks,
                // and lastTime moves ahead by 49,999,998 ns so the leftover time is kept.
                val ticksWaited = (nanoTime() - lastTime) / stepNanos
                _state.value = _state.value.copy(tick = _state.value.tick + ticksWaited)
                lastTime += ticksWaited * stepNanos
                clock.reset()

                apply(input)
            }

            // Applies every input already queued without suspending, so inputs sent during
            // simulation take effect before the next ticks.
            while (true) apply(inputs.tryReceive().getOrNull() ?: break)

            val now = nanoTime()
            // The number returned by the clock sets how many engine ticks run, and each tick reads
            // the state published by the one before it.
            repeat(clock.advance((now - lastTime) / NANOS_PER_SECOND)) {
                val result = engine.tick(_state.value)
                publish(result.state, result.events)
            }
            lastTime = now

            delay(loopDelayMillis)
        }
    }

    private fun apply(input: Input) {
        when (input) {
            is Input.Replace -> publish(input.transform(_state.value), emptyList())
            is Input.Command -> when (val result = engine.handle(_state.value, input.command)) {
                is CommandResult.Accepted -> publish(result.state, result.events)
                is CommandResult.Rejected -> onRejected(input.command, result.reason)
            }
        }
    }

    // Only the loop calls this, so the flow already holds the new state when onUpdate runs.
    private fun publish(state: GameState, events: List<GameEvent>) {
        _state.value = state
        onUpdate(state, events)
    }

    /**
     * Simulate only while the game is being played *and* some ball is actually moving.
     */
    private fun GameState.isSimulating(): Boolean = phase == GamePhase.PLAYING && anyBallMoving

    private sealed interface Input {
        data class Command(val command: GameCommand) : Input
        data class Replace(val transform: (GameState) -> GameState) : Input
    }

    private companion object {
        const val NANOS_PER_SECOND = 1_000_000_000.0
    }
}
