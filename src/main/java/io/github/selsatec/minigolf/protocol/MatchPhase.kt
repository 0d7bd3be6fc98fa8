/*
 * Match phase as carried on the wire.
 */
package io.github.selsatec.minigolf.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MatchPhase {
    /**
     * Encoded by these serial names, so renaming the Kotlin constants keeps the format.
     */
    @SerialName("playing") PLAYING,
    @SerialName("holeComplete") HOLE_COMPLETE,
    @SerialName("courseComplete") COURSE_COMPLETE,
}
