/*
 * Abstracts a server connection as an incoming text flow plus suspending send and close.
 */
package io.github.selsatec.minigolf.android.net

import kotlinx.coroutines.flow.Flow

/** An open text-message connection to the server. */
interface ServerLink {
    val incoming: Flow<String>
    suspend fun send(text: String)
    suspend fun close()
}
