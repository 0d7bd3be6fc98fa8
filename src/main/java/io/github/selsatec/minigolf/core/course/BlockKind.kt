/*
 * Two block behaviours; Block derives each one's restitution from it.
 */
package io.github.selsatec.minigolf.core.course

/** Whether a block is breakable or movable. */
enum class BlockKind {
    BREAKABLE,
    MOVABLE,
}
