/*
 * Runs one round of the game on screen: view-model flows feed a ball interpolator, a display-clock
 * frame loop and touch-driven slingshot aiming, and a single Canvas plus HUD and phase overlays
 * show the result. State snapshots are timestamped into the interpolator, which the frame loop,
 * event handler and Canvas all query by time. The frame loop advances the camera, roll speeds,
 * effects and sound, then writes nowNanos and anim, which makes the Canvas redraw. The touch
 * handler reads and writes grip, aim and overview through shared states, and the shot and its preview
 * are derived from those values.
 */
package io.github.selsatec.minigolf.android.ui.game

import androidx.activity.compose.BackHandler
import androidx.annotation.StringRes
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.github.selsatec.minigolf.android.R
import io.github.selsatec.minigolf.android.game.camera.CameraController
import io.github.selsatec.minigolf.android.game.camera.Viewport
import io.github.selsatec.minigolf.android.game.effects.EffectFrame
import io.github.selsatec.minigolf.android.game.effects.EffectsController
import io.github.selsatec.minigolf.android.game.effects.RollTracker
import io.github.selsatec.minigolf.android.game.input.SlingshotAim
import io.github.selsatec.minigolf.android.game.render.BallInterpolator
import io.github.selsatec.minigolf.android.game.sound.SoundDirector
import io.github.selsatec.minigolf.android.game.sound.SoundPlayer
import io.github.selsatec.minigolf.android.ui.game.render.AimPreview
import io.github.selsatec.minigolf.android.ui.game.render.ballSprites
import io.github.selsatec.minigolf.android.ui.game.render.drawGameFrame
import io.github.selsatec.minigolf.core.game.GamePhase
import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.Ball
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Maximum slingshot pull.
private val MAX_PULL = 170.dp

// Cancel ring colours while aiming; the stronger one when releasing would give no shot.
private val CancelZoneIdle = Color(0x66FFFFFF)
private val CancelZoneActive = Color(0xCCFFFFFF)

/**
 * onExit serves both the system back gesture and the HUD exit action; playAgainLabel only changes
 * the text on the course-complete overlay.
 */
@Composable
fun GameScreen(
    viewModel: GameViewModel,
    onExit: () -> Unit,
    onPlayAgain: () -> Unit,
    @StringRes playAgainLabel: Int = R.string.action_play_again,
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val hud by viewModel.hud.collectAsStateWithLifecycle()
    val english by viewModel.english.collectAsStateWithLifecycle()
    val density = LocalDensity.current
    val feedback = LocalHapticFeedback.current
    val camera = remember { CameraController() }
    // Keyed on the view model, so switching games discards buffered snapshots and uses that
    // model's snapshot interval.
    val interpolator = remember(viewModel) { BallInterpolator(viewModel.snapshotIntervalNanos) }
    // MAX_PULL is converted to pixels here, so the calculator is rebuilt when density changes.
    val aimCalculator = remember(density) {
        SlingshotAim(with(density) { MAX_PULL.toPx() }.toDouble())
    }
    val fx = remember(viewModel) { EffectsController(viewModel.localPlayer) }
    val rolls = remember(viewModel) { RollTracker(Ball.DEFAULT_RADIUS) }
    val rollOf = remember(rolls) { RollLookup(rolls) }
    val soundDirector = remember(viewModel) { SoundDirector(viewModel.localPlayer) }
    val context = LocalContext.current
    // Created off the main thread, and only when sound is enabled.
    val soundPlayerState = produceState<SoundPlayer?>(null, viewModel) {
        // With sound off the producer returns at once, soundPlayer stays null and every play?.play
        // call below does nothing.
        if (!viewModel.options.sound) return@produceState
        val player = withContext(Dispatchers.Default) { SoundPlayerFactory(context)(this) }
        value = player
        // Closes the player when the view model changes or the screen leaves composition.
        awaitDispose { player.close() }
    }
    val soundPlayer by soundPlayerState
    // Stays null until the Canvas is measured; camera start, camera updates and drawing all wait
    // for it.
    val viewportState = remember { mutableStateOf<Viewport?>(null) }
    var viewport by viewportState

    // Drag-start sample (canvas px) and the current drag point, updated by the gesture handler below.
    val gripState = remember { mutableStateOf<Offset?>(null) }
    val grip by gripState
    val aimState = remember { mutableStateOf<Offset?>(null) }
    val aim by aimState
    // Timestamp of the last rendered frame.
    var nowNanos by remember { mutableLongStateOf(0L) }
    var anim by remember { mutableStateOf(EffectFrame()) }
    // Mirrors the camera's overview mode for the HUD.
    val overviewState = remember { mutableStateOf(false) }
    var overview by overviewState

    BackHandler(onBack = onExit)
    val keepAwake = LocalView.current
    // The display stays on while the game is resumed and may sleep again once it pauses or leaves.
    LifecycleResumeEffect(keepAwake) {
        keepAwake.keepScreenOn = true
        onPauseOrDispose { keepAwake.keepScreenOn = false }
    }

    // Each emitted state is stamped with System.nanoTime() so the interpolator can place balls
    // between snapshots.
    LaunchedEffect(viewModel) {
        viewModel.state.collect(GameStateCollector(interpolator, viewModel))
    }
    LaunchedEffect(viewModel) {
        viewModel.events.collect(EventCollector(fx, viewModel, interpolator, soundPlayerState, soundDirector))
    }
    // A new hole or a resize restarts the camera on the hole bounds in overview mode; nothing
    // happens while the viewport is unknown.
    LaunchedEffect(state.holeIndex, viewport) {
        viewport?.let {
            camera.startHole(state.hole.bounds, it)
            overview = true
        }
    }
    // After every stroke the camera takes the overview mode chosen in the options.
    val readyForStroke by viewModel.readyForStroke.collectAsStateWithLifecycle()
    LaunchedEffect(readyForStroke) {
        // Elvis binds tighter than >, so a null state or zero strokes skips this and the
        // hole-start overview is kept until a stroke has been played.
        if (readyForStroke?.strokes ?: 0 > 0) {
            camera.showOverview(viewModel.options.shotCameraOverview)
            overview = viewModel.options.shotCameraOverview
        }
    }
    // Null until both the grip and the drag point exist; shotFor may also return null, which the
    // cancel ring treats as release giving no shot.
    val shot = remember(grip, aim, english) { aim?.let { offset ->
        grip?.let { grip ->
            aimCalculator.shotFor(grip.toVec2(), offset.toVec2())?.copy(english = english)
        }
    } }
    // Recomputed only when the shot changes, not on every frame.
    val preview = remember(shot) { shot?.let(viewModel::preview) }

    // Per-frame loop: camera, roll speeds, effects and sound cues advance with the display clock.
    // Keyed on the view model, so another game restarts it with that game's helpers.
    LaunchedEffect(viewModel) {
        // Zero marks the first frame: the camera update is skipped and rolls get a 0 s step
        // instead of a step measured from zero. Later frames 16,000,000 ns apart give 0.016 s.
        var last = 0L
        while (true) {
            withFrameNanos { nanos ->
                val vp = viewport
                val s = viewModel.state.value
                val positions = interpolator.positionsAt(nanos)
                if (vp != null && last != 0L) {
                    camera.update(
                        positions[viewModel.localPlayer] ?: s.hole.tee,
                        s.hole.bounds,
                        vp,
                        (nanos - last) / 1e9,
                    )
                }
                // Every player whose ball is not yet in the hole; holed balls get no roll tracking
                // or speed.
                val inPlay = s.playerStates
                    .filter { !it.ball.inHole }
                    .map { it.player }
                    .toSet()
                val visible = positions.filterKeys { it in inPlay }
                rolls.update(visible, if (last == 0L) 0.0 else (nanos - last) / 1e9)
                val speeds = visible.keys.associateWith { rolls.rollOf(it).speed }
                // Writing anim each frame invalidates the Canvas along with nowNanos.
                anim = fx.frame(s, positions, speeds, nanos)
                val play = soundPlayer
                // Sound cues are derived from state every frame, whether or not a player exists.
                soundDirector.onState(s).forEach { cue -> play?.play(cue) }
                last = nanos
                nowNanos = nanos
            }
        }
    }

    Box(Modifier.fillMaxSize()) {
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .onSizeChanged { size ->
                    viewport = Viewport(size.width, size.height)
                }
                .pointerInput(
                    viewModel,
                    remember(viewModel, camera, aimCalculator, feedback) {
                        SlingshotGestureHandler(
                            viewModel, camera, aimCalculator, gripState, aimState,
                            viewportState, overviewState, feedback,
                        )
                    },
                ),
        ) {
            // Nothing is drawn before the first measurement.
            val view = viewport ?: return@Canvas
            // Uses the frame loop's last timestamp, so balls match the effects and camera of that
            // frame.
            val ballSnapshots = interpolator.positionsAt(nowNanos)
            val balls = ballSprites(
                state,
                ballSnapshots,
                viewModel.localPlayer,
                anim,
                rollOf,
            )
            val activeBall = state.stateOf(viewModel.localPlayer)?.ball
            // Null when the local player has no state or there is no valid shot; in both cases no
            // aim guide is drawn.
            val aimed = activeBall?.let { AimPreview(it.position, shot ?: return@let null) }
            drawGameFrame(
                state.hole,
                balls,
                aimed,
                camera.camera,
                view,
                anim,
                preview,
                nowNanos,
                state.field,
            )
            grip?.let { offset ->
                val cancel = aimed == null
                drawCircle(
                    color = if (cancel) CancelZoneActive else CancelZoneIdle,
                    radius = aimCalculator.cancelRadiusPx.toFloat(),
                    center = offset,
                    style = Stroke(width = 3.dp.toPx()),
                )
            }
        }

        GameHud(
            hud,
            hud.strokes == 0 && hud.phase == GamePhase.PLAYING && grip == null,
            overview,
            {
                // The camera's state is read back afterwards so the HUD always mirrors the camera.
                camera.toggleOverview()
                overview = camera.overview
            },
            onExit,
            viewModel.contentNotice,
            viewModel.options.englishPadOnRight,
        )

        // The spin pad appears only during play, on the side chosen in the options.
        if (hud.phase == GamePhase.PLAYING) {
            val padOnRight = viewModel.options.englishPadOnRight
            EnglishPad(
                english,
                viewModel.sideSpin,
                viewModel::setEnglish,
                Modifier
                    .align(if (padOnRight) Alignment.BottomEnd else Alignment.BottomStart)
                    .safeDrawingPadding()
                    .padding(16.dp),
            )
        }

        when (hud.phase) {
            GamePhase.PLAYING -> Unit
            GamePhase.HOLE_COMPLETE -> HoleCompleteOverlay(
                hud,
                // Without automatic advance the overlay offers a next-hole action.
                if (viewModel.advancesAutomatically) null else viewModel::nextHole,
            )
            GamePhase.COURSE_COMPLETE -> CourseCompleteOverlay(
                hud,
                playAgainLabel,
                onPlayAgain,
                onExit,
            )
        }
    }
}

/**
 * Converts canvas-pixel offsets into the vector type SlingshotAim takes.
 */
internal fun Offset.toVec2() = Vec2(x.toDouble(), y.toDouble())
