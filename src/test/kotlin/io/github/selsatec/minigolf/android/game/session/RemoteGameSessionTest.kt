/*
 * Runs RemoteGameSession for Ann (P1) in match 5 against a FakeTransport on the test scheduler's
 * virtual clock. The server is played by pushing ServerMessages into the transport, and the
 * session's clock reads virtual time, so advanceTimeBy moves both the coroutines and the session's
 * elapsed time. Expected states come from the same engine and tuning as the session, so they can
 * equal its state exactly.
 */
package io.github.selsatec.minigolf.android.game.session

import io.github.selsatec.minigolf.android.net.FakeTransport
import io.github.selsatec.minigolf.android.net.LobbyClient
import io.github.selsatec.minigolf.core.COURSE
import io.github.selsatec.minigolf.core.P1
import io.github.selsatec.minigolf.core.P2
import io.github.selsatec.minigolf.core.PLAYERS
import io.github.selsatec.minigolf.core.SHORT
import io.github.selsatec.minigolf.core.game.CommandResult
import io.github.selsatec.minigolf.core.game.GameCommand
import io.github.selsatec.minigolf.core.game.GameEngine
import io.github.selsatec.minigolf.core.game.GameState
import io.github.selsatec.minigolf.core.game.PlayerId
import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.testTuning
import io.github.selsatec.minigolf.protocol.ClientMessage
import io.github.selsatec.minigolf.protocol.ServerMessage
import io.github.selsatec.minigolf.protocol.ShotData
import io.github.selsatec.minigolf.protocol.toSnapshot
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

@OptIn(ExperimentalCoroutinesApi::class)
class RemoteGameSessionTest {
    private val engine = GameEngine(testTuning())
    private val start = engine.newGame(COURSE, PLAYERS).copy(tick = 1000)

    /**
     * The cast fails the test if the engine rejects the shot.
     */
    private fun GameState.shoot(player: PlayerId) = (engine.handle(this, GameCommand.Shoot(player, SHORT)) as CommandResult.Accepted).state
    /**
     * Moves only the given player's ball and keeps every other player state as it is.
     */
    private fun GameState.moveBall(player: PlayerId, to: Vec2) =
        copy(playerStates = playerStates.map { if (it.player == player) it.copy(ball = it.ball.copy(position = to)) else it })

    /** A session of match 5 for Ann (P1), over a connected client; [server] delivers its snapshots. */
    private suspend fun TestScope.session(server: FakeTransport): RemoteGameSession {
        // The client and session run in backgroundScope, which runTest cancels at its end, so
        // their loops never keep the test waiting.
        val client = LobbyClient(server, backgroundScope)
        // Connect runs in async so the test can deliver the Welcome that completes it.
        val connected = async { client.connect("ws://server/ws", "Ann") }
        server.receive(ServerMessage.Welcome(P1.value, "Ann"))
        connected.await()
        return RemoteGameSession(client, 5, MatchContent(COURSE, testTuning(), PLAYERS), P1, backgroundScope,
            nanoTime = { testScheduler.currentTime * 1_000_000 }).also { runCurrent() }
    }

    private fun FakeTransport.snapshot(state: GameState, matchId: Int = 5) = receive(ServerMessage.Snapshot(state.toSnapshot(matchId)))

    @Test
    fun `a snapshot replaces the state, fast-forwarded to the estimated server tick, and corrections add up per player`() = runTest {
        val server = FakeTransport(testScheduler)
        val session = session(server)
        val tee = session.state.value.stateOf(P1)!!.ball.position
        // At time 0 the server is at tick 1000: no catch-up; Ann's ball was 10 units off.
        val moved = start.moveBall(P1, tee + Vec2(10.0, 0.0))
        server.snapshot(moved)
        assertEquals(moved, session.state.value)
        // The correction is predicted minus authoritative: tee − (tee + 10) = (−10, 0), with
        // sequence 1.
        assertEquals(Correction(1, mapOf(P1 to Vec2(-10.0, 0.0))), session.lastCorrection.value)

        // 210 ms (12.6 ticks) later a snapshot of tick 1000 arrives late, with Bob's shot in flight
        // and Ann's ball 5 units further off.
        advanceTimeBy(210)
        val bobShot = moved.shoot(P2).moveBall(P1, tee + Vec2(15.0, 0.0))
        server.snapshot(bobShot)
        var expected = bobShot
        // 210 ms is 12.6 ticks, so the late snapshot is fast-forwarded by the 12 whole ticks, and
        // the expected state runs the engine 12 times.
        repeat(12) { expected = engine.tick(expected).state }
        assertEquals(expected, session.state.value)
        val correction = session.lastCorrection.value!!
        assertEquals(2L, correction.sequence)
        // Ann's −10 plus the new −5 adds up to −15; Bob's total is his tee, where the session had
        // him, minus where the fast-forwarded shot put him.
        assertEquals(mapOf(P1 to Vec2(-15.0, 0.0), P2 to tee - expected.stateOf(P2)!!.ball.position), correction.totals)
    }

    @Test
    fun `a shot is predicted and sent at once, and kept over snapshots until one confirms it, while other matches are ignored`() = runTest {
        val server = FakeTransport(testScheduler)
        val session = session(server)
        val initial = session.state.value
        server.snapshot(start.moveBall(P1, Vec2(50.0, 50.0)), matchId = 6)
        // The match 6 snapshot changes nothing and reports no correction.
        assertEquals(initial, session.state.value)
        assertNull(session.lastCorrection.value)

        session.shoot(SHORT)
        runCurrent()
        assertEquals(ClientMessage.Shoot(ShotData.of(SHORT)), server.sent.last())
        val predicted = session.state.value.stateOf(P1)!!
        assertEquals(1, predicted.strokes)
        assertTrue(predicted.ball.isMoving)

        // With a ball rolling, the runner takes the snapshot at its next 4 ms step, still within tick 1000.
        val bobAside = start.moveBall(P2, Vec2(100.0, 140.0))
        server.snapshot(bobAside)
        advanceTimeBy(5)
        // This snapshot still shows Ann unshot, so the session keeps its predicted Ann and takes
        // Bob and the rest from the server.
        assertEquals(bobAside.copy(playerStates = listOf(predicted, bobAside.stateOf(P2)!!)), session.state.value)
        val confirmed = bobAside.shoot(P1)
        server.snapshot(confirmed)
        advanceTimeBy(5)
        // Once a snapshot contains the shot, the session's state is that snapshot exactly.
        assertEquals(confirmed, session.state.value)
    }
}
