/*
 * Declares the protocol version as a compile-time constant, and the wire format: each message is
 * one JSON text whose "type" field carries the SerialName of its variant.
 */
package io.github.selsatec.minigolf.protocol

import kotlinx.serialization.json.Json

const val PROTOCOL_VERSION = 8

/** The JSON both sides of the protocol read and write. */
val ProtocolJson: Json = Json { ignoreUnknownKeys = true }

fun encode(message: ClientMessage): String = ProtocolJson.encodeToString(ClientMessage.serializer(), message)

/** Throws SerializationException or IllegalArgumentException for a text that is no server message. */
fun decodeServerMessage(text: String): ServerMessage =
    ProtocolJson.decodeFromString(ServerMessage.serializer(), text)
