/*
 * Checks the bundled courses and tuning by playing them on the real engine. The tests confirm that
 * the courses load in the order of their ids and that the tuning survives an encode and decode
 * round trip. They also confirm that every wall, material, block kind and special element appears
 * on some hole. Each hole is then played on its own by ShotSearch's greedy shots with default
 * tuning, and it must be holed within the stroke limit.
 */
package io.github.selsatec.minigolf.core

import io.github.selsatec.minigolf.core.course.BlockKind
import io.github.selsatec.minigolf.core.course.BuiltInCourses
import io.github.selsatec.minigolf.core.course.CircleShape
import io.github.selsatec.minigolf.core.course.Course
import io.github.selsatec.minigolf.core.course.Hole
import io.github.selsatec.minigolf.core.course.Material
import io.github.selsatec.minigolf.core.course.PolygonShape
import io.github.selsatec.minigolf.core.course.WallType
import io.github.selsatec.minigolf.core.game.GameEngine
import io.github.selsatec.minigolf.core.game.GamePhase
import io.github.selsatec.minigolf.core.game.GameRules
import io.github.selsatec.minigolf.core.game.Player
import io.github.selsatec.minigolf.core.game.PlayerId
import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.Surface
import io.github.selsatec.minigolf.core.tuning.Tuning
import io.github.selsatec.minigolf.core.tuning.TuningCodec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BundledContentTest {
    private val courses = BuiltInCourses.loadAll()
    private val engine = GameEngine(Tuning.DEFAULT)
    private val me = PlayerId(1)
    private val search = ShotSearch(engine)

    @Test
    fun coursesLoadAndValidate() {
        assertEquals(BuiltInCourses.IDS, courses.map { it.id })
        // Each bundled course must have one to three holes.
        for (course in courses) assertTrue(course.id, course.holes.size in 1..3)
    }

    @Test
    fun tuningLoadsAndRoundTrips() {
        val tuning = Tuning.DEFAULT
        assertEquals(Surface.GRASS, tuning.surfaceOf(Material.GRASS))
        assertEquals(GameRules(), tuning.rules)
        // Encoding then decoding the default tuning must give back an equal value.
        assertEquals(tuning, TuningCodec.decode(TuningCodec.encode(tuning)))
    }

    @Test
    fun everyElementKindAppears() {
        val holes = courses.flatMap { it.holes }
        val shapes = holes.flatMap { hole -> hole.zones.map { it.shape } + hole.water + hole.acid }
        // Maps a readable label for each element kind to whether any hole uses it; the enum-driven
        // entries grow by themselves when a new entry is added.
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
        // Reports the labels of the missing kinds, so a failure names what no hole uses.
        assertEquals(emptySet<String>(), kinds.filterValues { !it }.keys)
    }

    @Test
    fun everyHoleCanBeFinishedFromItsTee() {
        val limit = Tuning.DEFAULT.rules.maxStrokesPerHole
        for (course in courses) for (hole in course.holes) {
            val strokes = play(hole)
            // strokes is null when the search gave up or play stopped without a holing shot.
            assertTrue("${course.id}/${hole.id} not holed: $strokes", strokes != null && strokes <= limit)
        }
    }

    /** Greedy play from the tee ([ShotSearch]); the strokes it took to hole, or null. */
    private fun play(hole: Hole): Int? {
        // Each hole is wrapped in a one-hole course with a single player, so holes are tested on
        // their own.
        var state = engine.newGame(Course("probe", "Probe", listOf(hole)), listOf(Player(me, "probe")))
        while (state.phase == GamePhase.PLAYING) {
            // No resting outcome for any candidate shot means the hole cannot be finished.
            val choice = search.best(state, me) ?: return null
            // Reads the count from the state after the holing shot, so it includes penalty
            // strokes.
            if (choice.holed) return choice.after.stateOf(me)!!.strokes
            state = choice.after
        }
        // Reached when play leaves PLAYING without a holing choice, for example once the stroke
        // limit ends the hole.
        return null
    }
}
