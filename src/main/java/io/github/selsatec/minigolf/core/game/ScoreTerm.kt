/*
 * Maps a hole's stroke count and par to a score term using the difference strokes minus par.
 */
package io.github.selsatec.minigolf.core.game

/** Traditional terms for a hole's score relative to par. */
enum class ScoreTerm {
    HOLE_IN_ONE,
    ALBATROSS,
    EAGLE,
    BIRDIE,
    PAR,
    BOGEY,
    DOUBLE_BOGEY,
    TRIPLE_BOGEY,
    WORSE;

    companion object {
        fun of(strokes: Int, par: Int): ScoreTerm {
            // Zero or negative strokes throw IllegalArgumentException before any mapping.
            require(strokes >= 1) { "strokes must be at least 1, was $strokes" }
            // Checked first, so one stroke on par 4 (difference -3) is HOLE_IN_ONE, not ALBATROSS.
            if (strokes == 1) return HOLE_IN_ONE
            return when (strokes - par) {
                in Int.MIN_VALUE..-3 -> ALBATROSS
                -2 -> EAGLE
                -1 -> BIRDIE
                0 -> PAR
                1 -> BOGEY
                2 -> DOUBLE_BOGEY
                3 -> TRIPLE_BOGEY
                else -> WORSE
            }
        }
    }
}
