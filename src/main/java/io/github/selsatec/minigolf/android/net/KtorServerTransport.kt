/*
 * Opens server links as WebSocket connections through Ktor's client on OkHttp. A link carries
 * text frames only; its incoming flow ends when the socket closes.
 */
package io.github.selsatec.minigolf.android.net

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocketSession
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map

/** [ServerTransport] over Ktor's WebSocket client. */
class KtorServerTransport(
    private val client: HttpClient = HttpClient(OkHttp) { install(WebSockets) },
) : ServerTransport {
    override suspend fun connect(url: String): ServerLink {
        val session = client.webSocketSession(url)
        return object : ServerLink {
            override val incoming: Flow<String> =
                session.incoming.consumeAsFlow().filterIsInstance<Frame.Text>().map { it.readText() }

            override suspend fun send(text: String) = session.send(Frame.Text(text))

            override suspend fun close() = session.close()
        }
    }
}
