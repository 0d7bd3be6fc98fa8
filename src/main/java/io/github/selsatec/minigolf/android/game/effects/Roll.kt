package io.github.selsatec.minigolf.android.game.effects

import io.github.selsatec.minigolf.core.math.Vec2

/** Roll state of a ball: phase, direction and speed. */
data class Roll(
    val phase: Double,
    val direction: Vec2,
    val speed: Double,
)
