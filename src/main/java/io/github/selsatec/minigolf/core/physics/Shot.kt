/*
 * Holds one shot's aim, power and spin, validated at construction so physics code can rely on
 * them.
 */
package io.github.selsatec.minigolf.core.physics

import io.github.selsatec.minigolf.core.math.Vec2

/**
 * Composite shot input.
 *
 * @property direction shot direction; must not be zero.
 * @property power normalized power in `0..1`.
 * @property english side/top spin; must lie within the unit circle.
 */
public data class Shot(
    val direction: Vec2,
    val power: Double,
    val english: Vec2 = Vec2.ZERO,
) {
    init {
        require(direction != Vec2.ZERO) { "shot direction must not be zero" }
        require(power in 0.0..1.0) { "power must be within 0..1, was $power" }
        // The 1e-9 slack admits spin whose length rounds to just above 1, and a NaN power has
        // already failed the range check above.
        require(english.x.isFinite() && english.y.isFinite() && english.length <= 1.0 + 1e-9) {
            "english must lie within the unit circle, was $english"
        }
    }
}
