package io.github.selsatec.minigolf.android.net

/** Why the lobby connection failed. */
enum class LobbyFailure { UNREACHABLE, CONNECTION_LOST, PROTOCOL_MISMATCH, INVALID_NAME }
