/*
 * Holds the settings for one run and rejects invalid values at construction, so every GameRules
 * instance in use already satisfies these bounds.
 */
package io.github.selsatec.minigolf.core.game

import io.github.selsatec.minigolf.core.physics.SideSpinMode

/**
 * Tunable rules for one run of the game.
 */
data class GameRules(
    val maxStrokesPerHole: Int = 10,
    /** Strokes added when a ball goes out of bounds. */
    val outOfBoundsPenalty: Int = 1,
    /** Allowance beyond the bounds before a ball counts as out of bounds. */
    val outOfBoundsMargin: Double = 50.0,
    /** Side spin handling. Defaults to [SideSpinMode.FULL]. */
    val sideSpin: SideSpinMode = SideSpinMode.FULL,
) {
    /**
     * Each require throws IllegalArgumentException with its message, so copy(maxStrokesPerHole =
     * 0) fails just as the constructor would.
     */
    init {
        require(maxStrokesPerHole >= 1) { "maxStrokesPerHole must be at least 1" }
        require(outOfBoundsPenalty >= 0) { "outOfBoundsPenalty must be non-negative" }
        require(outOfBoundsMargin >= 0.0) { "outOfBoundsMargin must be non-negative" }
    }
}
