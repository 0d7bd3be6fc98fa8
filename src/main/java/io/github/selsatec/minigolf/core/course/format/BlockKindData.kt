/*
 * Serializable mirror of BlockKind, written with lowercase names and converted both ways by
 * matching constant names.
 */
package io.github.selsatec.minigolf.core.course.format

import io.github.selsatec.minigolf.core.course.BlockKind
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class BlockKindData {
    @SerialName("breakable") BREAKABLE,
    @SerialName("movable") MOVABLE;

    /**
     * valueOf throws IllegalArgumentException when a name has no counterpart, so both enums must
     * keep identical constant names.
     */
    fun toKind(): BlockKind = BlockKind.valueOf(name)

    companion object {
        fun of(kind: BlockKind): BlockKindData = BlockKindData.valueOf(kind.name)
    }
}
