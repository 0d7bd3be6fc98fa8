/*
 * Canonicalizes a raw display name, checking length and control characters only after whitespace
 * is collapsed; callers get a usable name or null.
 */
package io.github.selsatec.minigolf.protocol

/**
 * Validation of player display names.
 *
 * A name must be 1..[MAX_LENGTH] characters. Whitespace is normalized:
 * leading/trailing whitespace is trimmed and runs of whitespace collapsed to a
 * single space. Invalid input is rejected by returning null ([normalize]).
 */
object PlayerNames {
    const val MAX_LENGTH: Int = 20

    /** Returns the normalized name, or null if [raw] is not a valid name. */
    fun normalize(raw: String): String? {
        // Tabs and newlines match \s, so they become spaces here instead of failing the
        // control-character check.
        val collapsed = raw.trim().replace(Regex("\\s+"), " ")
        if (collapsed.isEmpty() || collapsed.length > MAX_LENGTH) return null
        // Reject control characters.
        if (collapsed.any { it.isISOControl() }) return null
        return collapsed
    }
}
