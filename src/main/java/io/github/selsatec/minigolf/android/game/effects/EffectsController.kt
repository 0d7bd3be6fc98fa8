/*
 * Turns discrete game and physics events, plus changes detected between successive game states,
 * into short-lived visual effects, and samples them into one EffectFrame per frame. onEvent
 * appends effects as events arrive. frame must then be called every frame with the current state,
 * drawn ball positions and speeds: it detects shots and holings, spawns sand puffs, drops expired
 * effects and renders. Each effect keeps its start time, and rendering derives all animation from
 * the time elapsed since then. The effect list and the per-player puff timestamps are the state
 * shared by both entry points.
 */
package io.github.selsatec.minigolf.android.game.effects

import io.github.selsatec.minigolf.core.course.Hole
import io.github.selsatec.minigolf.core.course.Material
import io.github.selsatec.minigolf.core.game.GameEvent
import io.github.selsatec.minigolf.core.game.GameState
import io.github.selsatec.minigolf.core.game.PlayerId
import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.PhysicsEvent
import kotlin.math.PI
import kotlin.math.exp
import kotlin.math.sin

/**
 * Owns the live effect list and turns game events plus local state changes into
 * timed effects. It only animates the state it is handed.
 */
class EffectsController(private val localPlayer: PlayerId) {

    /**
     * Live effects from both onEvent and frame; entries stay until frame drops them once their
     * duration has elapsed, or until a hole change clears them all.
     */
    private val effects = mutableListOf<Effect>()
    private val changes = StateChangeDetector()
    /**
     * Time of each player's latest sand puff, used to keep puffs at least SAND_PUFF_INTERVAL_NANOS
     * apart.
     */
    private val lastSandPuff = HashMap<PlayerId, Long>()

    /**
     * Effects are stamped with nowNanos here and only become visible at the next frame call; event
     * kinds not handled below are ignored.
     */
    fun onEvent(event: GameEvent, state: GameState, drawn: Map<PlayerId, Vec2>, nowNanos: Long) {
        when (event) {
            is GameEvent.Physics -> onPhysics(event.event, state, drawn, nowNanos)
            is GameEvent.Splash -> effects += Effect.Splash(event.position, nowNanos, event.acid)
            is GameEvent.MineExploded -> {
                // Both rings start at the same point and time with radii 80 and 40, so an
                // explosion shows two concentric rings.
                effects += Effect.Ring(event.position, 80.0, RingKind.EXPLOSION, nowNanos)
                effects += Effect.Ring(event.position, 40.0, RingKind.EXPLOSION, nowNanos)
            }
            is GameEvent.BlockBroken ->
                effects += Effect.Ring(event.position, 45.0, RingKind.WALL, nowNanos)
            is GameEvent.BlockMoved -> if (event.sunk) effects += Effect.Splash(event.to, nowNanos)
            else -> Unit
        }
    }

    /** Detects state changes, updates the live effects and renders them for this frame. */
    fun frame(
        state: GameState,
        drawn: Map<PlayerId, Vec2>,
        speeds: Map<PlayerId, Double>,
        nowNanos: Long,
    ): EffectFrame {
        // update must run first, because holeChanged is read right after and reflects this same
        // update.
        val detected = changes.update(state)
        // On a new hole all old effects go, but changes detected in this frame are still added
        // after the clear.
        if (changes.holeChanged) {
            effects.clear()
        }
        for (change in detected) {
            when (change) {
                is StateChange.Shot ->
                    positionOf(change.player, state, drawn)?.let {
                        effects += Effect.Ring(it, 18.0, RingKind.SHOT, nowNanos)
                    }
                is StateChange.Holed -> {
                    // Without a drawn position the sink starts at the cup itself, so the ball only
                    // shrinks in place.
                    val from = drawn[change.player] ?: state.hole.cup.position
                    // indexOfFirst yields -1 when the player has no entry in playerStates.
                    val colorIndex = state.playerStates.indexOfFirst { it.player == change.player }
                    effects += Effect.Sink(
                        player = change.player,
                        from = from,
                        cup = state.hole.cup.position,
                        colorIndex = colorIndex,
                        isLocal = change.player == localPlayer,
                        startNanos = nowNanos,
                    )
                    effects += Effect.FlagWobble(nowNanos)
                }
                is StateChange.HoleFinished -> Unit
            }
        }

        spawnSandPuffs(state.hole, drawn, speeds, nowNanos)
        // Expiry runs after spawning, so an effect added at nowNanos survives this frame unless
        // its duration is zero or less.
        effects.removeAll { nowNanos - it.startNanos >= it.durationNanos }
        return render(nowNanos)
    }

    private fun onPhysics(
        event: PhysicsEvent,
        state: GameState,
        drawn: Map<PlayerId, Vec2>,
        nowNanos: Long,
    ) {
        when (event) {
            is PhysicsEvent.WallHit -> {
                // The physics ball id is reused as a player id; if no position is found, no effect
                // is added.
                val at = positionOf(PlayerId(event.ball.value), state, drawn) ?: return
                val bumper = state.hole.bumperAt(at)
                if (bumper >= 0) {
                    effects += Effect.BumperFlash(bumper, nowNanos)
                    val obstacle = state.hole.obstacles[bumper]
                    effects += Effect.Ring(obstacle.center, 30.0 + obstacle.radius,
                        RingKind.BUMPER, nowNanos)
                } else if (event.impactSpeed > MIN_NOTICEABLE_IMPACT) {
                    effects += Effect.Ring(at, 8.0 + 22.0 * impactStrength(event.impactSpeed),
                        RingKind.WALL, nowNanos)
                }
            }
            is PhysicsEvent.Teleported -> {
                effects += Effect.Ring(event.teleporter.entry, 34.0, RingKind.TELEPORT, nowNanos)
                effects += Effect.Ring(event.teleporter.exit, 34.0, RingKind.TELEPORT, nowNanos)
            }
            is PhysicsEvent.BallHit -> {
                val ball = PlayerId(event.ball.value)
                val other = PlayerId(event.other.value)
                val a = positionOf(ball, state, drawn) ?: return
                val b = positionOf(other, state, drawn) ?: return
                // Both squashes share this a-to-b axis, so each ball deforms along the line of
                // contact.
                val axis = (b - a).normalized()
                effects += Effect.Ring((a + b) / 2.0,
                    10.0 + 25.0 * impactStrength(event.impactSpeed), RingKind.BALL, nowNanos)
                effects += Effect.Squash(ball, axis, nowNanos)
                effects += Effect.Squash(other, axis, nowNanos)
            }
            else -> Unit
        }
    }

    private fun spawnSandPuffs(
        hole: Hole,
        drawn: Map<PlayerId, Vec2>,
        speeds: Map<PlayerId, Double>,
        nowNanos: Long,
    ) {
        for ((player, position) in drawn) {
            // A missing speed counts as 0, so balls without a speed entry never puff.
            if ((speeds[player] ?: 0.0) < MIN_SAND_PUFF_SPEED) continue
            if (materialAt(hole, position) != Material.SAND) continue
            val last = lastSandPuff[player]
            // For example, a puff at 0 ns blocks further puffs for this player until 70_000_000
            // ns.
            if (last != null && nowNanos - last < SAND_PUFF_INTERVAL_NANOS) continue
            lastSandPuff[player] = nowNanos
            effects += Effect.SandPuff(position, nowNanos)
        }
    }

    /**
     * Fraction of the effect's life elapsed, clamped so times before the start or after the end
     * render as 0 or 1.
     */
    private fun renderProgress(effect: Effect, nowNanos: Long): Double =
        ((nowNanos - effect.startNanos).toDouble() / effect.durationNanos).coerceIn(0.0, 1.0)

    private fun render(nowNanos: Long): EffectFrame {
        val rings = effects.filterIsInstance<Effect.Ring>()
            .map { it to renderProgress(it, nowNanos) }
        val puffs = effects.filterIsInstance<Effect.SandPuff>()
            .map { it to renderProgress(it, nowNanos) }
        val splashes = effects.filterIsInstance<Effect.Splash>()
            .map { it to renderProgress(it, nowNanos) }

        val sinking = effects.filterIsInstance<Effect.Sink>().map { sink ->
            val p = renderProgress(sink, nowNanos)
            // For example, p=0.2 gives travel 0.5, halfway to the cup; from p=0.4 on the ball sits
            // in the cup while it keeps shrinking, reaching scale 0.2 at p=1.
            val travel = (p / 0.4).coerceAtMost(1.0)  // travel to the cup happens in the first 40%
            EffectFrame.SinkingBall(
                position = sink.from + (sink.cup - sink.from) * travel,
                scale = 1.0 - 0.8 * p * p,     // shrinks quadratically: "into the hole"
                colorIndex = sink.colorIndex,
                isLocal = sink.isLocal,
            )
        }

        // Several flashes on one bumper merge into one intensity, the largest remaining 1 -
        // progress, so a fresh hit pushes it back near 1.
        val bumperHits = effects.filterIsInstance<Effect.BumperFlash>()
            .groupBy { it.obstacleIndex }
            .mapValues { (_, flashes) -> flashes.maxOf { 1.0 - renderProgress(it, nowNanos) } }

        // At most one squash per player renders; the most recent contact wins.
        val squashes = effects.filterIsInstance<Effect.Squash>()
            .groupBy { it.player }
            .mapValues { (_, squashes) ->
                val latest = squashes.maxBy { it.startNanos }
                // p falls from 1 to 0, so the squash is strongest at contact: at p=1 the ball
                // scales to 0.72 along the axis and 1.14 across, easing back quadratically.
                val p = 1.0 - renderProgress(latest, nowNanos)
                EffectFrame.Squashed(latest.direction,
                    along = 1.0 - 0.28 * (p * p), across = 1.0 + 0.14 * (p * p))
            }

        // Only the newest wobble drives the flag; older ones stay in the list until they expire
        // but don't render.
        val wobble = effects.filterIsInstance<Effect.FlagWobble>().maxByOrNull { it.startNanos }
        val angleDegrees = wobble?.let {
            val seconds = (nowNanos - it.startNanos) / 1_000_000_000.0
            // A 3 Hz swing of 25 degrees damped by exp(-3.5 s); after one second the envelope is
            // about 0.75 degrees.
            sin(2 * PI * seconds * 3.0) * 25.0 * exp(-seconds * 3.5)
        } ?: 0.0

        return EffectFrame(
            rings = rings,
            sandPuffs = puffs,
            splashes = splashes,
            sinking = sinking,
            bumperGlow = bumperHits,
            squash = squashes,
            flagAngle = angleDegrees,
        )
    }

    /**
     * Positions come from the drawn map first, then the player's ball in the state, then a free
     * ball whose id value matches.
     */
    private fun positionOf(
        player: PlayerId,
        state: GameState,
        drawn: Map<PlayerId, Vec2>,
    ): Vec2? =
        drawn[player]
            ?: state.stateOf(player)?.ball?.position
            ?: state.field.freeBalls.firstOrNull { it.id.value == player.value }?.position

    /**
     * The last zone containing the point wins, so later zones override earlier ones; outside all
     * zones the hole's ground applies.
     */
    private fun materialAt(hole: Hole, position: Vec2): Material =
        hole.zones.lastOrNull { it.shape.contains(position) }?.material ?: hole.ground

    private companion object {
        /**
         * Balls slower than this on sand leave no puffs.
         */
        const val MIN_SAND_PUFF_SPEED = 60.0
        const val SAND_PUFF_INTERVAL_NANOS = 70_000_000L
    }
}
