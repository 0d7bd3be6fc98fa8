/*
 * best finds the next stroke by trying up to 70 candidate shots from shots, each on a fresh copy
 * of the same state, and shoot simulates each one until the balls settle. Every candidate is
 * scored by the grid path distance that pathDistance builds once per call by a flood from the cup.
 * The search returns the first holing shot it meets, otherwise the lowest score seen, and it stops
 * early on a shot that reaches putting range.
 */
package io.github.selsatec.minigolf.core

import io.github.selsatec.minigolf.core.course.Hole
import io.github.selsatec.minigolf.core.game.CommandResult
import io.github.selsatec.minigolf.core.game.GameCommand
import io.github.selsatec.minigolf.core.game.GameEngine
import io.github.selsatec.minigolf.core.game.GameEvent
import io.github.selsatec.minigolf.core.game.GamePhase
import io.github.selsatec.minigolf.core.game.GameState
import io.github.selsatec.minigolf.core.game.PlayerId
import io.github.selsatec.minigolf.core.game.anyBallMoving
import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.Shot
import io.github.selsatec.minigolf.core.physics.WallSegment
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * Greedy play on the real engine: per stroke, the first shot that holes, else the one ending
 * nearest the cup by path (penalty strokes count 100 units); a shot that reaches putting range
 * from outside it is taken at once.
 */
class ShotSearch(private val engine: GameEngine) {
    /** The shot [player] should play from [state], the state once the balls rest, and whether it holed. */
    data class Choice(val shot: Shot, val after: GameState, val holed: Boolean)

    /**
     * Returns null when no candidate ends with every ball at rest.
     */
    fun best(state: GameState, player: PlayerId): Choice? {
        val hole = state.hole
        val distance = pathDistance(hole)
        val before = state.stateOf(player)!!
        /**
         * The straight-line angle from the ball to the cup; all candidate directions are measured
         * from it.
         */
        val aim = (hole.cup.position - before.ball.position).let { atan2(it.y, it.x) }
        var best: Choice? = null
        var bestScore = Double.MAX_VALUE
        for (shot in shots(aim)) {
            val (after, holed) = shoot(state, player, shot)
            if (holed) return Choice(shot, after, true)
            val mine = after.stateOf(player)!!
            // A shot still rolling after the tick cap has no final position to score, so it is
            // skipped.
            if (after.anyBallMoving) continue
            val left = distance(mine.ball.position)
            // For example, a ball left 50 path units from the cup after 2 strokes scores 50 + 200
            // = 250, and a penalty stroke costs 100 units more.
            val score = left + 100.0 * mine.strokes
            if (score < bestScore) { best = Choice(shot, after, false); bestScore = score }
            // Stops at a shot that brings the ball within 40 units from farther out with exactly
            // one stroke added, that is, with no penalty.
            if (left <= 40.0 && distance(before.ball.position) > 40.0 && mine.strokes == before.strokes + 1) break
        }
        return best
    }

    /** Straight at the cup at ten powers first, then a fan of 16 directions at four powers. */
    private fun shots(aim: Double): Sequence<Shot> = sequence {
        // Powers 0.1 to 1.0 straight at the cup.
        for (p in 1..10) yield(shotAt(aim, p / 10.0))
        for (turn in 1..8) for (side in listOf(1, -1)) {
            // Turn 8 is π, the direction opposite the aim, which both sides reach, so it is
            // yielded once: 15 directions times 4 powers, plus the 10 straight shots.
            if (turn == 8 && side < 0) continue
            for (p in 1..4) yield(shotAt(aim + side * turn * PI / 8, p / 4.0))
        }
    }

    /**
     * The direction is a unit vector, so power alone sets how hard the ball is hit.
     */
    private fun shotAt(angle: Double, power: Double) = Shot(Vec2(cos(angle), sin(angle)), power)

    private fun shoot(state: GameState, player: PlayerId, shot: Shot): Pair<GameState, Boolean> {
        // A rejected command leaves the state unchanged and counts as not holed.
        var next = (engine.handle(state, GameCommand.Shoot(player, shot)) as? CommandResult.Accepted)?.state
            ?: return state to false
        var ticks = 0
        // Ticks until play leaves PLAYING, every ball rests, or 900 ticks have passed.
        while (next.phase == GamePhase.PLAYING && next.anyBallMoving && ticks++ < 900) {
            val result = engine.tick(next)
            // The holing is read from that tick's events because the player's ball may leave the
            // moving state as it drops.
            if (result.events.any { it is GameEvent.Holed && it.player == player }) return result.state to true
            next = result.state
        }
        return next to false
    }

    /** Grid distance (10-unit cells) from the cup around walls, obstacles and hazards. */
    private fun pathDistance(hole: Hole): (Vec2) -> Double {
        // The grid covers the hole bounds in 10-unit cells; for example, a width of 395 gives 39 +
        // 1 = 40 columns.
        val b = hole.bounds
        val cell = 10.0
        val nx = (b.width / cell).toInt() + 1
        val ny = (b.height / cell).toInt() + 1
        // One-way walls are not treated as blockers, since the ball can pass them in one
        // direction.
        val walls = hole.staticColliders.filterNot { it is WallSegment && it.oneWay }
        fun center(i: Int, j: Int) = Vec2(b.minX + (i + 0.5) * cell, b.minY + (j + 0.5) * cell)
        // A cell is open when no remaining collider touches its centre within 5 units and the
        // centre is not a hazard.
        val open = Array(nx) { i ->
            BooleanArray(ny) { j -> center(i, j).let { p -> walls.none { it.contact(p, 5.0) != null } && !hole.isHazard(p) } }
        }
        // A large sentinel that stays in cells the flood never reaches, so such positions score
        // worst.
        val dist = Array(nx) { DoubleArray(ny) { Double.MAX_VALUE / 4 } }
        // Clamps points outside the bounds to the edge cells.
        fun index(p: Vec2) =
            ((p.x - b.minX) / cell).toInt().coerceIn(0, nx - 1) to ((p.y - b.minY) / cell).toInt().coerceIn(0, ny - 1)
        val queue = ArrayDeque(listOf(index(hole.cup.position)))
        // The cup's cell is seeded with 0 whether or not it is open.
        dist[queue.first().first][queue.first().second] = 0.0
        while (queue.isNotEmpty()) {
            val (i, j) = queue.removeFirst()
            for (di in -1..1) for (dj in -1..1) {
                val a = i + di
                val c = j + dj
                // Each of the 8 neighbours costs one cell length, diagonals included, and a cell
                // is queued again whenever a shorter route is found; the cell's own entry never
                // improves, so it is skipped.
                if (a in 0 until nx && c in 0 until ny && open[a][c] && dist[a][c] > dist[i][j] + cell) {
                    dist[a][c] = dist[i][j] + cell
                    queue.addLast(a to c)
                }
            }
        }
        // For example, a ball three cells from the cup along open cells gets 30.
        return { p -> index(p).let { (i, j) -> dist[i][j] } }
    }
}
