/*
 * Runs MainActivity against a GameServerStub, which is started on the port of the build's local
 * URL before each test and stopped after. Extra players are LobbyClient instances over
 * KtorServerTransport on an IO scope. This traffic is real network I/O, so tests wait in real time
 * with await, which idles the main looper and, once the test owns Compose's clock, also advances
 * that clock. In the match test, each turn is read from Bob's snapshots and chosen by ShotSearch.
 * Ann's turns go in as touch drags and Bob's through his client.
 */
package io.github.selsatec.minigolf.android.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.github.selsatec.minigolf.android.BuildConfig
import io.github.selsatec.minigolf.android.MainActivity
import io.github.selsatec.minigolf.android.net.KtorServerTransport
import io.github.selsatec.minigolf.android.net.LobbyClient
import io.github.selsatec.minigolf.android.net.LobbyState
import io.github.selsatec.minigolf.android.settings.ServerChoice
import io.github.selsatec.minigolf.core.ShotSearch
import io.github.selsatec.minigolf.core.course.BuiltInCourses
import io.github.selsatec.minigolf.core.course.Course
import io.github.selsatec.minigolf.core.game.GameEngine
import io.github.selsatec.minigolf.core.game.GamePhase
import io.github.selsatec.minigolf.core.game.GameState
import io.github.selsatec.minigolf.core.game.Player
import io.github.selsatec.minigolf.core.game.PlayerId
import io.github.selsatec.minigolf.core.game.anyBallMoving
import io.github.selsatec.minigolf.core.tuning.SideSpinData
import io.github.selsatec.minigolf.core.tuning.Tuning
import io.github.selsatec.minigolf.protocol.JoinLinks
import io.github.selsatec.minigolf.protocol.RoomInfo
import io.github.selsatec.minigolf.protocol.toGameState
import io.github.selsatec.minigolf.stub.GameServerStub
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.net.URI
import kotlin.math.pow

/**
 * Online play from MainActivity against the game server stand-in, on the local server this build
 * offers (-Plocal-server), with other players on clients of their own.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
class MultiplayerTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The stub listens on this URL's port, so the app, once set to the local server, connects to
     * the same address.
     */
    private val url = BuildConfig.LOCAL_SERVER_URL
    /**
     * A var because the failure test stops the stub and starts a new one on the same port.
     */
    private var server = GameServerStub()
    /**
     * The SupervisorJob keeps one failed coroutine of a player's client from cancelling the
     * others. The scope is cancelled in stopServer.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val others = mutableListOf<LobbyClient>()

    @Before
    fun startServer() {
        server.start(URI(url).port)
    }

    @After
    fun stopServer() {
        // Disconnects every other player, then cancels their scope, then stops whichever stub is
        // current, including one started inside a test.
        others.forEach { it.disconnect() }
        scope.cancel()
        server.stop()
    }

    /** Another player, connected on a client of its own. */
    private fun other(name: String) = LobbyClient(KtorServerTransport(), scope).also {
        others += it
        // runBlocking returns only after connect does, so the player is connected or failed before
        // the test goes on.
        runBlocking { it.connect(url, name) }
    }

    /**
     * Null both when the client is not connected and when it is connected but outside a room.
     */
    private val LobbyClient.room: RoomInfo? get() = (state.value as? LobbyState.Connected)?.room

    /** Waits in real time for the network, running the main looper and Compose's frames meanwhile. */
    private fun await(what: String, seconds: Int = 15, condition: () -> Boolean) {
        // Deadline in wall-clock milliseconds; with the default 15 s it is now plus 15000.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
            // Delivers pending main-thread work, such as state updates from the app's client, to
            // the UI.
            ShadowLooper.idleMainLooper()
            // While autoAdvance is off, Compose frames only move when advanced here, 20 ms per 20
            // ms sleep, which keeps them close to real time.
            if (!compose.mainClock.autoAdvance) compose.mainClock.advanceTimeBy(20)
        }
    }

    /** A state of Bob's client on which the next stroke can be played, or null once the course is complete. */
    private fun nextStroke(bob: LobbyClient, course: Course, players: List<Player>): GameState? {
        // Assigned inside the await lambda, so the state that met the condition is the one
        // returned.
        var state: GameState? = null
        await("the balls to rest", 60) {
            state = bob.snapshot.value?.toGameState(course, players)
            // Ready when the course is complete, or when play is on and every ball is at rest. A
            // missing snapshot keeps the wait going.
            state?.let { it.phase == GamePhase.COURSE_COMPLETE || it.phase == GamePhase.PLAYING && !it.anyBallMoving } == true
        }
        // Non-null after the wait. A complete course gives null, which ends the play loop.
        return state!!.takeIf { it.phase == GamePhase.PLAYING }
    }

    /**
     * Matches substrings over all nodes, so a partial text such as "Lobby" counts, and no match
     * gives false instead of an error.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun awaitText(text: String) = await("'$text'") { shown(text) }

    private fun click(text: String, substring: Boolean = false) =
        compose.onNodeWithText(text, substring).performScrollTo().performClick()

    private fun type(label: String, value: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextReplacement(value)

    private fun openMultiplayer(name: String) = launchApp().also {
        compose.onNodeWithText("Multiplayer").performClick()
        type("Your name", name)
    }

    /** The room code the lobby shows. */
    private fun shownCode(): String = compose.onNode(
        SemanticsMatcher("a room code") { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.any { it.text.matches(Regex("[A-Z0-9]{4}")) } == true
        },
    ).fetchSemanticsNode().config[SemanticsProperties.Text].first().text

    @Test
    fun createRoomWithCourseAndSideSpinShowsTheLobby() {
        // Each pair of clicks taps the current choice, then the option to pick.
        openMultiplayer("Ann").use {
            click("Official server"); click("Local server")
            click("Starter"); click("Ice Age", substring = true)
            click("Off")
            click("Create room")
            awaitText("Lobby")
            val code = shownCode()
            listOf("Course: Ice Age", "Side spin: Off", "Ann (host, you)").forEach { assert(shown(it)) { it } }
            val bob = other("Bob").apply { joinRoom(code) }
            awaitText("Players (2/6)")
            // Bob's name carries no bracketed tag, unlike Ann's "(host, you)".
            assert(shown("Bob") && !shown("Bob (")) { "Bob without tags" }
            // The room Bob sees holds the course id and SideSpinData matching what Ann picked.
            assertEquals("ice-age" to SideSpinData.OFF, bob.room!!.let { it.courseId to it.sideSpin })
        }
    }

    @Test
    fun joinByCodeAndEachFailureShowsItsMessageUntilOk() {
        settings().server = ServerChoice.LOCAL
        // With the stub stopped, the first attempt can't connect.
        server.stop()
        openMultiplayer("Ann").use { scenario ->
            fun failsWith(message: String, button: String) {
                click(button)
                awaitText(message)
                click("OK")
                assert(!shown(message)) { "$message dismissed" }
            }
            failsWith("Can't reach the server", "Create room")
            // A new stub on the same port lets the rest of the test connect.
            server = GameServerStub().apply { start(URI(url).port) }
            val bob = other("Bob").apply { createRoom("starter") }
            await("Bob's room") { bob.room != null }
            val code = bob.room!!.code
            // The name "bob", typed while Bob is connected, is expected to be refused with the
            // name message.
            type("Your name", "bob")
            type("Room code", code)
            failsWith("This name can't be used", "Join")
            // Connected as "bob", the player comes back to the screen under another name.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.onNodeWithText("Multiplayer").performClick()
            type("Your name", "Ann")
            type("Room code", "ZZZZ")
            failsWith("There is no room with this code", "Join")
            // Five guests plus Bob make six players, the count that "a full room" waits for.
            val guests = (1..5).map { other("Guest $it").apply { joinRoom(code) } }
            await("a full room") { bob.room?.players?.size == 6 }
            type("Room code", code)
            failsWith("This room is full", "Join")
            // One guest leaving frees a seat, so the same code now joins and Ann becomes the sixth
            // player.
            guests.first().leaveRoom()
            await("a free seat") { bob.room?.players?.size == 5 }
            click("Join")
            awaitText("Ann (you)")
            assert(shown("Bob (host)") && shown("Players (6/6)"))
        }
    }

    @Test
    fun inviteSharesTheCodeAndALinkThatReadsBack() {
        settings().server = ServerChoice.LOCAL
        openMultiplayer("Ann").use { scenario ->
            click("Create room")
            awaitText("Lobby")
            val code = shownCode()
            // Invite starts a share chooser, which Robolectric records instead of showing, so
            // nextStartedActivity reads it back.
            click("Invite")
            scenario.onActivity { activity ->
                val chooser = shadowOf(activity).nextStartedActivity
                assertEquals(Intent.ACTION_CHOOSER, chooser.action)
                // The shared text is taken from the intent wrapped inside the chooser.
                val text = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
                // The link is the word containing "/join/", and JoinLinks must parse it back to
                // the code the lobby shows.
                val link = text.split(Regex("\\s+")).first { it.contains("/join/") }
                assert(text.contains(code)) { text }
                assertEquals(code, JoinLinks.parseCode(link))
            }
        }
    }

    @Test
    fun joinLinksOpenTheMultiplayerScreenAndJoin() {
        // Name and server come from settings, since this test never types them.
        settings().playerName = "Ann"
        settings().server = ServerChoice.LOCAL
        val bob = other("Bob").apply { createRoom("starter") }
        await("Bob's room") { bob.room != null }
        val code = bob.room!!.code
        val link = { uri: String -> Intent(Intent.ACTION_VIEW, Uri.parse(uri)) }
        // Launches the activity with an ACTION_VIEW intent for the public join link; setup brings
        // it to the resumed state.
        val app = Robolectric.buildActivity(MainActivity::class.java, link("${BuildConfig.PUBLIC_BASE_URL}/join/$code")).setup()
        awaitText("Ann (you)")
        click("Leave")
        await("Ann gone") { bob.room?.players?.size == 1 }
        // A second link reaches the running activity through newIntent, using the custom scheme
        // and a lowercased code, and it still joins.
        app.newIntent(link("minigolf://join/${code.lowercase()}"))
        awaitText("Ann (you)")
        // Ann rejoined after Bob, so she is listed second.
        assertEquals(listOf("Bob", "Ann"), bob.room!!.players.map { it.name })
        // This activity was built by hand rather than by a scenario, so the test ends its
        // lifecycle itself.
        app.pause().stop().destroy()
    }

    @Test
    fun theHostStartsAMatchBothPlayAndItEndsBackInTheSameLobby() {
        settings().server = ServerChoice.LOCAL
        openMultiplayer("Ann").use {
            click("Starter"); click("Wonderland", substring = true)
            click("Create room")
            awaitText("Lobby")
            val code = shownCode()
            val bob = other("Bob").apply { joinRoom(code) }
            awaitText("Players (2/6)")
            click("Start game")
            // The game screen animates every frame, so from here on the test drives the clock.
            compose.mainClock.autoAdvance = false
            awaitText("Hole 1/2")
            // Bob's copy of the room gives the ids and names, rebuilt as core Players so snapshots
            // can be turned into GameState.
            val room = bob.room!!
            val players = room.players.map { Player(PlayerId(it.id), it.name) }
            val ann = players.first { it.name == "Ann" }.id
            val course = BuiltInCourses.load("wonderland")
            // ShotSearch over an engine with default tuning picks each stroke.
            val search = ShotSearch(GameEngine(Tuning.DEFAULT))
            var annShots = 0
            while (true) {
                val state = nextStroke(bob, course, players) ?: break
                // One shot at a time, each player's best as the engine plays it.
                val player = state.playerStates.first { it.canShoot }
                val shot = search.best(state, player.player)!!.shot
                if (player.player == ann) {
                    // Ann's drag waits until the app shows this hole and no "starts soon" text
                    // remains, so the touch lands on a playable hole.
                    await("the hole on the app") { shown("Hole ${state.holeIndex + 1}/2") && !shown("starts soon") }
                    // The slingshot's pull for this shot: 170 px at full power, a quarter of it cancels.
                    val pull = shot.direction * (42.5 + 127.5 * ((shot.power - 0.03) / 0.97).pow(0.5))
                    // The finger moves by the negated pull, against the shot's direction.
                    compose.onRoot().performTouchInput { down(center); moveBy(-Offset(pull.x.toFloat(), pull.y.toFloat())); up() }
                    annShots++
                } else {
                    bob.shoot(shot)
                }
                await("the stroke on Bob's client", 30) {
                    // A stroke counts as seen when the hole index changed, or when the shooter's
                    // stroke count grew past its value before the shot.
                    bob.snapshot.value?.toGameState(course, players)?.let { it.holeIndex != state.holeIndex || it.stateOf(player.player)!!.strokes > player.strokes } == true
                }
            }
            awaitText("Course complete!")
            assert(annShots > 0 && shown("Bob"))
            compose.onNodeWithText("Back to lobby").performClick()
            // Frames advance on their own again for the lobby screens.
            compose.mainClock.autoAdvance = true
            awaitText("Lobby")
            // The room code is unchanged after the match.
            assertEquals(code, shownCode())
            click("Leave")
            awaitText("Create room")
            // Leaving is checked from both sides: the app is back on the form, and Bob's room
            // lists only him.
            await("Bob alone") { bob.room?.players?.map { it.name } == listOf("Bob") }
        }
    }
}
