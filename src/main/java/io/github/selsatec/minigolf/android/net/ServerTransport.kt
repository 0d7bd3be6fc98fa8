package io.github.selsatec.minigolf.android.net

/** Opens links to the server. */
interface ServerTransport {
    /** Connect to [url]. */
    suspend fun connect(url: String): ServerLink
}
