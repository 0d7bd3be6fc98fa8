/*
 * Lowercase serial names for wall kinds, mapped to and from the core WallType.
 */
package io.github.selsatec.minigolf.core.course.format

import io.github.selsatec.minigolf.core.course.WallType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class WallTypeData {
    @SerialName("normal") NORMAL,
    @SerialName("sticky") STICKY,
    @SerialName("bouncy") BOUNCY,
    @SerialName("oneWay") ONE_WAY;

    /**
     * Both directions match constants by name, so WallType needs these exact names or valueOf
     * throws IllegalArgumentException.
     */
    fun toType(): WallType = WallType.valueOf(name)
    companion object {
        fun of(type: WallType): WallTypeData = WallTypeData.valueOf(type.name)
    }
}
