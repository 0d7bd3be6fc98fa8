/*
 * Defines the closed set of immutable events the game core reports, each carrying the player,
 * index, position or stroke counts involved. Being sealed, a when over GameEvent can be exhaustive
 * without an else branch.
 */
package io.github.selsatec.minigolf.core.game

import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.PhysicsEvent

sealed interface GameEvent {
    /**
     * Wraps a physics-layer event so it travels in the same stream as game events.
     */
    data class Physics(val event: PhysicsEvent) : GameEvent

    data class BlockMoved(
        val index: Int,
        val from: Vec2,
        val to: Vec2,
        val sunk: Boolean,
    ) : GameEvent

    data class BlockBroken(
        val index: Int,
        val position: Vec2,
    ) : GameEvent

    /** A player's ball splashed; [acid] tells whether it was acid. */
    data class Splash(
        val player: PlayerId,
        val position: Vec2,
        val penaltyStrokes: Int,
        val acid: Boolean = false,
    ) : GameEvent

    data class StrokeTaken(val player: PlayerId, val strokes: Int) : GameEvent

    /**
     * Carries par beside strokes so a consumer can score the hole from this event alone.
     */
    data class Holed(val player: PlayerId, val strokes: Int, val par: Int) : GameEvent

    data class HoleStarted(val holeIndex: Int) : GameEvent

    data class HoleCompleted(val holeIndex: Int) : GameEvent

    /**
     * Has no payload, so one shared instance serves every emission.
     */
    data object CourseCompleted : GameEvent

    /** Stroke cap reached. */
    data class MaxStrokesReached(val player: PlayerId, val strokes: Int) : GameEvent

    data class PlayerRemoved(val player: PlayerId) : GameEvent

    /** A mine exploded under a player's ball. */
    data class MineExploded(val player: PlayerId, val index: Int, val position: Vec2) : GameEvent

    /** Player's ball went out of bounds. */
    data class OutOfBounds(val player: PlayerId, val penaltyStrokes: Int) : GameEvent
}
