/*
 * Presents one game by wrapping a single GameSession, which is built from the view model's
 * coroutine scope. The view model forwards the session's state, events and actions to the screen.
 * From the session state it derives two eagerly shared flows: a HUD snapshot and the local
 * player's readiness to play a stroke. Both hold a value from the moment the view model is built.
 * A coroutine started in init watches readiness and resets the english (spin) offset. shoot and
 * preview stamp the current english onto every shot. The companion factories build the session
 * from bundled course content and device settings, or from a caller's factory, and onCleared
 * closes it.
 */
package io.github.selsatec.minigolf.android.ui.game

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import io.github.selsatec.minigolf.android.game.content.BundledContentSource
import io.github.selsatec.minigolf.android.game.content.DevOverrideContentSource
import io.github.selsatec.minigolf.android.game.session.Correction
import io.github.selsatec.minigolf.android.game.session.GameSession
import io.github.selsatec.minigolf.android.game.session.LocalGameSession
import io.github.selsatec.minigolf.android.settings.SharedPreferencesSettingsStore
import io.github.selsatec.minigolf.core.game.GameEngine
import io.github.selsatec.minigolf.core.game.GameEvent
import io.github.selsatec.minigolf.core.game.GamePhase
import io.github.selsatec.minigolf.core.game.GameState
import io.github.selsatec.minigolf.core.game.Player
import io.github.selsatec.minigolf.core.game.PlayerId
import io.github.selsatec.minigolf.core.game.ShotPreview
import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.Shot
import io.github.selsatec.minigolf.core.physics.SideSpinMode
import io.github.selsatec.minigolf.protocol.PlayerNames
import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Presents one game. Depends only on [GameSession].
 */
class GameViewModel(
    sessionFactory: (CoroutineScope) -> GameSession,
    /** What (if anything) the bundled content diverged from physics defaults. */
    val contentNotice: ContentNotice = ContentNotice(),
    /**
     * Presentation options as they were when this view model was built.
     */
    val options: GameOptions = GameOptions(),
) : ViewModel() {

    /**
     * The session is built once on viewModelScope, so its coroutines end when the view model is
     * cleared. The flows below read it while initialising, so it must stay declared above them.
     */
    internal val session: GameSession = sessionFactory(viewModelScope)

    /**
     * Holds the aimed spin offset; only setEnglish and the reset coroutine in init write it.
     */
    private val _english = MutableStateFlow(Vec2.ZERO)
    val english: StateFlow<Vec2> = _english.asStateFlow()

    /** Everything the board shows, recomputed once per published state. */
    val hud: StateFlow<HudState> =
        session.state
            .map { state -> HudState.from(state, session.localPlayer) }
            .stateIn(viewModelScope, SharingStarted.Eagerly, HudState.from(session.state.value, session.localPlayer))

    /**
     * The stroke the local player may play right now, or null while not.
     */
    val readyForStroke: StateFlow<StrokeReady?> =
        session.state
            .map { state ->
                val mine = state.stateOf(session.localPlayer)
                // Null covers every phase but PLAYING, a local player absent from the state, and a
                // player whose canShoot is false.
                if (state.phase != GamePhase.PLAYING || mine == null || !mine.canShoot) {
                    null
                } else {
                    // afterSplash carries mine.splashed so the reset rule in init can keep the
                    // english after a splash.
                    StrokeReady(hole = state.holeIndex, strokes = mine.strokes, afterSplash = mine.splashed)
                }
            }
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Parks the english marker at the centre on a new hole, and on a new stroke that does not
     * follow a splash.
     */
    init {
        // Runs for the view model's lifetime, because viewModelScope cancels it on clear.
        viewModelScope.launch {
            // Remember the hole we stand on, so a hole change is detected even when the
            // stroke counts before and after it are equal.
            var hole = session.state.value.holeIndex
            readyForStroke.collect { ready ->
                if (ready == null) return@collect
                // Here && binds tighter than ||. Moving from hole 1 to a ready state on hole 2
                // resets the english. On the same hole, 3 strokes without a splash also resets it.
                // 0 strokes on the starting hole, or any stroke after a splash, keeps it. So
                // english aimed before the very first stroke survives.
                if (ready.hole != hole || ready.strokes > 0 && !ready.afterSplash) {
                    _english.value = Vec2.ZERO
                }
                // Updated only on non-null values, so null stretches between holes keep the last
                // hole seen.
                hole = ready.hole
            }
        }
    }

    fun setEnglish(value: Vec2) {
        // With side spin OFF the sideways component is forced to zero and y is kept, e.g. (0.4,
        // -0.2) becomes (0.0, -0.2).
        _english.value = if (sideSpin == SideSpinMode.OFF) Vec2(0.0, value.y) else value
    }

    // Forwarded to the session so the screen reaches everything through the view model.
    val state: StateFlow<GameState> get() = session.state
    val events: Flow<GameEvent> get() = session.events
    val localPlayer: PlayerId get() = session.localPlayer
    val advancesAutomatically: Boolean get() = session.advancesAutomatically
    val snapshotIntervalNanos: Long get() = session.snapshotIntervalNanos

    /** The session's most recent correction, if any. */
    val lastCorrection: StateFlow<Correction?> get() = session.lastCorrection

    /** Whether english can be aimed at all. */
    val sideSpin: SideSpinMode get() = session.sideSpin

    /**
     * Reads the current state value directly, using the same test as readyForStroke without
     * waiting for that flow to emit.
     */
    fun canShoot(): Boolean = with(session.state.value) {
        phase == GamePhase.PLAYING && stateOf(session.localPlayer)?.canShoot == true
    }

    fun shoot(shot: Shot) {
        // The shot's own english is replaced by the view model's. The shot is dropped without
        // notice when the local player cannot shoot.
        if (canShoot()) session.shoot(shot.copy(english = english.value))
    }

    /**
     * The session's preview of this shot.
     *
     * Null while preview is off, and null while the local player cannot shoot.
     */
    fun preview(shot: Shot): ShotPreview? =
        if (options.shotPreview && canShoot()) session.previewShot(shot.copy(english = english.value)) else null

    /** Starts the next hole. */
    fun nextHole() = session.nextHole()

    /**
     * Closing here ties the session's lifetime to the view model's.
     */
    override fun onCleared() = session.close()

    companion object {
        const val DEV_CONFIG_DIR = "dev"

        /** Builds a local single-player game on the course [courseId]. */
        fun singleplayerFactory(courseId: String, fallbackName: String): ViewModelProvider.Factory =
            viewModelFactory {
                initializer {
                    // The application comes from the creation extras; checkNotNull throws
                    // IllegalStateException if it is absent.
                    val app = checkNotNull(this[AndroidViewModelFactory.APPLICATION_KEY])
                    val settings = SharedPreferencesSettingsStore(app)
                    // A stored name that normalize turns into null falls back to fallbackName.
                    val name = PlayerNames.normalize(settings.playerName) ?: fallbackName
                    // Content is loaded when the view model is created, before any session exists:
                    // files in DEV_CONFIG_DIR of the app's files override the bundled ones. Its
                    // overrides and problems feed the ContentNotice.
                    val content = DevOverrideContentSource(File(app.filesDir, DEV_CONFIG_DIR), BundledContentSource)
                        .load(courseId)
                    GameViewModel(
                        sessionFactory = { scope ->
                            // Side spin follows the device setting.
                            LocalGameSession(
                                content.course,
                                Player(PlayerId(1), name),
                                scope,
                                GameEngine(content.tuning.withSideSpin(settings.sideSpin)),
                            )
                        },
                        contentNotice = ContentNotice(content.overrides, content.problems),
                        options = GameOptions.from(settings),
                    )
                }
            }

        // Wraps a caller-supplied session factory; contentNotice keeps its default, and only the
        // options are read from device settings.
        fun factory(sessionFactory: (CoroutineScope) -> GameSession): ViewModelProvider.Factory =
            viewModelFactory {
                initializer {
                    GameViewModel(
                        sessionFactory,
                        options = GameOptions.from(
                            SharedPreferencesSettingsStore(
                                checkNotNull(this[AndroidViewModelFactory.APPLICATION_KEY]),
                            ),
                        ),
                    )
                }
            }
    }
}
