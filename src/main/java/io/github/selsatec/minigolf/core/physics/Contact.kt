package io.github.selsatec.minigolf.core.physics

import io.github.selsatec.minigolf.core.math.Vec2

/**
 * Contact between a ball and a collider, unit [normal] pointing from the collider's surface
 * toward the ball. [penetration] is how deep the ball's surface stands inside.
 */
data class Contact(val normal: Vec2, val penetration: Double)
