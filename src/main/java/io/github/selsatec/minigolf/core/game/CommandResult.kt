/*
 * A command yields either a new game state plus events, or a rejection reason.
 */
package io.github.selsatec.minigolf.core.game

sealed interface CommandResult {
    data class Accepted(val state: GameState, val events: List<GameEvent>) : CommandResult
    data class Rejected(val reason: RejectionReason) : CommandResult
}
