/*
 * Checks that HudState.from derives the HUD for the local player, Bob (P2), at three points of a
 * two-player game on the fixture course. The three points are after Bob holes, after Ann's play
 * ends the hole, and after the next hole starts. Scorecard rows stay empty until a hole is
 * complete, and they then carry the per-hole strokes, the total and a flag for the local player.
 */
package io.github.selsatec.minigolf.android.ui.game

import io.github.selsatec.minigolf.android.ui.game.HudState.HoleResult
import io.github.selsatec.minigolf.android.ui.game.HudState.ScorecardRow
import io.github.selsatec.minigolf.core.COURSE
import io.github.selsatec.minigolf.core.HARD_LEFT
import io.github.selsatec.minigolf.core.P1
import io.github.selsatec.minigolf.core.P2
import io.github.selsatec.minigolf.core.PLAYERS
import io.github.selsatec.minigolf.core.SINK
import io.github.selsatec.minigolf.core.game.CommandResult
import io.github.selsatec.minigolf.core.game.GameCommand
import io.github.selsatec.minigolf.core.game.GameEngine
import io.github.selsatec.minigolf.core.game.GamePhase
import io.github.selsatec.minigolf.core.game.GameRules
import io.github.selsatec.minigolf.core.game.ScoreTerm
import io.github.selsatec.minigolf.core.play
import io.github.selsatec.minigolf.core.testTuning
import org.junit.Assert.assertEquals
import org.junit.Test

class HudStateTest {
    @Test
    fun `the HUD shows the current hole, the local strokes, and a scored result once play on the hole stops`() {
        // Bob is the local player; a stroke limit of 2 finishes Ann after one stroke out of bounds.
        val engine = GameEngine(testTuning(GameRules(maxStrokesPerHole = 2)))
        // Bob plays SINK and holes in one; engine.play ticks until every ball is at rest.
        val bobHoled = engine.play(engine.newGame(COURSE, PLAYERS), GameCommand.Shoot(P2, SINK)).first
        val noCard = listOf(ScorecardRow("Ann", emptyList(), 0, false), ScorecardRow("Bob", emptyList(), 0, true))
        assertEquals(
            HudState(1, 2, "one", par = 2, strokes = 1, GamePhase.PLAYING, holeResult = null, noCard, coursePar = 5),
            HudState.from(bobHoled, P2),
        )

        // HARD_LEFT leaves the bounds; under the two-stroke limit Ann is finished, so the hole is
        // complete.
        val done = engine.play(bobHoled, GameCommand.Shoot(P1, HARD_LEFT)).first
        // Ann's row shows 2 strokes and Bob's row 1, and only Bob's row has the local-player flag
        // set.
        val card = listOf(ScorecardRow("Ann", listOf(2), 2, false), ScorecardRow("Bob", listOf(1), 1, true))
        assertEquals(
            HudState(1, 2, "one", 2, 1, GamePhase.HOLE_COMPLETE, HoleResult(1, 2, ScoreTerm.HOLE_IN_ONE), card, 5),
            HudState.from(done, P2),
        )

        // The cast throws if the engine rejects NextHole.
        val next = (engine.handle(done, GameCommand.NextHole) as CommandResult.Accepted).state
        assertEquals(
            HudState(2, 2, "two", 3, 0, GamePhase.PLAYING, null, card, 5),
            HudState.from(next, P2),
        )
    }
}
