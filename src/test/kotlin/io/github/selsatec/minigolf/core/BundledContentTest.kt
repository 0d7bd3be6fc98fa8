package io.github.selsatec.minigolf.core

import io.github.selsatec.minigolf.core.course.BlockKind
import io.github.selsatec.minigolf.core.course.BuiltInCourses
import io.github.selsatec.minigolf.core.course.CircleShape
import io.github.selsatec.minigolf.core.course.Course
import io.github.selsatec.minigolf.core.course.Hole
import io.github.selsatec.minigolf.core.course.Material
import io.github.selsatec.minigolf.core.course.PolygonShape
import io.github.selsatec.minigolf.core.course.WallType
import io.github.selsatec.minigolf.core.game.CommandResult
import io.github.selsatec.minigolf.core.game.GameCommand
import io.github.selsatec.minigolf.core.game.GameEngine
import io.github.selsatec.minigolf.core.game.GameEvent
import io.github.selsatec.minigolf.core.game.GamePhase
import io.github.selsatec.minigolf.core.game.GameRules
import io.github.selsatec.minigolf.core.game.GameState
import io.github.selsatec.minigolf.core.game.Player
import io.github.selsatec.minigolf.core.game.PlayerId
import io.github.selsatec.minigolf.core.game.anyBallMoving
import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.Shot
import io.github.selsatec.minigolf.core.physics.Surface
import io.github.selsatec.minigolf.core.physics.WallSegment
import io.github.selsatec.minigolf.core.tuning.Tuning
import io.github.selsatec.minigolf.core.tuning.TuningCodec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

class BundledContentTest {
    private val courses = BuiltInCourses.loadAll()
    private val engine = GameEngine(Tuning.DEFAULT)
    private val me = PlayerId(1)

    @Test
    fun coursesLoadAndValidate() {
        assertEquals(BuiltInCourses.IDS, courses.map { it.id })
        for (course in courses) assertTrue(course.id, course.holes.size in 1..3)
    }

    @Test
    fun tuningLoadsAndRoundTrips() {
        val tuning = Tuning.DEFAULT
        assertEquals(Surface.GRASS, tuning.surfaceOf(Material.GRASS))
        assertEquals(GameRules(), tuning.rules)
        assertEquals(tuning, TuningCodec.decode(TuningCodec.encode(tuning)))
    }

    @Test
    fun everyElementKindAppears() {
        val holes = courses.flatMap { it.holes }
        val shapes = holes.flatMap { hole -> hole.zones.map { it.shape } + hole.water + hole.acid }
        val kinds = WallType.entries.associate { t -> "$t wall" to holes.any { h -> h.walls.any { it.type == t } } } +
            Material.entries.associate { m -> "$m zone" to holes.any { h -> h.zones.any { it.material == m } } } +
            BlockKind.entries.associate { k -> "$k block" to holes.any { h -> h.blocks.any { it.kind == k } } } +
            mapOf(
                "closed wall" to holes.any { h -> h.walls.any { it.closed } },
                "non-grass ground" to holes.any { it.ground != Material.GRASS },
                "obstacle" to holes.any { it.obstacles.isNotEmpty() },
                "sloped zone" to holes.any { h -> h.zones.any { it.slope != Vec2.ZERO } },
                "water" to holes.any { it.water.isNotEmpty() },
                "acid" to holes.any { it.acid.isNotEmpty() },
                "teleporter" to holes.any { it.teleporters.isNotEmpty() },
                "magnet" to holes.any { h -> h.magnets.any { !it.repel } },
                "repelling magnet" to holes.any { h -> h.magnets.any { it.repel } },
                "mine" to holes.any { h -> h.mines.any { !it.big } },
                "big mine" to holes.any { h -> h.mines.any { it.big } },
                "one-way block" to holes.any { it.oneWays.isNotEmpty() },
                "free ball" to holes.any { it.freeBalls.isNotEmpty() },
                "circle shape" to shapes.any { it is CircleShape },
                "polygon shape" to shapes.any { it is PolygonShape },
            )
        assertEquals(emptySet<String>(), kinds.filterValues { !it }.keys)
    }

    @Test
    fun everyHoleCanBeFinishedFromItsTee() {
        val limit = Tuning.DEFAULT.rules.maxStrokesPerHole
        for (course in courses) for (hole in course.holes) {
            val strokes = play(hole)
            assertTrue("${course.id}/${hole.id} not holed: $strokes", strokes != null && strokes <= limit)
        }
    }

    /**
     * Greedy play: per stroke, the first shot that holes, else the one ending nearest the cup by path
     * (penalty strokes count 100 units); a shot that reaches putting range from outside it is taken at once.
     */
    private fun play(hole: Hole): Int? {
        val distance = pathDistance(hole)
        var state = engine.newGame(Course("probe", "Probe", listOf(hole)), listOf(Player(me, "probe")))
        while (state.phase == GamePhase.PLAYING) {
            val from = state.stateOf(me)!!.ball.position
            val strokes = state.stateOf(me)!!.strokes
            val aim = (hole.cup.position - from).let { atan2(it.y, it.x) }
            var best = state
            var bestScore = Double.MAX_VALUE
            for (shot in shots(aim)) {
                val (after, holed) = shoot(state, shot)
                val player = after.stateOf(me)!!
                if (holed) return player.strokes
                if (after.anyBallMoving) continue
                val left = distance(player.ball.position)
                val score = left + 100.0 * player.strokes
                if (score < bestScore) { best = after; bestScore = score }
                if (left <= 40.0 && distance(from) > 40.0 && player.strokes == strokes + 1) break
            }
            if (best === state) return null
            state = best
        }
        return null
    }

    /** Straight at the cup at ten powers first, then a fan of 16 directions at four powers. */
    private fun shots(aim: Double): Sequence<Shot> = sequence {
        for (p in 1..10) yield(shotAt(aim, p / 10.0))
        for (turn in 1..8) for (side in listOf(1, -1)) {
            if (turn == 8 && side < 0) continue
            for (p in 1..4) yield(shotAt(aim + side * turn * PI / 8, p / 4.0))
        }
    }

    private fun shotAt(angle: Double, power: Double) = Shot(Vec2(cos(angle), sin(angle)), power)

    private fun shoot(state: GameState, shot: Shot): Pair<GameState, Boolean> {
        var next = (engine.handle(state, GameCommand.Shoot(me, shot)) as CommandResult.Accepted).state
        var ticks = 0
        while (next.phase == GamePhase.PLAYING && next.anyBallMoving && ticks++ < 900) {
            val result = engine.tick(next)
            if (result.events.any { it is GameEvent.Holed }) return result.state to true
            next = result.state
        }
        return next to false
    }

    /** Grid distance (10-unit cells) from the cup around walls, obstacles and hazards. */
    private fun pathDistance(hole: Hole): (Vec2) -> Double {
        val b = hole.bounds
        val cell = 10.0
        val nx = (b.width / cell).toInt() + 1
        val ny = (b.height / cell).toInt() + 1
        val walls = hole.staticColliders.filterNot { it is WallSegment && it.oneWay }
        fun center(i: Int, j: Int) = Vec2(b.minX + (i + 0.5) * cell, b.minY + (j + 0.5) * cell)
        val open = Array(nx) { i ->
            BooleanArray(ny) { j -> center(i, j).let { p -> walls.none { it.contact(p, 5.0) != null } && !hole.isHazard(p) } }
        }
        val dist = Array(nx) { DoubleArray(ny) { Double.MAX_VALUE / 4 } }
        fun index(p: Vec2) =
            ((p.x - b.minX) / cell).toInt().coerceIn(0, nx - 1) to ((p.y - b.minY) / cell).toInt().coerceIn(0, ny - 1)
        val queue = ArrayDeque(listOf(index(hole.cup.position)))
        dist[queue.first().first][queue.first().second] = 0.0
        while (queue.isNotEmpty()) {
            val (i, j) = queue.removeFirst()
            for (di in -1..1) for (dj in -1..1) {
                val a = i + di
                val c = j + dj
                if (a in 0 until nx && c in 0 until ny && open[a][c] && dist[a][c] > dist[i][j] + cell) {
                    dist[a][c] = dist[i][j] + cell
                    queue.addLast(a to c)
                }
            }
        }
        return { p -> index(p).let { (i, j) -> dist[i][j] } }
    }
}
