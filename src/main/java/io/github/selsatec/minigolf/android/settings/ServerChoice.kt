/*
 * Names the backends and maps each to the id string it is saved under.
 */
package io.github.selsatec.minigolf.android.settings

/** Which backend the player connects to. */
enum class ServerChoice(val id: String) {
    /** The official server. The default. */
    OFFICIAL("official"),

    /** A local server. Only offered when the catalog is selectable. */
    LOCAL("local");

    /**
     * Matching is exact and case-sensitive, and a null or unrecognised id returns null.
     */
    companion object {
        /** The choice matching a stored [id], or null if unknown. */
        fun fromId(id: String?): ServerChoice? = entries.firstOrNull { it.id == id }
    }
}
