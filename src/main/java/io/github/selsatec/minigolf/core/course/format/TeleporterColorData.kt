/*
 * Converts between the lowercase color names in course files and TeleporterColor. Both directions
 * pair constants by their Kotlin name.
 */
package io.github.selsatec.minigolf.core.course.format

import io.github.selsatec.minigolf.core.physics.TeleporterColor
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A teleporter's color as stored in a course file; maps to a [TeleporterColor] by name. */
@Serializable
enum class TeleporterColorData {
    @SerialName("blue") BLUE,
    @SerialName("red") RED,
    @SerialName("yellow") YELLOW,
    @SerialName("green") GREEN;

    /**
     * Matching uses the constant name, not the serial name, so renaming a constant in either enum
     * breaks this mapping.
     */
    fun toColor(): TeleporterColor = TeleporterColor.valueOf(name)

    companion object {
        fun of(color: TeleporterColor): TeleporterColorData = valueOf(color.name)
    }
}
