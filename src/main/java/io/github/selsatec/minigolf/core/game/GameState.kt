/*
 * Holds one immutable round snapshot; the current hole, the last-hole check and the per-player
 * lookup are all derived from holeIndex and playerStates.
 */
package io.github.selsatec.minigolf.core.game

import io.github.selsatec.minigolf.core.course.Course
import io.github.selsatec.minigolf.core.course.Hole

/**
 * Complete, read-only snapshot of a round.
 */
data class GameState(
    val course: Course,
    val players: List<Player>,
    val holeIndex: Int,
    val phase: GamePhase,
    val playerStates: List<PlayerHoleState>,
    val scorecard: Scorecard,
    /** Simulation step counter. */
    val tick: Long = 0L,
    /** State of the course's moving parts. */
    val field: FieldState = FieldState(),
) {
    /**
     * Throws IndexOutOfBoundsException when holeIndex is outside course.holes.
     */
    val hole: Hole get() = course.holes[holeIndex]

    val isLastHole: Boolean get() = holeIndex == course.holes.lastIndex

    /**
     * Null when the player has no entry; with duplicates, the first one wins.
     */
    fun stateOf(player: PlayerId): PlayerHoleState? = playerStates.firstOrNull { it.player == player }
}
