/*
 * Tracks whether play continues, a hole ended, or the course ended.
 */
package io.github.selsatec.minigolf.core.game

enum class GamePhase {
    PLAYING,
    HOLE_COMPLETE,
    COURSE_COMPLETE,
}
