/*
 * Drives GameEngine through commands and checks both the returned GameState and the ordered
 * GameEvent list. handle applies one command and returns Accepted with the new state and events,
 * or Rejected with a reason. After a shot it leaves the ball moving, so the shared play helper is
 * used where a test needs the state after the shot has played out. As these tests show, a hole
 * goes from PLAYING to HOLE_COMPLETE, NextHole starts the next one, and the last hole ends in
 * COURSE_COMPLETE. previewShot returns a traced path with the way it ended, or null for an unknown
 * player.
 */
package io.github.selsatec.minigolf.core.game

import io.github.selsatec.minigolf.core.COURSE
import io.github.selsatec.minigolf.core.HARD_LEFT
import io.github.selsatec.minigolf.core.P1
import io.github.selsatec.minigolf.core.P2
import io.github.selsatec.minigolf.core.PLAYERS
import io.github.selsatec.minigolf.core.SHORT
import io.github.selsatec.minigolf.core.SINK
import io.github.selsatec.minigolf.core.course.BuiltInCourses
import io.github.selsatec.minigolf.core.game.CommandResult.Accepted
import io.github.selsatec.minigolf.core.game.CommandResult.Rejected
import io.github.selsatec.minigolf.core.game.GameEvent.CourseCompleted
import io.github.selsatec.minigolf.core.game.GameEvent.HoleCompleted
import io.github.selsatec.minigolf.core.game.GameEvent.HoleStarted
import io.github.selsatec.minigolf.core.game.GameEvent.Holed
import io.github.selsatec.minigolf.core.game.GameEvent.MaxStrokesReached
import io.github.selsatec.minigolf.core.game.GameEvent.OutOfBounds
import io.github.selsatec.minigolf.core.game.GameEvent.PlayerRemoved
import io.github.selsatec.minigolf.core.game.GameEvent.StrokeTaken
import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.play
import io.github.selsatec.minigolf.core.rules
import io.github.selsatec.minigolf.core.testTuning
import io.github.selsatec.minigolf.core.tuning.Tuning
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class GameEngineTest {
    /**
     * Shared engine with the test tuning; tests that need other rules build their own.
     */
    private val engine = GameEngine(testTuning())

    @Test
    fun `a new game on the bundled starter course puts the player on the first tee`() {
        // As the app does it: BundledContentSource + GameViewModel.singleplayerFactory.
        val course = BuiltInCourses.load("starter")
        // Uses Tuning.DEFAULT rather than the test tuning, so the real default settings must also
        // give a valid start.
        val state = GameEngine(Tuning.DEFAULT).newGame(course, listOf(Player(P1, "Ann")))
        assertEquals(GamePhase.PLAYING, state.phase)
        assertEquals(course.holes[0], state.hole)
        val me = state.stateOf(P1)!!
        assertEquals(course.holes[0].tee, me.ball.position)
        // A fresh game has zero strokes, and the player may shoot at once.
        assertTrue(me.canShoot && me.strokes == 0)
        // A new game's field state equals the one built from the first hole alone.
        assertEquals(FieldState.of(course.holes[0]), state.field)
        // An unknown course id throws IllegalArgumentException rather than giving null.
        assertThrows(IllegalArgumentException::class.java) { BuiltInCourses.load("no-such-course") }
    }

    @Test
    fun `a shot into the cup counts its stroke and holes the ball`() {
        val (state, events) = engine.play(engine.newGame(COURSE, PLAYERS.take(1)), GameCommand.Shoot(P1, SINK))
        // Only the first two rule events are compared, so whatever follows Holed does not matter
        // here.
        assertEquals(listOf(StrokeTaken(P1, 1), Holed(P1, 1, par = 2)), events.rules().take(2))
        val me = state.stateOf(P1)!!
        // Holing marks the player finished and leaves the ball exactly at the cup position.
        assertTrue(me.finished && me.ball.inHole)
        assertEquals(COURSE.holes[0].cup.position, me.ball.position)
    }

    @Test
    fun `finished holes go on the scorecard, capped, until the course completes`() {
        // With a limit of 2 strokes and a penalty of 2 per out of bounds, one out-of-bounds stroke
        // makes 3, past the limit.
        val engine = GameEngine(testTuning(GameRules(maxStrokesPerHole = 2, outOfBoundsPenalty = 2)))
        val (first, firstEvents) = engine.play(engine.newGame(COURSE, PLAYERS.take(1)), GameCommand.Shoot(P1, SINK))
        assertEquals(GamePhase.HOLE_COMPLETE, first.phase)
        // One player holing out ends the hole, so HoleCompleted(0) is the last event.
        assertEquals(HoleCompleted(0), firstEvents.last())

        // NextHole produces only HoleStarted(1) and puts the ball on the new tee with zero
        // strokes.
        val second = engine.handle(first, GameCommand.NextHole) as Accepted
        assertEquals(listOf(HoleStarted(1)), second.events)
        assertEquals(COURSE.holes[1].tee, second.state.stateOf(P1)!!.ball.position)
        assertEquals(0, second.state.stateOf(P1)!!.strokes)

        // One stroke plus two penalty strokes: the limit ends the hole, the card keeps the limit.
        val (done, events) = engine.play(second.state, GameCommand.Shoot(P1, HARD_LEFT))
        // The events come in order: the stroke, the penalty of 2, and the limit reached at 3
        // strokes. Then the hole completes and, since it is the last hole, the course completes.
        assertEquals(
            listOf(StrokeTaken(P1, 1), OutOfBounds(P1, 2), MaxStrokesReached(P1, 3), HoleCompleted(1), CourseCompleted),
            events.rules(),
        )
        assertEquals(GamePhase.COURSE_COMPLETE, done.phase)
        // The card records 2 for the second hole, which is the limit, not the 3 strokes counted;
        // the total is 1 + 2 = 3.
        assertEquals(listOf(1, 2), done.scorecard.strokesOf(P1))
        assertEquals(3, done.scorecard.total(P1))
        // Once the course is complete, NextHole is rejected for the phase.
        assertEquals(Rejected(RejectionReason.WRONG_PHASE), engine.handle(done, GameCommand.NextHole))
    }

    @Test
    fun `commands against the rules are rejected and a removal can complete the hole`() {
        val start = engine.newGame(COURSE, PLAYERS)
        // The accepted shot leaves the ball moving, so a second shot from that state is refused
        // with BALL_MOVING.
        val moving = (engine.handle(start, GameCommand.Shoot(P1, SINK)) as Accepted).state
        assertEquals(Rejected(RejectionReason.BALL_MOVING), engine.handle(moving, GameCommand.Shoot(P1, SINK)))
        assertEquals(Rejected(RejectionReason.UNKNOWN_PLAYER), engine.handle(start, GameCommand.Shoot(PlayerId(9), SINK)))
        assertEquals(Rejected(RejectionReason.WRONG_PHASE), engine.handle(start, GameCommand.NextHole))

        val (holed, _) = engine.play(start, GameCommand.Shoot(P1, SINK))
        // With two players, the hole stays in PLAYING until every player is done.
        assertEquals(GamePhase.PLAYING, holed.phase) // Bob has not played yet
        assertEquals(Rejected(RejectionReason.PLAYER_FINISHED), engine.handle(holed, GameCommand.Shoot(P1, SINK)))
        // Removing the only player still playing completes the hole at once.
        val removed = engine.handle(holed, GameCommand.RemovePlayer(P2)) as Accepted
        assertEquals(listOf(PlayerRemoved(P2), HoleCompleted(0)), removed.events)
        // The removed player has no scorecard entry; only P1's one stroke on hole 0 remains.
        assertEquals(mapOf(P1 to listOf(1)), removed.state.scorecard.strokes)
        assertEquals(Rejected(RejectionReason.WRONG_PHASE), engine.handle(removed.state, GameCommand.Shoot(P1, SINK)))

        val tooMany = List(GameEngine.MAX_PLAYERS + 1) { Player(PlayerId(it), "p$it") }
        // Each list breaks a rule of newGame: it has no players, one more than MAX_PLAYERS, or two
        // players sharing an id.
        for (players in listOf(emptyList(), tooMany, listOf(Player(P1, "a"), Player(P1, "b")))) {
            assertThrows(IllegalArgumentException::class.java) { engine.newGame(COURSE, players) }
        }
    }

    @Test
    fun `the shot preview traces the flight the engine plays`() {
        val start = engine.newGame(COURSE, PLAYERS.take(1))
        val preview = engine.previewShot(start, P1, SINK)!!
        assertEquals(PreviewEnd.HOLED, preview.end)
        // The path starts at the tee with zero velocity, before any tick.
        assertEquals(PreviewPoint(start.hole.tee, Vec2.ZERO), preview.path.first())
        // The last point lies exactly at the cup position.
        assertEquals(start.hole.cup.position, preview.path.last().position)
        // One point per tick after the start point, as many ticks as the real shot takes.
        assertEquals(engine.play(start, GameCommand.Shoot(P1, SINK)).first.tick, preview.path.size - 1L)

        // SHORT stops before the cup and HARD_LEFT leaves the course, so these two ends come from
        // real traces.
        assertEquals(PreviewEnd.REST, engine.previewShot(start, P1, SHORT)!!.end)
        assertEquals(PreviewEnd.OUT_OF_BOUNDS, engine.previewShot(start, P1, HARD_LEFT)!!.end)
        val cut = engine.previewShot(start, P1, SINK, maxTicks = 3)!!
        // maxTicks = 3 cuts the trace: the start point plus 3 ticks make 4 points, and the end is
        // TIMEOUT.
        assertEquals(PreviewEnd.TIMEOUT to 4, cut.end to cut.path.size)
        // An unknown player gives null rather than a rejection or an exception.
        assertNull(engine.previewShot(start, PlayerId(9), SINK))
    }
}
