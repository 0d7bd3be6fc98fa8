/*
 * Tests LobbyClient against FakeTransport, driven by runTest's scheduler. Each test connects
 * through the fake, feeds server messages or ends the link, and checks the client's state, its
 * errors flow, its match and snapshot flows, and what it sent. FakeTransport runs the scheduler's
 * due work around every feed, so an assertion right after a receive already sees the client's
 * reaction. A command the client sends is scheduled work, so tests run the scheduler before
 * reading the sent list.
 */
package io.github.selsatec.minigolf.android.net

import io.github.selsatec.minigolf.protocol.ClientMessage
import io.github.selsatec.minigolf.protocol.ErrorCode
import io.github.selsatec.minigolf.protocol.GameSnapshot
import io.github.selsatec.minigolf.protocol.MatchPhase
import io.github.selsatec.minigolf.protocol.PROTOCOL_VERSION
import io.github.selsatec.minigolf.protocol.PlayerInfo
import io.github.selsatec.minigolf.protocol.RoomInfo
import io.github.selsatec.minigolf.protocol.RoomPhase
import io.github.selsatec.minigolf.protocol.ServerMessage
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test

@OptIn(ExperimentalCoroutinesApi::class)
class LobbyClientTest {
    /**
     * The Connected state expected once the fake welcomes id 7 as Ann. Its room starts null, and
     * later checks copy the room in.
     */
    private val ann = LobbyState.Connected(7, "Ann", room = null)
    /**
     * A lobby room hosted by Ann (id 7) with her as its only player, used to check that
     * RoomUpdated lands on the Connected state.
     */
    private val room = RoomInfo("ABCD", "test", hostId = 7, players = listOf(PlayerInfo(7, "Ann")), maxPlayers = 4, phase = RoomPhase.LOBBY)

    /** Connects [client] through [server], which answers with [reply]; the state connect returned. */
    private suspend fun TestScope.connect(client: LobbyClient, server: FakeTransport, reply: ServerMessage = ServerMessage.Welcome(7, "Ann")): LobbyState {
        // connect suspends until the reply, so it runs in async. receive first runs the scheduler,
        // which starts this coroutine and opens the fake's channel; without that, receiveText
        // would fail with "not connected".
        val result = async { client.connect(URL, "Ann") }
        server.receive(reply)
        return result.await()
    }

    @Test
    fun `hello opens the session, welcome connects, and room messages, errors and garbage are handled in place`() = runTest {
        val server = FakeTransport(testScheduler)
        // The client works in backgroundScope, which runTest cancels when the body ends, so no
        // test has to disconnect before finishing.
        val client = LobbyClient(server, backgroundScope)
        val errors = mutableListOf<ErrorCode>()
        // The collector is launched before connecting, so it is already running when the Error
        // message arrives.
        backgroundScope.launch { client.errors.toList(errors) }
        client.createRoom("test") // no link yet: dropped

        assertEquals(ann, connect(client, server))
        assertEquals(listOf(URL), server.urls)
        assertEquals(listOf<ClientMessage>(ClientMessage.Hello(PROTOCOL_VERSION, "Ann")), server.sent)
        server.receive(ServerMessage.RoomUpdated(room))
        assertEquals(ann.copy(room = room), client.state.value)

        // Neither unparsable text nor an unknown type adds an error or changes the state; only the
        // Error that follows lands in errors, as the next asserts check.
        server.receiveText("not json")
        server.receiveText("""{"type":"surprise"}""")
        server.receive(ServerMessage.Error(ErrorCode.ROOM_FULL, "full"))
        assertEquals(listOf(ErrorCode.ROOM_FULL), errors)
        assertEquals("errors after welcome and garbage keep the session", ann.copy(room = room), client.state.value)

        // LeftRoom clears the room but keeps the session connected.
        server.receive(ServerMessage.LeftRoom)
        assertEquals(ann, client.state.value)
        client.joinRoom("WXYZ")
        // joinRoom's send is scheduled work, so the scheduler must run before sent shows it.
        testScheduler.runCurrent()
        assertEquals(ClientMessage.JoinRoom("WXYZ"), server.sent.last())
    }

    @Test
    fun `failures name their reason, and only a socket ending unplanned is a lost connection`() = runTest {
        val server = FakeTransport(testScheduler).apply { reachable = false }
        val client = LobbyClient(server, backgroundScope)
        // With the fake refusing connections, connect returns UNREACHABLE at once, with no reply
        // to feed.
        assertEquals(LobbyState.Failed(LobbyFailure.UNREACHABLE), client.connect(URL, "Ann"))

        server.reachable = true
        // Each error answering the hello maps to a failure: INVALID_NAME stays INVALID_NAME, while
        // NOT_IDENTIFIED becomes PROTOCOL_MISMATCH.
        for ((code, reason) in listOf(ErrorCode.INVALID_NAME to LobbyFailure.INVALID_NAME, ErrorCode.NOT_IDENTIFIED to LobbyFailure.PROTOCOL_MISMATCH)) {
            assertEquals(LobbyState.Failed(reason), connect(client, server, ServerMessage.Error(code, "no")))
            // Runs the client's reaction to the link closing after the failure, to show the named
            // reason is not replaced by a lost connection.
            testScheduler.runCurrent()
            assertEquals("kept once the link is closed", LobbyState.Failed(reason), client.state.value)
        }

        connect(client, server)
        // drop closes the server's side and ends the client's incoming flow without a disconnect
        // call. This case is the one expected to give CONNECTION_LOST.
        server.drop()
        assertEquals(LobbyState.Failed(LobbyFailure.CONNECTION_LOST), client.state.value)

        connect(client, server)
        // A planned disconnect ends in Disconnected, not Failed.
        client.disconnect()
        testScheduler.runCurrent()
        assertEquals(LobbyState.Disconnected, client.state.value)
        // The count is taken first so that a startGame without a link can be shown to add nothing.
        val sent = server.sent.size
        client.startGame()
        testScheduler.runCurrent()
        assertEquals("commands without a link are dropped", sent, server.sent.size)
    }

    @Test
    fun `a started game clears the old snapshot before the match is published`() = runTest {
        val server = FakeTransport(testScheduler)
        val client = LobbyClient(server, backgroundScope)
        connect(client, server)
        // Unconfined: sees each match the moment it is set, with the snapshot of that moment.
        val seen = mutableListOf<Pair<Int, GameSnapshot?>>()
        backgroundScope.launch(UnconfinedTestDispatcher(testScheduler)) {
            client.match.filterNotNull().collect { seen += it.matchId to client.snapshot.value }
        }
        val snapshot = GameSnapshot(1, tick = 40, holeIndex = 0, MatchPhase.PLAYING, players = emptyList(), scorecard = emptyList())
        val players = listOf(PlayerInfo(7, "Ann"))
        // The first match starts before any snapshot exists, so seen records null for it.
        server.receive(ServerMessage.GameStarted(1, "{}", "{}", players))
        server.receive(ServerMessage.Snapshot(snapshot))
        assertEquals(snapshot, client.snapshot.value)
        // A snapshot is present when the second match arrives. The expected 2 to null in seen
        // shows the snapshot was cleared before match changed.
        server.receive(ServerMessage.GameStarted(2, "course", "tuning", players))
        assertEquals(listOf(1 to null, 2 to null), seen)
        assertEquals(MatchInfo(2, "course", "tuning", players), client.match.value)
    }

    private companion object {
        const val URL = "ws://server/ws"
    }
}
