/*
 * Smooths ball positions for drawing from discrete game snapshots. Each new snapshot restarts a
 * linear blend from whatever was on screen toward the new positions. A changed correction total
 * becomes either a path replay or a decaying offset. positionsAt stacks three layers per player:
 * the blend, a replay position that overrides the blend while one runs, and the decaying
 * correction added on top. Replays and corrections are kept per player, cleared on a hole change
 * and dropped lazily when a read finds them finished, and all times must come from one clock.
 */
package io.github.selsatec.minigolf.android.game.render

import io.github.selsatec.minigolf.android.game.session.Correction
import io.github.selsatec.minigolf.core.game.GameState
import io.github.selsatec.minigolf.core.game.PlayerId
import io.github.selsatec.minigolf.core.math.Vec2
import kotlin.math.pow

/**
 * Position source for a live view: interpolates ball positions between snapshots. Roughly one
 * interpolation interval behind the newest snapshot; teleports past a snapshot-to-snapshot distance
 * of [teleportDistance].
 *
 * After a correction, two mechanisms smooth the motion ([onSnapshot] is safe to call more often
 * than snapshots arrive - deduplication is internal):
 * - a corrected ball whose reported path starts near its shown spot moves along that path,
 *   replayed [replaySpeedup] times faster;
 * - the remaining offsets are time-bounded: exponential decay from the offset's magnitude at
 *   application time, but at least as fast as [maxCatchUpSpeed].
 */
class BallInterpolator(
    private val snapshotIntervalNanos: Long = 16_666_666L,
    private val teleportDistance: Double = 60.0,
    private val correctionHalfLifeNanos: Long = 45_000_000,
    private val maxCatchUpSpeed: Double = 900.0,
    private val replaySpeedup: Double = 1.5,
) {
    /**
     * offset is the full size at sinceNanos. correctionAt works out the decayed remainder from
     * elapsed time and never changes this object.
     */
    private class ActiveCorrection(val offset: Vec2, val sinceNanos: Long)

    /**
     * The points are walked at replaySpeedup points per snapshot interval from startNanos. The
     * list keeps growing as snapshots and reported paths arrive.
     */
    private class Replay(val points: MutableList<Vec2>, val startNanos: Long)

    private val replays = HashMap<PlayerId, Replay>()
    private val corrections = HashMap<PlayerId, ActiveCorrection>()
    /**
     * These are the last correction totals applied. Only the difference from a new Correction's
     * totals is applied, so resending the same totals does nothing.
     */
    private var appliedTotals: Map<PlayerId, Vec2> = emptyMap()
    private var currentArrivedAt = 0L
    private var lastPositions: Map<PlayerId, Vec2> = emptyMap()
    /**
     * The blend runs from previous, the spot shown when the snapshot arrived, to current over one
     * snapshot interval.
     */
    private var previous: Map<PlayerId, Vec2> = emptyMap()
    private var current: Map<PlayerId, Vec2> = emptyMap()
    /**
     * These start values let the first snapshot pass the repeat check. It also counts as a hole
     * change unless its holeIndex is -1.
     */
    private var lastTick = Long.MIN_VALUE
    private var lastHoleIndex = -1

    /** Register a snapshot. Ignores snapshots that repeat the last tick, hole and positions. */
    fun onSnapshot(
        state: GameState,
        receivedAtNanos: Long,
        correction: Correction? = null,
    ) {
        val positions =
            state.playerStates.associate { it.player to it.ball.position }
        if (state.tick == lastTick && state.holeIndex == lastHoleIndex && positions == lastPositions) return
        lastPositions = positions

        val holeChanged = state.holeIndex != lastHoleIndex
        // Old glides and replays would pull the ball across from the previous hole. They are
        // dropped, and previous is set to the new positions so the ball jumps there.
        if (holeChanged) {
            corrections.clear()
            replays.clear()
        }
        // Running replays take each new position as a further path point.
        for ((player, replay) in replays) {
            val position = positions[player] ?: continue
            if (position != replay.points.last()) replay.points += position
        }
        previous =
            if (holeChanged) {
                positions
            } else {
                // The new blend starts where the ball was drawn, using the replay spot if one is
                // running. The correction layer is left out because positionsAt adds it
                // separately.
                val shown = currentPositionsAt(receivedAtNanos)
                shown.mapValues { (player, point) ->
                    replayPosition(player, receivedAtNanos) ?: point
                }
            }
        current = positions
        currentArrivedAt = receivedAtNanos
        lastTick = state.tick
        lastHoleIndex = state.holeIndex

        // Glide from the shown spot to the corrected one, following the reported path where one
        // fits. Only changed totals count as a new correction.
        if (correction == null || correction.totals == appliedTotals) return
        val offsets =
            correction.totals
                .mapValues { (player, newTotal) -> newTotal - (appliedTotals[player] ?: Vec2.ZERO) }
                .filterValues { it != Vec2.ZERO }
        appliedTotals = correction.totals
        // appliedTotals was updated before this return, so later corrections are measured against
        // these totals.
        if (holeChanged) return // teleport - nothing visible to glide
        // A path qualifies only for a player who has a new offset and no running replay, and whose
        // shown spot plus remaining glide lands within 20 of the path's start. For example, shown
        // (100,100) plus glide (3,4) against start (110,100) is a gap of about 8.06, so that path
        // replays.
        val replayable =
            correction.paths.filter { (player, path) ->
                player in offsets && player !in replays &&
                    (previous[player] ?: path.first()).let { shown ->
                        val landing = shown + correctionAt(player, receivedAtNanos)
                        (landing - path.first()).length < MAX_REPLAY_START_GAP
                    }
            }
        for (player in replayable.keys) {
            val path = replayable.getValue(player)
            val shown = previous[player] ?: path.first()
            val landing = shown + correctionAt(player, receivedAtNanos)
            // The old glide is removed first, so activate sets the correction to exactly landing
            // minus the path start. The replay plus that correction then begins at landing, with
            // no visible jump.
            corrections.remove(player)
            activate(mapOf(player to landing - path.first()), receivedAtNanos)
            replays[player] = Replay(path.toMutableList(), receivedAtNanos)
        }
        // Players already replaying with a reported path extend their replay along it instead of
        // getting a second correction layer; without one, their offset glides like the rest.
        val extendable = offsets.keys.filter { it in replays && it !in replayable && it in correction.paths }
        for (player in extendable) {
            val path = correction.paths.getValue(player)
            extendReplay(player, path, receivedAtNanos)
        }

        // The remaining offsets glide; the decayed correction so far is folded into each new one.
        val remaining = offsets - replayable.keys - extendable
        activate(remaining, receivedAtNanos)
        // The new correction equals the old decayed part plus the offset. Subtracting the offset
        // from previous therefore keeps the drawn position unchanged at this instant, and the gap
        // then closes through the decay.
        previous = previous.mapValues { (player, shown) -> shown - (remaining[player] ?: Vec2.ZERO) }
    }

    /** Interpolated positions at [nowNanos]: snapshot interpolation, then replay, then the correction glide on top. */
    fun positionsAt(nowNanos: Long): Map<PlayerId, Vec2> =
        currentPositionsAt(nowNanos).mapValues { (player, point) ->
            (replayPosition(player, nowNanos) ?: point) + correctionAt(player, nowNanos)
        }

    /**
     * Extend a running replay with a newly reported path: points are kept up to the one nearest the
     * path's start, but at least up to the next point to be shown, then the path is appended.
     */
    private fun extendReplay(
        player: PlayerId,
        path: List<Vec2>,
        nowNanos: Long,
    ) {
        val replay = replays[player] ?: return
        val index = replayIndex(replay, nowNanos)
        // Suppose points p0..p5, the shown index is 2 and the best match is 4. Then keep is 4, so
        // p0..p3 stay and the whole path is appended. With a best match of 1, keep is 3 and the
        // path's first point is skipped.
        val bestMatch = replay.points.indices.minBy { replay.points[it].distanceTo(path.first()) }
        val keep = maxOf(bestMatch, index + 1).coerceAtMost(replay.points.size)
        while (replay.points.size > keep) replay.points.removeAt(replay.points.lastIndex)
        replay.points += if (bestMatch < index + 1) path.drop(1) else path
    }

    /**
     * This uses the same progress formula as replayPosition, truncated. For example, 50 ms at a
     * 16.67 ms interval with speedup 1.5 gives 4.5, which truncates to 4.
     */
    private fun replayIndex(
        replay: Replay,
        nowNanos: Long,
    ): Int = ((nowNanos - replay.startNanos).coerceAtLeast(0) / snapshotIntervalNanos.toDouble() * replaySpeedup).toInt()

    private fun replayPosition(
        player: PlayerId,
        nowNanos: Long,
    ): Vec2? {
        val replay = replays[player] ?: return null
        val progress = (nowNanos - replay.startNanos).coerceAtLeast(0) / snapshotIntervalNanos.toDouble() * replaySpeedup
        val i = progress.toInt()
        // Once progress reaches the final point the replay is removed, and callers fall back to
        // the snapshot blend.
        if (i >= replay.points.lastIndex) {
            replays.remove(player)
            return null
        }
        val a = replay.points[i]
        return a + (replay.points[i + 1] - a) * (progress - i)
    }

    private fun activate(
        offsets: Map<PlayerId, Vec2>,
        nowNanos: Long,
    ) {
        for ((player, offset) in offsets) {
            // The part of the old correction not yet decayed is added to the new offset, and decay
            // restarts from now at the summed size.
            corrections[player] = ActiveCorrection(correctionAt(player, nowNanos) + offset, nowNanos)
        }
    }

    /**
     * The correction offset left at [nowNanos]: exponential decay, but shrinking at least by
     * [maxCatchUpSpeed] per second; dropped once its length is at most 0.01.
     */
    private fun correctionAt(
        player: PlayerId,
        nowNanos: Long,
    ): Vec2 {
        val correction = corrections[player] ?: return Vec2.ZERO
        val halfLives = (nowNanos - correction.sinceNanos).coerceAtLeast(0) / correctionHalfLifeNanos.toDouble()
        val seconds = (nowNanos - correction.sinceNanos).coerceAtLeast(0) / 1e9
        val magnitude = correction.offset.length
        val floored = magnitude - maxCatchUpSpeed * seconds
        val decayed = magnitude * 0.5.pow(halfLives)
        // The larger of the two values is kept. Offset 30 at 45 ms gives max(15, -10.5) = 15.
        // Offset 300 at 45 ms gives max(150, 259.5) = 259.5, so a large offset shrinks linearly by
        // 900 per second.
        val remaining = maxOf(decayed, floored)
        // An offset of zero size also ends up here, so the division below never divides by zero.
        if (remaining <= 0.01) {
            corrections.remove(player)
            return Vec2.ZERO
        }
        return correction.offset * (remaining / magnitude)
    }

    private fun currentPositionsAt(nowNanos: Long): Map<PlayerId, Vec2> {
        // t is 0 when the snapshot arrives and reaches 1 one interval later. It stays at 1 if the
        // next snapshot is late.
        val t = ((nowNanos - currentArrivedAt).toDouble() / snapshotIntervalNanos).coerceIn(0.0, 1.0)
        return current.mapValues { (player, point) ->
            val before = previous[player]
            when {
                before == null -> point
                // For example, with the default limit of 60, a ball that moved 80 between
                // snapshots is drawn at its new spot at once.
                before.distanceTo(point) > teleportDistance -> point
                else -> before + (point - before) * t
            }
        }
    }

    private companion object {
        /** A reported path is replayed only if it starts closer than this to the ball's shown spot. */
        const val MAX_REPLAY_START_GAP = 20.0
    }
}
