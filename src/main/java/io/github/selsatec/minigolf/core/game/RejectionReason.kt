/*
 * Each value names one failed check: player, phase, finished or moving ball.
 */
package io.github.selsatec.minigolf.core.game

/** Why a shot was rejected. */
enum class RejectionReason {
    UNKNOWN_PLAYER,
    WRONG_PHASE,
    PLAYER_FINISHED,
    BALL_MOVING,
}
