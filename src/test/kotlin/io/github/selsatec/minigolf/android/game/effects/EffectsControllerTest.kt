/*
 * Drives EffectsController for the local player P1 with fixed drawn ball positions and times in
 * nanoseconds. Events and state changes start effects, and each frame call returns the effects
 * still running at its time, so lifetimes are checked by asking for frames past each duration. A
 * first frame at time 0 gives the controller a state to compare later ones against.
 */
package io.github.selsatec.minigolf.android.game.effects

import io.github.selsatec.minigolf.core.COURSE
import io.github.selsatec.minigolf.core.P1
import io.github.selsatec.minigolf.core.P2
import io.github.selsatec.minigolf.core.PLAYERS
import io.github.selsatec.minigolf.core.SINK
import io.github.selsatec.minigolf.core.game.CommandResult
import io.github.selsatec.minigolf.core.game.GameCommand
import io.github.selsatec.minigolf.core.game.GameEngine
import io.github.selsatec.minigolf.core.game.GameEvent
import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.PhysicsEvent
import io.github.selsatec.minigolf.core.play
import io.github.selsatec.minigolf.core.testTuning
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class EffectsControllerTest {
    private val engine = GameEngine(testTuning())
    private val start = engine.newGame(COURSE, PLAYERS)
    private val fx = EffectsController(P1)
    private val ms = 1_000_000L
    private val drawn = mapOf(P1 to Vec2(100.0, 120.0), P2 to Vec2(120.0, 120.0))

    @Test
    fun `events add their effects, which run their time and then end`() {
        fx.frame(start, drawn, emptyMap(), 0)
        fx.onEvent(GameEvent.Physics(PhysicsEvent.WallHit(P1.ballId, 60.0)), start, drawn, 0) // too slow to ring
        fx.onEvent(GameEvent.Physics(PhysicsEvent.BallHit(P1.ballId, P2.ballId, 400.0)), start, drawn, 0)
        fx.onEvent(GameEvent.Splash(P2, Vec2(5.0, 5.0), 1, acid = true), start, drawn, 0)
        val frame = fx.frame(start, drawn, emptyMap(), 100 * ms)
        assertEquals(listOf(RingKind.BALL), frame.rings.map { it.first.kind })
        // A ball-to-ball ring sits midway between the two drawn balls: ((100 + 120) / 2, 120).
        assertEquals(Vec2(110.0, 120.0), frame.rings.single().first.center)
        assertEquals(setOf(P1, P2), frame.squash.keys)
        assertTrue(frame.splashes.single().first.acid)
        // The squash (160 ms) and the ring (350 ms) are over before the splash (600 ms).
        assertEquals(listOf(0, 0, 1), fx.frame(start, drawn, emptyMap(), 400 * ms).let { listOf(it.rings.size, it.squash.size, it.splashes.size) })
    }

    @Test
    fun `a shot rings at the ball, a holed ball sinks into the cup and the flag wobbles`() {
        fx.frame(start, drawn, emptyMap(), 0)
        // The cast fails the test if the engine rejects the shot.
        val shot = (engine.handle(start, GameCommand.Shoot(P1, SINK)) as CommandResult.Accepted).state
        // No event is passed here, so the shot ring comes from the stroke change between the start
        // state and this one.
        assertEquals(listOf(RingKind.SHOT), fx.frame(shot, drawn, emptyMap(), 10 * ms).rings.map { it.first.kind })
        val holed = engine.play(start, GameCommand.Shoot(P1, SINK)).first
        // isLocal is true because the holed ball is P1's, the player the controller was made for.
        assertEquals(listOf(true), fx.frame(holed, drawn, emptyMap(), 20 * ms).sinking.map { it.isLocal })
        // 40% into its 350 ms the ball has reached the cup, where it shrinks until the end.
        val sunk = fx.frame(holed, drawn, emptyMap(), 160 * ms)
        // The sink began at 20 ms, so 160 ms is 140 ms in, exactly 40% of its 350 ms.
        assertEquals(listOf(Vec2(300.0, 120.0)), sunk.sinking.map { it.position })
        assertTrue(sunk.flagAngle != 0.0)
        // At 400 ms the sink is 380 ms old, past its 350 ms, so nothing sinks any more.
        assertEquals(emptyList<Any>(), fx.frame(holed, drawn, emptyMap(), 400 * ms).sinking)
    }
}
