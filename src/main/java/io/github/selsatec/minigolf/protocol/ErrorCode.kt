/*
 * Lists the error kinds the protocol can report, each serialized under its camelCase name rather
 * than its Kotlin constant name.
 */
package io.github.selsatec.minigolf.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ErrorCode {
    /**
     * Only the SerialName string is encoded, so renaming a constant leaves the wire format
     * unchanged, while editing a SerialName changes the encoded value.
     */
    @SerialName("protocolMismatch") PROTOCOL_MISMATCH,
    @SerialName("invalidName") INVALID_NAME,
    @SerialName("notIdentified") NOT_IDENTIFIED,
    @SerialName("alreadyIdentified") ALREADY_IDENTIFIED,
    @SerialName("badMessage") BAD_MESSAGE,
    @SerialName("unknownCourse") UNKNOWN_COURSE,
    @SerialName("roomNotFound") ROOM_NOT_FOUND,
    @SerialName("roomFull") ROOM_FULL,
    @SerialName("gameInProgress") GAME_IN_PROGRESS,
    @SerialName("alreadyInRoom") ALREADY_IN_ROOM,
    @SerialName("notInRoom") NOT_IN_ROOM,
    @SerialName("notHost") NOT_HOST,
    @SerialName("notPlaying") NOT_PLAYING,
    @SerialName("startFailed") START_FAILED,
    @SerialName("serverError") SERVER_ERROR,
}
