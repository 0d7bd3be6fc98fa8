/*
 * Runs a networked match while predicting it locally. A GameRunner ticks the local engine, and
 * local shots go to the server and are applied at once. Snapshots for this match come in through
 * the client's snapshot flow. Each snapshot updates the server clock estimate, becomes a GameState
 * and is fast-forwarded by at most 30 ticks. While a sent shot is unconfirmed, the local ball is
 * kept instead of the snapshot's. The gap between the previous local state and the result is added
 * to per-player totals and published as a Correction with paths to animate.
 */
package io.github.selsatec.minigolf.android.game.session

import io.github.selsatec.minigolf.android.net.LobbyClient
import io.github.selsatec.minigolf.core.game.CommandResult
import io.github.selsatec.minigolf.core.game.GameCommand
import io.github.selsatec.minigolf.core.game.GameEngine
import io.github.selsatec.minigolf.core.game.GameEvent
import io.github.selsatec.minigolf.core.game.GamePhase
import io.github.selsatec.minigolf.core.game.GameRunner
import io.github.selsatec.minigolf.core.game.GameState
import io.github.selsatec.minigolf.core.game.PlayerHoleState
import io.github.selsatec.minigolf.core.game.PlayerId
import io.github.selsatec.minigolf.core.game.ShotPreview
import io.github.selsatec.minigolf.core.game.previewShot
import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.Shot
import io.github.selsatec.minigolf.core.physics.SideSpinMode
import io.github.selsatec.minigolf.core.time.ServerClock
import io.github.selsatec.minigolf.core.time.SimulationClock
import io.github.selsatec.minigolf.protocol.GameSnapshot
import io.github.selsatec.minigolf.protocol.toGameState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * [GameSession] backed by a remote server. Shots are simulated locally and
 * sent to the server; each snapshot is fast-forwarded to the estimated server
 * tick, replaces the local state, and a [Correction] is emitted describing how
 * the local prediction differed.
 */
class RemoteGameSession(
    private val client: LobbyClient,
    private val matchId: Int,
    private val content: MatchContent,
    override val localPlayer: PlayerId,
    scope: CoroutineScope,
    private val nanoTime: () -> Long = System::nanoTime,
) : GameSession {

    /**
     * Drives both the runner's ticks and the snapshot fast-forward in onSnapshot.
     */
    private val engine = GameEngine(content.tuning)
    /**
     * Used only by replayShotStart, to re-simulate the server's last shot from the local state.
     */
    private val replayEngine = GameEngine(content.tuning)
    /**
     * Fed each snapshot's tick with its local arrival time; its estimatedTick decides how far a
     * snapshot is fast-forwarded.
     */
    private val serverClock = ServerClock()
    /**
     * Tick events are sent with tryEmit from onUpdate; with 64 spare slots and DROP_OLDEST, tryEmit
     * never fails, so slow collectors lose the oldest events rather than holding up ticks.
     */
    private val eventChannel = MutableSharedFlow<GameEvent>(extraBufferCapacity = 64, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    override val events: Flow<GameEvent> = eventChannel.asSharedFlow()
    private val runner = GameRunner(
        engine = engine,
        initial = engine.newGame(content.course, content.players),
        scope = scope,
        nanoTime = nanoTime,
        onUpdate = { _, tickEvents ->
            tickEvents.forEach { eventChannel.tryEmit(it) }
        },
    )
    /**
     * Snapshots reach this flow only through runner.replaceState, so subscribers see corrected
     * states as ordinary updates.
     */
    override val state: StateFlow<GameState> = runner.state
    override val advancesAutomatically = true
    override val sideSpin = content.tuning.rules.sideSpin

    private val _lastCorrection = MutableStateFlow<Correction?>(null)
    override val lastCorrection: StateFlow<Correction?> = _lastCorrection.asStateFlow()
    /**
     * Incremented before each publish, so the first Correction carries 1 and repeated identical
     * offsets still give distinct values.
     */
    private var correctionSequence = 0L
    /**
     * Running sum of every reported offset per player; nothing in this class resets it.
     */
    private val correctionTotals = HashMap<PlayerId, Vec2>()

    /** The shot we sent, until a snapshot shows it executed. */
    private data class PendingShot(val strokes: Int, val sentAtNanos: Long)
    /**
     * Set by shoot and cleared by keepPendingShot once the server confirms the shot, it expires,
     * or the hole changes.
     */
    private var pendingShot: PendingShot? = null

    init {
        // Snapshots that are null or belong to another match id are skipped; collection lives as
        // long as the given scope.
        scope.launch {
            client.snapshot
                .filterNotNull()
                .filter { it.matchId == matchId }
                .collect { onSnapshot(it) }
        }
    }

    override fun shoot(shot: Shot) {
        // Ignored when the local player has no state or cannot shoot right now.
        val ownState = state.value.stateOf(localPlayer) ?: return
        if (!ownState.canShoot) return
        // The shot goes to the server first, then into the local runner so the ball moves without
        // waiting. With 2 strokes taken, pending becomes 3, and the prediction holds until a
        // snapshot shows at least 3.
        client.shoot(shot)
        runner.submit(GameCommand.Shoot(localPlayer, shot))
        pendingShot = PendingShot(strokes = ownState.strokes + 1, sentAtNanos = nanoTime())
    }

    /**
     * No-op: hole changes arrive as snapshots replace the state.
     */
    override fun nextHole() {}

    /**
     * Works on the current local state with its own engine instance, leaving the runner's engine
     * untouched.
     */
    override fun previewShot(shot: Shot): ShotPreview? =
        previewEngine.previewShot(state.value, localPlayer, shot)

    private val previewEngine = GameEngine(content.tuning)

    override fun close() = runner.stop()

    private fun onSnapshot(snapshot: GameSnapshot) {
        // Used only to timestamp the snapshot for the clock. The callback below reads the time
        // again, so its estimate and timeout use the moment the state is replaced.
        val localNow = nanoTime()
        serverClock.observe(snapshot.tick, localNow)
        val authoritative = snapshot.toGameState(content.course, content.players)
        runner.replaceState { local ->
            // Catch up the authoritative state to the estimated current server tick.
            val now = nanoTime()
            var caught = authoritative
            // Ball paths for the correction animation: the snapshot position,
            // then every replayed tick.
            val paths = authoritative.playerStates.associate { it.player to mutableListOf(it.ball.position) }
                .toMutableMap()
            // Only a snapshot in PLAYING is fast-forwarded; other phases are taken as they are.
            if (authoritative.phase == GamePhase.PLAYING) {
                // Within the same hole the estimate never falls behind the local tick.
                val estimate = if (local.holeIndex == authoritative.holeIndex) {
                    maxOf(serverClock.estimatedTick(now), local.tick)
                } else {
                    serverClock.estimatedTick(now)
                }
                // Clamp the catch-up replay to MAX_FAST_FORWARD_TICKS.
                val ticks = (estimate - snapshot.tick).coerceIn(0, MAX_FAST_FORWARD_TICKS).toInt()
                repeat(ticks) {
                    caught = engine.tick(caught).state
                    caught.playerStates.forEach { paths.getOrPut(it.player) { mutableListOf() }.add(it.ball.position) }
                }
            }
            // Runs after the fast-forward, so while a shot is pending the local player's offset
            // against the local state is zero.
            caught = keepPendingShot(caught, local, now)
            reportCorrections(local, caught, paths, snapshot.tick)
            // The returned state becomes the runner's current state.
            caught
        }
    }

    /**
     * Until a snapshot shows our shot executed, keep the locally played ball
     * instead of the snapshot's. The prediction is dropped once the stroke
     * count reaches the pending one, after a timeout, or on a hole change.
     */
    private fun keepPendingShot(caught: GameState, local: GameState, now: Long): GameState {
        val pending = pendingShot ?: return caught
        // A missing player counts as 0 strokes, so the prediction then lasts until the timeout or
        // a hole change.
        val caughtStrokes = caught.stateOf(localPlayer)?.strokes ?: 0
        // Timeout is 1.5 seconds after shoot recorded the send time.
        val expired = now - pending.sentAtNanos > PENDING_SHOT_TIMEOUT_NANOS
        if (caughtStrokes >= pending.strokes || expired || caught.holeIndex != local.holeIndex) {
            pendingShot = null
            return caught
        }
        val localOwn = local.stateOf(localPlayer) ?: return caught
        // Only the local player's entry is swapped; every other player keeps the server's values.
        return caught.copy(playerStates = caught.playerStates.map {
            if (it.player == localPlayer) localOwn else it
        })
    }

    private fun reportCorrections(
        local: GameState,
        caught: GameState,
        paths: Map<PlayerId, List<Vec2>>,
        snapshotTick: Long,
    ) {
        // A hole change publishes nothing and leaves the totals unchanged.
        if (local.holeIndex != caught.holeIndex) return
        val offsets = caught.playerStates.mapNotNull { authoritative ->
            val predicted = local.stateOf(authoritative.player) ?: return@mapNotNull null
            val offset = predicted.ball.position - authoritative.ball.position
            val distance = offset.length
            // Only offsets strictly between 0.5 and 800 count: 0.3 is ignored, and a jump of 900
            // is applied without being reported.
            if (distance > MIN_CORRECTION && distance < MAX_SMOOTHED_CORRECTION) {
                authoritative.player to offset
            } else null
        }.toMap()
        // With no qualifying offsets, lastCorrection keeps its previous value.
        if (offsets.isEmpty()) return
        offsets.forEach { (player, offset) ->
            val previous = correctionTotals[player] ?: Vec2.ZERO
            correctionTotals[player] = previous + offset
        }
        val trajectories = offsets.keys.mapNotNull { player ->
            // Only paths that end at the server position are animated.
            val fastForwarded = paths[player]?.takeIf { path ->
                path.isNotEmpty() && path.last() == caught.stateOf(player)?.ball?.position
            }?.let { path ->
                // If the local ball was resting and the server has counted a
                // new stroke since, prepend the shot's start: replayed from the
                // local state, or an interpolated placeholder when no replay
                // is available.
                val before = local.stateOf(player)
                val after = caught.stateOf(player)
                // A start is prepended only when the local ball was resting and the server's
                // stroke count went up; otherwise the fast-forwarded path is used as is.
                if (before == null || after == null || before.ball.isMoving
                    || after.strokes <= before.strokes) {
                    path
                } else {
                    val stance = before.ball.position
                    var shotStart = replayShotStart(local, player, after, snapshotTick)
                    // Accept a replayed start only if it ends near the start
                    // of the authoritative path.
                    val newEnd = shotStart?.last()
                    // The replayed end may be at most the path's first step plus 3.0 from the path
                    // start. A first step of 4.0 allows a gap of up to 7.0, and a one-point path
                    // allows 3.0.
                    if (newEnd == null || newEnd.distanceTo(path.first()) >
                        (path.getOrNull(1)?.distanceTo(path.first()) ?: 0.0) + REPLAY_JOIN_TOLERANCE) {
                        shotStart = null
                    }
                    val segment = shotStart
                        ?: shotStart(stance, path, after.ball.velocity.length)
                    segment + path
                }
            } ?: return@mapNotNull null
            // At least two points are needed to animate, so a single snapshot position with no
            // replay yields no trajectory.
            if (fastForwarded.size >= 2) player to fastForwarded else null
        }.toMap()
        // Carries a copy of the cumulative totals, not just this snapshot's offsets; trajectories
        // may be empty even when offsets exist.
        _lastCorrection.value = Correction(++correctionSequence, correctionTotals.toMap(), trajectories)
    }

    /**
     * Replays the server's last shot from the local state at the shot's tick
     * and returns the ball positions, starting at the local stance and ending
     * one tick before the snapshot. Null when the shot is missing, rejected,
     * or older than [MAX_FAST_FORWARD_TICKS].
     */
    private fun replayShotStart(
        local: GameState,
        player: PlayerId,
        after: PlayerHoleState,
        snapshotTick: Long,
    ): List<Vec2>? {
        val lastShot = after.lastShot ?: return null
        // A negative lastShotTick means no recorded shot; shots more than 30 ticks before the
        // snapshot are not replayed.
        if (after.lastShotTick < 0 || snapshotTick - after.lastShotTick > MAX_FAST_FORWARD_TICKS) return null
        val stance = local.stateOf(player)?.ball?.position ?: return null
        // The local state is moved to the server's shot tick, so the replay starts from local
        // positions at the moment the server applied the shot.
        val atShot = local.copy(tick = after.lastShotTick)
        val shot = replayEngine.handle(atShot, GameCommand.Shoot(player, lastShot)) as? CommandResult.Accepted
            ?: return null
        var state = shot.state
        val path = mutableListOf(stance)
        // The path holds the stance plus one position per replayed tick; a missing player at any
        // tick drops the whole replay.
        while (state.tick < snapshotTick - 1) { // the snapshot position itself starts the fast-forwarded path
            state = replayEngine.tick(state).state
            path.add(state.stateOf(player)?.ball?.position ?: return null)
        }
        return path
    }

    /**
     * Fallback shot start when no replay is available: evenly spaced points
     * from the stance towards the first point of [path], about one tick of
     * travel at [initialSpeed] apart (at least 1.0), with between 1 and
     * [MAX_FAST_FORWARD_TICKS] points.
     */
    private fun shotStart(stance: Vec2, path: List<Vec2>, initialSpeed: Double): List<Vec2> {
        val offset = path.first() - stance
        // Example: speed 300 gives a step of 5.0, and a gap of 23 gives ceil(4.6) = 5 points at 0,
        // 0.2, 0.4, 0.6 and 0.8 of the offset. The path's first point is not repeated, since the
        // caller appends the path.
        val dashStep = (initialSpeed * SimulationClock.TICK_SECONDS).coerceAtLeast(1.0)
        // A zero gap still yields one point, the stance itself.
        val steps = kotlin.math.ceil(offset.length / dashStep).toInt().coerceIn(1, MAX_FAST_FORWARD_TICKS.toInt())
        return List(steps) { i -> stance + offset * (i.toDouble() / steps) }
    }

    private companion object {
        /** Caps the catch-up replay. */
        const val MAX_FAST_FORWARD_TICKS = 30L
        /** Smallest offset reported as a correction. */
        const val MIN_CORRECTION = 0.5
        /** Offsets from this size on are not reported as corrections. */
        const val MAX_SMOOTHED_CORRECTION = 800.0
        /** How long a sent shot's local prediction is kept at most. */
        const val PENDING_SHOT_TIMEOUT_NANOS = 1_500_000_000L
        /** Slack for joining a replayed shot start to the authoritative path. */
        const val REPLAY_JOIN_TOLERANCE = 3.0
    }
}
