/*
 * Names the conditions that can end a preview run.
 */
package io.github.selsatec.minigolf.core.game

enum class PreviewEnd {
    REST,
    HOLED,
    WATER,
    OUT_OF_BOUNDS,
    MINE,
    TIMEOUT,
}
