package io.github.selsatec.minigolf.android.ui.game.render

import io.github.selsatec.minigolf.android.game.effects.EffectFrame
import io.github.selsatec.minigolf.android.game.effects.Roll
import io.github.selsatec.minigolf.core.math.Vec2

/**
 * One ball to draw this frame.
 *
 * [isLocal] marks the local player's ball; colours come from [GamePalette.ball] given
 * [isLocal] and the seat [colorIndex].
 */
data class BallSprite(
    val position: Vec2,
    val radius: Double,
    val isLocal: Boolean,
    val colorIndex: Int,
    /** Roll state for the ball, or null when none is known. */
    val roll: Roll? = null,
    val squash: EffectFrame.Squashed? = null,
    /** Draw scale (1.0 = normal). */
    val scale: Double = 1.0,
)
