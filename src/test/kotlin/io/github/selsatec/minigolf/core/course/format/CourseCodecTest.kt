/*
 * Checks that CourseCodec turns a Course into file text and back without loss, and that bad text
 * comes back as a CourseLoadResult.Failure whose problems carry paths into the file. The fixture
 * course is built once and shared. The second test encodes it and then damages the text with
 * string replacements, so those replacements depend on the exact wording the encoder writes. A
 * root path "$" marks text that does not match the file structure, while a field path such as
 * "holes[1].par" marks a value the validator refuses after reading succeeds.
 */
package io.github.selsatec.minigolf.core.course.format

import io.github.selsatec.minigolf.core.course.Block
import io.github.selsatec.minigolf.core.course.BlockKind
import io.github.selsatec.minigolf.core.course.CircleShape
import io.github.selsatec.minigolf.core.course.Course
import io.github.selsatec.minigolf.core.course.Direction
import io.github.selsatec.minigolf.core.course.Hole
import io.github.selsatec.minigolf.core.course.Material
import io.github.selsatec.minigolf.core.course.Mine
import io.github.selsatec.minigolf.core.course.OneWayBlock
import io.github.selsatec.minigolf.core.course.PolygonShape
import io.github.selsatec.minigolf.core.course.SurfaceZone
import io.github.selsatec.minigolf.core.course.Wall
import io.github.selsatec.minigolf.core.course.WallType
import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.CircleObstacle
import io.github.selsatec.minigolf.core.physics.Cup
import io.github.selsatec.minigolf.core.physics.Magnet
import io.github.selsatec.minigolf.core.physics.Teleporter
import io.github.selsatec.minigolf.core.physics.TeleporterColor
import org.junit.Assert.assertEquals
import org.junit.Test

class CourseCodecTest {
    /**
     * Lets fixture points be written with integer literals; every coordinate ends up as a Double.
     */
    private fun v(x: Number, y: Number) = Vec2(x.toDouble(), y.toDouble())

    /** One hole with every kind of element (valid for the validator), one with only the required fields. */
    private val course = Course(
        "codec-test", "Codec test",
        listOf(
            Hole(
                "full", "Full", 4, tee = v(100, 300), cup = Cup(v(700, 300), 20.0, 300.0), ground = Material.MUD,
                walls = listOf(
                    Wall(listOf(v(0, 0), v(800, 0), v(800, 600), v(0, 600)), closed = true),
                    Wall(listOf(v(400, 50), v(400, 150)), restitution = 0.3, kick = 10.0, type = WallType.STICKY),
                    Wall.of(listOf(v(600, 50), v(650, 80), v(700, 50)), WallType.BOUNCY),
                ),
                obstacles = listOf(CircleObstacle(v(400, 450), 20.0, 1.2, 50.0)),
                zones = listOf(
                    SurfaceZone(PolygonShape(listOf(v(150, 150), v(250, 150), v(250, 250))), Material.SAND, v(5, -3)),
                    SurfaceZone(CircleShape(v(300, 200), 40.0), Material.ICE),
                ),
                water = listOf(CircleShape(v(550, 100), 30.0)),
                acid = listOf(PolygonShape(listOf(v(50, 500), v(150, 500), v(150, 580)))),
                teleporters = listOf(Teleporter(v(250, 100), v(600, 500), TeleporterColor.RED, 20.0)),
                magnets = listOf(Magnet(v(650, 450), 80.0, 500.0, repel = true)),
                mines = listOf(Mine(v(300, 500), big = true)),
                blocks = listOf(Block(v(500, 300), BlockKind.MOVABLE, 30.0, 2)),
                oneWays = listOf(OneWayBlock(v(200, 450), 20.0, 60.0, Direction.LEFT)),
                freeBalls = listOf(v(450, 200)),
            ),
            Hole("plain", "Plain", 2, tee = v(0, 0), cup = Cup(v(200, 0))),
        ),
    )

    @Test
    fun `a course round-trips through the file format`() {
        // The round trip compares whole Course values, so any field the encoder drops or the
        // decoder fills differently, such as the wall restitution 0.3 or the zone argument v(5,
        // -3), makes the Success differ.
        assertEquals(CourseLoadResult.Success(course), CourseCodec.decode(CourseCodec.encode(course)))
    }

    @Test
    fun `broken files decode to problems with paths`() {
        // Encoded once; each broken variant below edits this valid text, so every problem comes
        // from the edit alone.
        val text = CourseCodec.encode(course)
        // The cast makes a Success throw ClassCastException, so an input that wrongly decodes
        // fails the test right here.
        fun problems(text: String) = (CourseCodec.decode(text) as CourseLoadResult.Failure).problems
        // Only paths are compared where the exact message text is not what a check is about.
        fun paths(text: String) = problems(text).map { it.path }

        // The text stops after the version, so the problem is reported at the root "$" rather than
        // at a field.
        assertEquals(listOf("$"), paths("{ \"formatVersion\": 1, "))
        // The version is checked before the schema.
        assertEquals(
            listOf(CourseProblem("formatVersion", "unsupported format version 2 (supported: 1)")),
            problems("{ \"formatVersion\": 2, \"unknown\": true }"),
        )
        // An empty object, a top-level array and a non-integer version all count as a missing
        // version, and each yields exactly that one problem.
        for (noVersion in listOf("{}", "[1]", "{ \"formatVersion\": 1.5 }")) {
            assertEquals(listOf(CourseProblem("formatVersion", "missing or not a number")), problems(noVersion))
        }
        // An unknown top-level key gives one problem at "$", not a path to the key.
        assertEquals(listOf("$"), paths(text.replaceFirst("{", "{ \"extra\": 1,")))
        // replaceFirst renames only the first hole's "par" key, and a misspelt required key is
        // also reported at "$". The next check relies on the encoder writing "par": 2 with one
        // space; only the plain hole has par 2, because the full hole's par is 4.
        assertEquals(listOf("$"), paths(text.replaceFirst("\"par\"", "\"parr\"")))
        // Well-formed but out of range: the validator's problems come back.
        assertEquals(listOf("holes[1].par"), paths(text.replace("\"par\": 2", "\"par\": 11")))
    }
}
