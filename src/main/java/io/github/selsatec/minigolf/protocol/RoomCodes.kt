/*
 * Turns typed room codes into one canonical form so differently typed codes compare equal;
 * whitespace removal and uppercasing happen before any check.
 */
package io.github.selsatec.minigolf.protocol

/**
 * Room code validation.
 *
 * Codes use an alphabet without I/L/O/0/1.
 */
object RoomCodes {
    /** Characters allowed in a room code (23 letters + 8 digits). */
    const val ALPHABET: String = "ABCDEFGHJKMNPQRSTUVWXYZ23456789"

    /** Length of every room code. */
    const val LENGTH: Int = 4

    /**
     * Validates and canonicalizes a room code: removes all whitespace,
     * uppercases, and checks length + alphabet. Returns the canonical code,
     * or null if invalid.
     */
    fun normalize(raw: String): String? {
        // Inner spaces are dropped too, so " ab c d " becomes "ABCD".
        val code = raw.filterNot { it.isWhitespace() }.uppercase()
        if (code.length != LENGTH) return null
        return if (code.all { it in ALPHABET }) code else null
    }

}
