/*
 * Drives MultiplayerViewModel against a FakeTransport on a test scheduler, with settings kept in
 * memory. The fake records the URLs it connected to and the client messages it sent, and receive
 * injects server messages as if they came from the server. The tests cover name and code checks
 * before connecting, server choice and when it disconnects, error messages until dismissed, and
 * when a started match is shown or dropped. One transport is shared by every model in a test, so
 * its URL and message lists build up across models.
 */
package io.github.selsatec.minigolf.android.ui.multiplayer

import io.github.selsatec.minigolf.android.game.content.CourseSummary
import io.github.selsatec.minigolf.android.net.FakeTransport
import io.github.selsatec.minigolf.android.net.LobbyClient
import io.github.selsatec.minigolf.android.net.LobbyFailure
import io.github.selsatec.minigolf.android.net.LobbyState
import io.github.selsatec.minigolf.android.settings.ServerCatalog
import io.github.selsatec.minigolf.android.settings.ServerChoice
import io.github.selsatec.minigolf.android.settings.SettingsStore
import io.github.selsatec.minigolf.core.COURSE
import io.github.selsatec.minigolf.core.course.format.CourseCodec
import io.github.selsatec.minigolf.core.physics.SideSpinMode
import io.github.selsatec.minigolf.core.tuning.Tuning
import io.github.selsatec.minigolf.core.tuning.TuningCodec
import io.github.selsatec.minigolf.protocol.ClientMessage
import io.github.selsatec.minigolf.protocol.ErrorCode
import io.github.selsatec.minigolf.protocol.PROTOCOL_VERSION
import io.github.selsatec.minigolf.protocol.PlayerInfo
import io.github.selsatec.minigolf.protocol.RoomInfo
import io.github.selsatec.minigolf.protocol.RoomPhase
import io.github.selsatec.minigolf.protocol.ServerMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.TestCoroutineScheduler
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

@OptIn(ExperimentalCoroutinesApi::class)
class MultiplayerViewModelTest {
    /**
     * Keeps the settings in fields so tests can read the saved name and server choice.
     */
    private class MemorySettings(override var playerName: String = "", override var server: ServerChoice? = null) : SettingsStore {
        override var soundEnabled = true; override var sideSpin = SideSpinMode.FULL; override var shotPreview = true
        override var englishPadOnRight = false; override var shotCameraOverview = true
    }

    private val scheduler = TestCoroutineScheduler()
    private val server = FakeTransport(scheduler)
    private val settings = MemorySettings()
    /**
     * A catalog that offers both URLs and lets the user choose between them.
     */
    private val both = ServerCatalog(OFFICIAL, LOCAL, selectable = true)
    /**
     * A lobby-phase room hosted by id 7, the id that inRoom's Welcome gives Ann.
     */
    private val room = RoomInfo("ABCD", "test", hostId = 7, players = listOf(PlayerInfo(7, "Ann")), maxPlayers = 4, phase = RoomPhase.LOBBY)
    /**
     * Builds the match-start message; passing a course string that does not decode as a course
     * makes the match unreadable.
     */
    private fun started(id: Int, course: String = CourseCodec.encode(COURSE)) =
        ServerMessage.GameStarted(id, course, TuningCodec.encode(Tuning.DEFAULT), room.players)

    /**
     * Each model builds its LobbyClient over the shared fake transport, passing the factory's
     * argument through.
     */
    private fun model(servers: ServerCatalog = both, code: String? = null) =
        MultiplayerViewModel({ LobbyClient(server, it) }, settings, servers, listOf(CourseSummary.of(COURSE)), code)

    /** A model connected as Ann (id 7) after creating [room]. */
    private fun inRoom() = model().apply {
        onNameChange("Ann")
        createRoom()
        server.receive(ServerMessage.Welcome(7, "Ann"))
        server.receive(ServerMessage.RoomUpdated(room))
    }

    @Before fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher(scheduler))

    @After fun tearDown() = Dispatchers.resetMain()

    @Test
    fun `create and join need a valid name and code, connect to the chosen server first, and save the name`() {
        val vm = model()
        // The code is upper-cased and capped: "abcd2345" is stored as "ABCD23".
        vm.onCodeChange("abcd2345")
        assertEquals("ABCD23", vm.uiState.value.code)
        // Ignored, because no name has been entered yet.
        vm.createRoom()
        vm.onNameChange("  Ann  ")
        // The trimmed name allows create, but join stays disabled with this code.
        assertTrue(vm.uiState.value.canCreate && !vm.uiState.value.canJoin)
        vm.joinRoom()
        assertEquals("nothing without a valid name and code", emptyList<String>(), server.urls)

        // A server choice is written to settings at once.
        vm.onServerChange(ServerChoice.LOCAL)
        assertEquals(ServerChoice.LOCAL, settings.server)
        vm.createRoom()
        // createRoom connects to the chosen URL and sends Hello first; the button stays disabled
        // until the connection settles.
        assertFalse("busy while connecting", vm.uiState.value.canCreate)
        assertEquals(listOf(LOCAL), server.urls)
        assertEquals(listOf<ClientMessage>(ClientMessage.Hello(PROTOCOL_VERSION, "Ann")), server.sent)
        // CreateRoom is sent only after the Welcome arrives, and the trimmed name is saved at that
        // point.
        server.receive(ServerMessage.Welcome(7, "Ann"))
        assertEquals(ClientMessage.CreateRoom("test"), server.sent.last())
        assertEquals("Ann", settings.playerName)

        // An invite joins at once; a stored choice the catalog does not offer resolves to official.
        settings.server = ServerChoice.LOCAL
        // Given an invite code, the model joins at once, and a catalog that does not allow
        // choosing overrides the stored LOCAL choice.
        val invited = model(ServerCatalog(OFFICIAL, LOCAL, selectable = false), code = "QRST")
        assertEquals(ServerChoice.OFFICIAL, invited.uiState.value.server)
        server.receive(ServerMessage.Welcome(8, "Ann"))
        // The fake's URL list still holds LOCAL from the first model.
        assertEquals(listOf(LOCAL, OFFICIAL), server.urls)
        assertEquals(ClientMessage.JoinRoom("QRST"), server.sent.last())
    }

    @Test
    fun `failures and rejections become messages until dismissed, and a new server disconnects only outside a room`() {
        val vm = inRoom()
        // A server error is kept as a Rejected message until dismissMessage clears it.
        server.receive(ServerMessage.Error(ErrorCode.NOT_HOST, "no"))
        assertEquals(UiMessage.Rejected(ErrorCode.NOT_HOST), vm.uiState.value.message)
        vm.dismissMessage()
        assertNull(vm.uiState.value.message)

        // Inside a room, changing server only saves the choice and keeps the room and connection.
        vm.onServerChange(ServerChoice.LOCAL)
        assertEquals(ServerChoice.LOCAL, settings.server)
        assertEquals(room, vm.uiState.value.room)
        // After LeftRoom the model is outside any room, so a server change disconnects.
        server.receive(ServerMessage.LeftRoom)
        vm.onServerChange(ServerChoice.OFFICIAL)
        assertEquals(LobbyState.Disconnected, vm.uiState.value.lobby)

        // With the fake unreachable, createRoom ends in an UNREACHABLE failure message.
        server.reachable = false
        vm.createRoom()
        assertEquals(UiMessage.Failure(LobbyFailure.UNREACHABLE), vm.uiState.value.message)
    }

    @Test
    fun `a match shows while its room is open and not backed out of or left, an unreadable one leaves, and only the host starts`() {
        val vm = inRoom()
        server.receive(started(1))
        assertEquals(1, vm.uiState.value.match?.matchId)
        // backToLobby hides the match while the room stays open, and a later GameStarted shows the
        // new match.
        vm.backToLobby()
        assertNull(vm.uiState.value.match)
        server.receive(started(2))
        assertEquals(2, vm.uiState.value.match?.matchId)

        // The course "{}" does not decode, so the model reports UnreadableMatch and leaves the
        // room.
        server.receive(started(3, course = "{}"))
        assertEquals(UiMessage.UnreadableMatch, vm.uiState.value.message)
        assertEquals(ClientMessage.LeaveRoom, server.sent.last())
        server.receive(ServerMessage.LeftRoom)
        assertNull(vm.uiState.value.match)

        // With host 8 Ann is not the host, so startGame sends nothing and the last message is
        // still LeaveRoom.
        server.receive(ServerMessage.RoomUpdated(room.copy(hostId = 8)))
        vm.startGame()
        assertEquals(ClientMessage.LeaveRoom, server.sent.last())
        server.receive(ServerMessage.RoomUpdated(room))
        vm.startGame()
        assertEquals(ClientMessage.StartGame, server.sent.last())

        // Leaving from the game leaves the room; the next room opens without the old match.
        server.receive(started(4))
        vm.leaveRoom()
        server.receive(ServerMessage.LeftRoom)
        server.receive(ServerMessage.RoomUpdated(room))
        assertNull(vm.uiState.value.match)
    }

    private companion object {
        /**
         * Fake server URLs; they serve only as labels for which server was chosen.
         */
        const val OFFICIAL = "wss://official/ws"
        const val LOCAL = "ws://local/ws"
    }
}
