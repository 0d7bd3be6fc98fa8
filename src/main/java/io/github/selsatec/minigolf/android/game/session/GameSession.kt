package io.github.selsatec.minigolf.android.game.session

import io.github.selsatec.minigolf.core.game.GameEvent
import io.github.selsatec.minigolf.core.game.GameState
import io.github.selsatec.minigolf.core.game.PlayerId
import io.github.selsatec.minigolf.core.game.ShotPreview
import io.github.selsatec.minigolf.core.physics.Shot
import io.github.selsatec.minigolf.core.physics.SideSpinMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * A live game the rendering layer drives, regardless of whether the rules engine
 * runs in-process or behind the network.
 *
 * Input is **intent** ([shoot]); output is **state** ([state]) plus one-shot
 * [events].
 */
interface GameSession {
    /** The player this client controls, and should aim for. */
    val localPlayer: PlayerId

    /** The published game state. */
    val state: StateFlow<GameState>

    /** One-shot, transient game events as they happen. */
    val events: Flow<GameEvent>

    /** The corrected snapshot awaiting reconciliation ([Correction]), or null. */
    val lastCorrection: StateFlow<Correction?> get() = NO_CORRECTION

    /** The match's side spin mode; full side spin by default. */
    val sideSpin: SideSpinMode get() = SideSpinMode.FULL

    /** When true the renderer advances the game automatically, with no input. */
    val advancesAutomatically: Boolean get() = false

    /**
     * Wall-clock nanoseconds between snapshot intervals; ~1/60 s (one 60 Hz sim tick)
     * by default.
     */
    val snapshotIntervalNanos: Long get() = DEFAULT_SNAPSHOT_INTERVAL_NANOS

    /** Submit a shot for the local player. */
    fun shoot(shot: Shot)

    /**
     * Resolve [shot] to its predicted outcome from the current state, or null when no
     * preview is available.
     */
    fun previewShot(shot: Shot): ShotPreview? = null

    /** Advance to the next hole; an intent like [shoot]. */
    fun nextHole()

    /** Release any resources (e.g. stop the tick loop). */
    fun close()
}

/** ~1/60 s in nanoseconds — one 60 Hz simulation tick. */
private const val DEFAULT_SNAPSHOT_INTERVAL_NANOS = 1_000_000_000L / 60L

/** The no-correction default (local play). A single shared empty flow. */
private val NO_CORRECTION: StateFlow<Correction?> = MutableStateFlow(null)
