/*
 * Wraps a player's integer id and reuses the same number as that player's ball simulator id.
 */
package io.github.selsatec.minigolf.core.game

import io.github.selsatec.minigolf.core.physics.BallId

@JvmInline
value class PlayerId(val value: Int) {
    /** The simulator id of this player's ball. */
    val ballId: BallId get() = BallId(value)
}
