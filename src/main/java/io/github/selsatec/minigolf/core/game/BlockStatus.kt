/*
 * Enumerates a block's runtime states: standing, broken or sunk.
 */
package io.github.selsatec.minigolf.core.game

enum class BlockStatus { STANDING, BROKEN, SUNK }
