/*
 * Holds the runtime state of one hole: blocks with their remaining hits, exploded mines,
 * ball-block touch pairs, mine fuses and free balls. The companion factory is the intended
 * starting point and turns a Hole's static layout into this state.
 */
package io.github.selsatec.minigolf.core.game

import io.github.selsatec.minigolf.core.course.Hole
import io.github.selsatec.minigolf.core.physics.Ball
import io.github.selsatec.minigolf.core.physics.BallId

/**
 * Runtime state of the hole.
 *
 * Erzeugen via [FieldState.of] aus einem [Hole].
 *
 * [blocks] tragen pro Block Position, verbleibende Hits und Status.
 */
data class FieldState(
    val blocks: List<BlockState> = emptyList(),
    val explodedMines: Set<Int> = emptySet(),
    val touching: Set<BlockTouch> = emptySet(),
    val fuses: Map<Int, MineFuse> = emptyMap(),
    val freeBalls: List<Ball> = emptyList(),
) {
    companion object {
        /**
         * Erzeugt eine frische `FieldState` aus dem Start-Layout eines [Hole].
         * Pro Block wird ein [BlockState] mit vollem Hit-Budget erzeugt.
         * Pro `freeBalls`-Eintrag wird ein [Ball] mit indizierender ID erzeugt.
         */
        fun of(hole: Hole): FieldState {
            // Each block starts STANDING with the full hit count taken from its hole definition.
            val blockStates = hole.blocks.map { block ->
                BlockState(position = block.position, hitsLeft = block.hits)
            }
            // Example: three free balls get IDs 1000, 1001 and 1002, following the hole's list
            // order.
            val runtimeBalls = hole.freeBalls.mapIndexed { index, position ->
                // Freie Bälle bekommen IDs ab 1000.
                Ball(
                    id = BallId(1000 + index),
                    position = position,
                )
            }
            // Exploded mines, touches and fuses keep their empty defaults, so every hole starts
            // with none.
            return FieldState(blocks = blockStates, freeBalls = runtimeBalls)
        }
    }
}
