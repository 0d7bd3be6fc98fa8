/*
 * Turns game events and successive game states into lists of SoundCue values for playback. onEvent
 * reacts to single events such as splashes, mines, wall hits and ball collisions, while onState
 * passes each new state to StateChangeDetector to find shots, holed balls and finished holes. Both
 * methods share the lastImpact map: wall, bumper and ball-to-ball cues must claim a per-ball 60 ms
 * slot, and onState clears the map when the hole changes. Every cue tied to a player goes through
 * cue, which turns down other players' sounds and can vary the pitch.
 */
package io.github.selsatec.minigolf.android.game.sound

import io.github.selsatec.minigolf.android.game.effects.MIN_NOTICEABLE_IMPACT
import io.github.selsatec.minigolf.android.game.effects.StateChange
import io.github.selsatec.minigolf.android.game.effects.StateChangeDetector
import io.github.selsatec.minigolf.android.game.effects.bumperAt
import io.github.selsatec.minigolf.android.game.effects.impactStrength
import io.github.selsatec.minigolf.core.game.GameEvent
import io.github.selsatec.minigolf.core.game.GameState
import io.github.selsatec.minigolf.core.game.PlayerId
import io.github.selsatec.minigolf.core.physics.PhysicsEvent
import kotlin.random.Random

/**
 * Maps simulation events and state transitions to [SoundCue]s. Stateful across
 * [onState] calls (state-change detection) and [onEvent] calls (impact
 * throttling per ball).
 *
 * @param localPlayer sounds from other players are scaled down.
 */
class SoundDirector(
    private val localPlayer: PlayerId,
    private val random: Random = Random.Default,
) {
    /**
     * Keeps the previous state between onState calls, so each call reports only what changed since
     * the last one.
     */
    private val changes = StateChangeDetector()

    /** Timestamp of each ball's last impact sound, for [claimImpact]'s gap rule. */
    private val lastImpact = HashMap<PlayerId, Long>()

    /**
     * Returns at most one cue per event; nowNanos is compared against values from earlier calls,
     * so all calls need timestamps from the same clock.
     */
    fun onEvent(event: GameEvent, state: GameState, nowNanos: Long): List<SoundCue> = when (event) {
        is GameEvent.Splash -> {
            val base = cue(Sound.SPLASH, event.player, 0.9, varied = true)
            // Acid splashes reuse the varied cue at 1.6 times its rate, so a rate of 0.97 becomes
            // about 1.55.
            listOf(if (event.acid) base.copy(rate = base.rate * 1.6) else base)
        }
        is GameEvent.MineExploded -> listOf(cue(Sound.EXPLOSION, event.player, 1.0))
        is GameEvent.BlockBroken -> listOf(SoundCue(Sound.CRACK, 0.8))
        is GameEvent.BlockMoved -> if (event.sunk) {
            listOf(SoundCue(Sound.SPLASH, 0.7))
        } else {
            emptyList()
        }
        is GameEvent.Physics -> when (val physics = event.event) {
            is PhysicsEvent.WallHit -> {
                val ball = PlayerId(physics.ball.value)
                // A wall hit for a ball that has no state in this GameState produces no sound.
                val ballPos = state.stateOf(ball)?.ball?.position ?: return emptyList()
                // A non-negative bumperAt result counts as the ball striking a bumper.
                val onBumper = state.hole.bumperAt(ballPos) >= 0
                // Slow plain wall bounces stay silent; bumper knocks sound at
                // any speed.
                if (!onBumper && physics.impactSpeed < MIN_NOTICEABLE_IMPACT) return emptyList()
                // The speed filter runs before the claim, so slow silent hits never use up the
                // ball's impact slot.
                if (!claimImpact(ball, nowNanos)) return emptyList()
                // Bumpers use a fixed 0.9; walls scale up from 0.25, so an impactStrength of 0.5
                // gives 0.25 + 0.375 = 0.625.
                val volume = if (onBumper) 0.9 else 0.25 + 0.75 * impactStrength(physics.impactSpeed)
                listOf(
                    cue(
                        if (onBumper) Sound.BUMPER else Sound.WALL,
                        ball,
                        volume,
                        varied = true,
                    ),
                )
            }
            is PhysicsEvent.Teleported -> {
                listOf(cue(Sound.TELEPORT, PlayerId(physics.ball.value), 0.8))
            }
            is PhysicsEvent.BallHit -> {
                if (physics.impactSpeed < MIN_NOTICEABLE_IMPACT) return emptyList()
                // When the local player's ball is involved, the cue is
                // attributed to them so it plays at full volume.
                val a = PlayerId(physics.ball.value)
                val b = PlayerId(physics.other.value)
                // Both claims run before the check, so the first ball's timestamp can move even
                // when the second ball's claim fails and no cue is produced.
                val claimedA = claimImpact(a, nowNanos)
                val claimedB = claimImpact(b, nowNanos)
                if (!claimedA || !claimedB) return emptyList() // one sound per ball per gap
                val recipient = if (a == localPlayer || b == localPlayer) localPlayer else a
                // With an impactStrength of 0.5 the volume is 0.3 + 0.35 = 0.65, which cue reduces
                // to 0.39 when neither ball is local.
                listOf(cue(Sound.BALL, recipient, 0.3 + 0.7 * impactStrength(physics.impactSpeed), varied = true))
            }
            else -> emptyList()
        }
        else -> emptyList()
    }

    fun onState(state: GameState): List<SoundCue> {
        // holeChanged is read after update because update sets it for this state.
        val changed = changes.update(state)
        // A new hole starts with no impact history.
        if (changes.holeChanged) lastImpact.clear()
        return changed.map { change ->
            when (change) {
                is StateChange.Shot -> cue(Sound.SHOT, change.player, 0.8, varied = true)
                is StateChange.Holed -> cue(Sound.CUP, change.player, 1.0)
                is StateChange.HoleFinished -> {
                    val own = state.stateOf(localPlayer)
                    // With par 3, holing in 3 strokes gives HOLE_GOOD and 4 strokes gives HOLE_OK;
                    // a missing local state or a ball outside the cup also gives HOLE_OK.
                    val good = own != null && own.ball.inHole && own.strokes <= state.hole.par
                    SoundCue(if (good) Sound.HOLE_GOOD else Sound.HOLE_OK, 0.8)
                }
            }
        }
    }

    /** Records [player]'s impact at [nowNanos] and returns whether it is the
     *  one to sound: false when that player already sounded an impact within
     *  [MIN_IMPACT_GAP_NANOS]. The timestamp moves only on a successful claim. */
    private fun claimImpact(player: PlayerId, nowNanos: Long): Boolean {
        val last = lastImpact[player]
        // With a last impact at 0, a hit at 50 ms fails (50,000,000 < 60,000,000), and a hit at 70
        // ms succeeds and becomes the new reference.
        if (last != null && nowNanos - last < MIN_IMPACT_GAP_NANOS) return false
        lastImpact[player] = nowNanos
        return true
    }

    private fun cue(sound: Sound, player: PlayerId, volume: Double, varied: Boolean = false): SoundCue {
        // A volume of 0.9 stays 0.9 for the local player and becomes 0.54 for anyone else, then is
        // clamped to 0..1.
        val scaledVolume = if (player == localPlayer) volume else volume * OTHERS_VOLUME
        // A varied rate falls between 0.94 and 1.06; sounds that are not varied always play at
        // 1.0.
        val rate = if (varied) 1.0 + random.nextDouble(-PITCH_VARIATION, PITCH_VARIATION) else 1.0
        return SoundCue(sound, scaledVolume.coerceIn(0.0, 1.0), rate)
    }

    private companion object {
        const val OTHERS_VOLUME = 0.6
        const val PITCH_VARIATION = 0.06

        /** Minimum spacing between two impact sounds on the same ball. */
        const val MIN_IMPACT_GAP_NANOS = 60_000_000L // 60 ms
    }
}
