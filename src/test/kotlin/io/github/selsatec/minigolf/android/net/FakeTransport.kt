package io.github.selsatec.minigolf.android.net

import io.github.selsatec.minigolf.protocol.ClientMessage
import io.github.selsatec.minigolf.protocol.ProtocolJson
import io.github.selsatec.minigolf.protocol.ServerMessage
import java.io.IOException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.test.TestCoroutineScheduler

/**
 * A server in memory: each connect opens a fresh link (or throws while [reachable] is false); the
 * test feeds the newest link with wire texts and reads back what the client sent, decoded. Every
 * feed runs the [scheduler]'s due work before and after, so the client has reacted when it returns.
 */
class FakeTransport(private val scheduler: TestCoroutineScheduler) : ServerTransport {
    var reachable = true
    val urls = mutableListOf<String>()
    val sent = mutableListOf<ClientMessage>()
    private var incoming: Channel<String>? = null

    override suspend fun connect(url: String): ServerLink {
        urls += url
        if (!reachable) throw IOException("connection refused")
        val channel = Channel<String>(Channel.UNLIMITED).also { incoming = it }
        return object : ServerLink {
            override val incoming = channel.consumeAsFlow()
            override suspend fun send(text: String) {
                sent += ProtocolJson.decodeFromString(ClientMessage.serializer(), text)
            }
            override suspend fun close() {
                channel.close()
            }
        }
    }

    fun receive(message: ServerMessage) = receiveText(ProtocolJson.encodeToString(ServerMessage.serializer(), message))

    fun receiveText(text: String) = feed { checkNotNull(incoming) { "not connected" }.trySend(text) }

    /** The server ends the socket. */
    fun drop() = feed { incoming?.close() }

    private fun feed(action: () -> Unit) {
        scheduler.runCurrent()
        action()
        scheduler.runCurrent()
    }
}
