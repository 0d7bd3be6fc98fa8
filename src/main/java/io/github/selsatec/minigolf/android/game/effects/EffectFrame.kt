package io.github.selsatec.minigolf.android.game.effects

import io.github.selsatec.minigolf.core.game.PlayerId
import io.github.selsatec.minigolf.core.math.Vec2

/**
 * The active effects at one moment, as a plain snapshot for the drawing layer.
 * Each timed entry is paired with its own progress value.
 */
data class EffectFrame(
    val rings: List<Pair<Effect.Ring, Double>> = emptyList(),
    val sandPuffs: List<Pair<Effect.SandPuff, Double>> = emptyList(),
    val splashes: List<Pair<Effect.Splash, Double>> = emptyList(),
    /** Balls on their way into the cup. */
    val sinking: List<SinkingBall> = emptyList(),
    /** Glow amount per bumper index. */
    val bumperGlow: Map<Int, Double> = emptyMap(),
    /** Squash state per player's ball. */
    val squash: Map<PlayerId, Squashed> = emptyMap(),
    /** Extra rotation of the flag, 0.0 by default. */
    val flagAngle: Double = 0.0,
) {
    /** A ball sinking into the cup; [colorIndex] selects its palette colour, [isLocal] marks the local player's ball. */
    data class SinkingBall(
        val position: Vec2,
        val scale: Double,
        val colorIndex: Int,
        val isLocal: Boolean,
    )

    /** A ball's squash: stretched by [along] in [direction] and by [across] perpendicular to it. */
    data class Squashed(
        val direction: Vec2,
        val along: Double,
        val across: Double,
    )
}
