/*
 * Serializable direction enum written as lowercase names and converted to and from Direction by
 * matching constant name.
 */
package io.github.selsatec.minigolf.core.course.format

import io.github.selsatec.minigolf.core.course.Direction
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public enum class DirectionData {
    @SerialName("up") UP,
    @SerialName("down") DOWN,
    @SerialName("left") LEFT,
    @SerialName("right") RIGHT;

    /**
     * valueOf throws IllegalArgumentException if the other enum has no constant with the same
     * name, here and in of.
     */
    public fun toDirection(): Direction = Direction.valueOf(this.name)
    public companion object {
        public fun of(direction: Direction): DirectionData = DirectionData.valueOf(direction.name)
    }
}
