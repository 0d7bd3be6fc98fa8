/*
 * Decides which backend servers the player may pick and turns a stored choice into a base URL.
 * Every lookup goes through resolve, so a choice missing from options, such as null or LOCAL when
 * not selectable, becomes OFFICIAL before urlOf picks a URL.
 */
package io.github.selsatec.minigolf.android.settings

import io.github.selsatec.minigolf.android.BuildConfig

/**
 * Builds and resolves the list of backend servers the app may offer.
 *
 * The "local" option is only offered when [selectable]; otherwise it is dropped
 * from [options] and any saved/stale choice resolves to "official".
 */
class ServerCatalog(
    private val officialUrl: String,
    private val localUrl: String,
    /** Whether the "local" server may be chosen. */
    val selectable: Boolean,
) {
    /** The choices offered to the player, in display order. [ServerChoice.LOCAL] only when [selectable]. */
    val options: List<ServerChoice> =
        if (selectable) listOf(ServerChoice.OFFICIAL, ServerChoice.LOCAL) else listOf(ServerChoice.OFFICIAL)

    /** Base URL for [choice], or an empty string if that choice is not configured. */
    fun urlOf(choice: ServerChoice): String = when (resolve(choice)) {
        ServerChoice.OFFICIAL -> officialUrl
        // Reached only when selectable, since resolve maps LOCAL to OFFICIAL otherwise; so a build
        // without server selection returns the official URL, not its empty localUrl.
        ServerChoice.LOCAL -> localUrl
    }

    /** Maps a stored/unknown choice onto an [options] entry, falling back to official. */
    fun resolve(stored: ServerChoice?): ServerChoice = stored?.takeIf(options::contains) ?: ServerChoice.OFFICIAL

    companion object {
        /** The servers of this build, as its BuildConfig names them. */
        fun fromBuildConfig(): ServerCatalog = ServerCatalog(
            officialUrl = BuildConfig.OFFICIAL_SERVER_URL,
            localUrl = BuildConfig.LOCAL_SERVER_URL,
            selectable = BuildConfig.SERVER_SELECTION,
        )
    }
}
