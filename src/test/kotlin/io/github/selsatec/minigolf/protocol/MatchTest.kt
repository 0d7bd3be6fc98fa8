/*
 * Checks that a GameState sent as a GameSnapshot through ProtocolJson comes back equal when
 * rebuilt with toGameState from the course and player list. The state is first made rich. One
 * player has holed, and one is in flight after three engine ticks. It also has a scorecard and a
 * field with each block status, exploded mines, touches, fuses and free balls. A dropped or
 * swapped field then shows as an inequality.
 */
package io.github.selsatec.minigolf.protocol

import io.github.selsatec.minigolf.core.COURSE
import io.github.selsatec.minigolf.core.P1
import io.github.selsatec.minigolf.core.P2
import io.github.selsatec.minigolf.core.PLAYERS
import io.github.selsatec.minigolf.core.SINK
import io.github.selsatec.minigolf.core.game.BlockState
import io.github.selsatec.minigolf.core.game.BlockStatus
import io.github.selsatec.minigolf.core.game.BlockTouch
import io.github.selsatec.minigolf.core.game.CommandResult
import io.github.selsatec.minigolf.core.game.FieldState
import io.github.selsatec.minigolf.core.game.GameCommand
import io.github.selsatec.minigolf.core.game.GameEngine
import io.github.selsatec.minigolf.core.game.GamePhase
import io.github.selsatec.minigolf.core.game.MineFuse
import io.github.selsatec.minigolf.core.game.Player
import io.github.selsatec.minigolf.core.game.PlayerId
import io.github.selsatec.minigolf.core.game.Scorecard
import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.Ball
import io.github.selsatec.minigolf.core.physics.BallId
import io.github.selsatec.minigolf.core.physics.PhysicsConfig
import io.github.selsatec.minigolf.core.physics.Shot
import io.github.selsatec.minigolf.core.play
import io.github.selsatec.minigolf.core.testTuning
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

class MatchTest {
    @Test
    fun `a game state survives the trip through a wire snapshot`() {
        // Default physics with spinStrength and sideSpinStrength set, for the spinning shot below.
        val engine = GameEngine(testTuning(physics = PhysicsConfig.DEFAULT.copy(spinStrength = 0.5, sideSpinStrength = 0.2)))
        // Ann holed, Bob in flight with spin and a still-anchor.
        val (holed, _) = engine.play(engine.newGame(COURSE, PLAYERS), GameCommand.Shoot(P1, SINK))
        val bobShot = Shot(Vec2(1.0, 0.5), 0.8, Vec2(0.3, 0.4))
        var state = (engine.handle(holed, GameCommand.Shoot(P2, bobShot)) as CommandResult.Accepted).state
        repeat(3) { state = engine.tick(state).state }
        // After three ticks Bob's ball must have a still-anchor, so that field is part of what is
        // sent.
        assertNotNull(state.stateOf(P2)!!.stillAnchor)
        // Values are chosen to differ. Block positions and counters vary by index, and the sets
        // and maps list ids both above and below 1000. One free ball has every optional field set.
        state = state.copy(
            scorecard = Scorecard(mapOf(P1 to listOf(2, 1), P2 to listOf(5, 4))),
            field = FieldState(
                blocks = BlockStatus.entries.mapIndexed { i, status -> BlockState(Vec2(10.0 + i, 20.0 - i), 3 - i, status) },
                explodedMines = setOf(3, 0),
                touching = setOf(BlockTouch(2, 1), BlockTouch(1000, 0)),
                fuses = mapOf(2 to MineFuse(ball = 1, ticksLeft = 7), 1 to MineFuse(ball = 1001, ticksLeft = 3)),
                freeBalls = listOf(
                    Ball(BallId(1000), Vec2(1.0, 2.0)),
                    Ball(BallId(1001), Vec2(3.0, 4.0), Vec2(5.0, 6.0), spin = Vec2(7.0, 8.0), sideSpin = 9.0, inHole = true),
                ),
            ),
        )
        // The same state is sent once per GamePhase value, so every phase must survive encoding.
        for (phase in GamePhase.entries) {
            val sent = state.copy(phase = phase)
            // matchId 7 travels inside the snapshot and is checked on the receiving side.
            val json = ProtocolJson.encodeToString(GameSnapshot.serializer(), sent.toSnapshot(matchId = 7))
            val received = ProtocolJson.decodeFromString(GameSnapshot.serializer(), json)
            assertEquals(7, received.matchId)
            // A profile the snapshot does not carry is dropped.
            assertEquals(sent, received.toGameState(COURSE, PLAYERS + Player(PlayerId(9), "Gone")))
        }
    }
}
