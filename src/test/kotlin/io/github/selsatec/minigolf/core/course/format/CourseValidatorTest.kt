/*
 * Checks CourseValidator on CourseFile data directly by comparing the ordered list of problem
 * paths it returns. The first test shows that file-level and per-hole structural problems are all
 * collected, and that a hole with such problems skips its placement checks. The second shows the
 * placement checks for the tee, cup, free balls and teleporters on one crowded hole. Because whole
 * lists are compared, a change in the order of checks breaks these tests even when the same
 * problems are found.
 */
package io.github.selsatec.minigolf.core.course.format

import io.github.selsatec.minigolf.core.math.Vec2
import org.junit.Assert.assertEquals
import org.junit.Test

class CourseValidatorTest {
    private fun v(x: Number, y: Number) = Vec2(x.toDouble(), y.toDouble())

    /** Valid: the tee sits exactly at the minimum distance from the cup (radius 18 + ball 10 + 60). */
    private fun hole(id: String = "h", tee: Vec2 = v(0, 0), cup: Vec2 = v(88, 0)) = HoleData(id, "Hole", 3, tee, CupData(cup))

    /**
     * Format version 1 with a valid id and name, so any problem path comes from the holes.
     */
    private fun course(vararg holes: HoleData) = CourseFile(1, "c", "Course", holes.toList())

    private fun paths(file: CourseFile) = CourseValidator.validate(file).map { it.path }

    @Test
    fun `structural problems are all reported, and they skip the hole's geometry checks`() {
        assertEquals(emptyList<String>(), paths(course(hole())))
        // An empty hole list and a list of 19 holes each give one problem at "holes".
        assertEquals(listOf("holes"), paths(course()))
        assertEquals(listOf("holes"), paths(course(*Array(19) { hole("h$it") })))

        // Every file field is wrong here: version 2, the id "Bad_Id" and a blank name. The two
        // holes also share the id "a", which is reported at "holes".
        val broken = CourseFile(
            2, "Bad_Id", " ",
            listOf(
                hole("a").copy(par = 0),
                hole("a", cup = v(0, 0)).copy( // tee on the cup: not reported, the hole is broken anyway
                    cup = CupData(v(0, 0), radius = 5.0),
                    walls = listOf(WallData(listOf(v(500, 500))), WallData(listOf(v(0, 90), v(10, 90)), closed = true)),
                    oneWays = listOf(OneWayData(v(300, 300), v(5, 3000), DirectionData.UP)),
                    balls = listOf(v(Double.NaN, 0)),
                    magnets = listOf(MagnetData(v(400, 400), range = 10.0, strength = 100.0)),
                ),
            ),
        )
        // The oneWays size v(5, 3000) yields two problems at the same path. The tee lying on the
        // cup in hole 1 yields none, since that hole already has structural problems.
        assertEquals(
            listOf(
                "formatVersion", "id", "name", "holes", "holes[0].par", "holes[1].cup.radius",
                "holes[1].walls[0].points", "holes[1].walls[1].points", "holes[1].oneWays[0].size", "holes[1].oneWays[0].size",
                "holes[1].balls[0]", "holes[1].magnets[0].range",
            ),
            paths(broken),
        )
    }

    @Test
    fun `the tee, cup, free balls and teleporters need room around them`() {
        // Worked distances: the wall at y 95 passes 5 from the tee, and the water circle is
        // centred on the cup. Ball 0 is 20 from the tee and ball 1 is about 11.2 from ball 0.
        // Teleporter 0's entry is 20 from the tee, and teleporter 1's exit is 2 from its entry.
        // The tee is 50 from the cup, under the 88 the valid default hole keeps. Ball 2 at (400,
        // 400) is clear of everything.
        val crowded = HoleData(
            "h", "Hole", 3, tee = v(100, 100), cup = CupData(v(150, 100)),
            walls = listOf(WallData(listOf(v(90, 95), v(110, 95)))),
            water = listOf(ShapeData.Circle(v(150, 100), 5.0)),
            balls = listOf(v(100, 120), v(110, 125), v(400, 400)),
            teleporters = listOf(TeleporterData(v(100, 80), v(300, 300)), TeleporterData(v(500, 500), v(502, 500))),
        )
        // The tee-to-cup problem comes last, after the checks for every element, even though it
        // shares the tee path with the first entry.
        assertEquals(
            listOf(
                "holes[0].tee", // wall
                "holes[0].cup", // water
                "holes[0].balls[0]", // on the tee
                "holes[0].balls[1]", // overlaps ball 0
                "holes[0].teleporters[0].entry", // under the tee
                "holes[0].teleporters[1].exit", // on its own entry
                "holes[0].tee", // too close to the cup
            ),
            paths(course(crowded)),
        )
    }
}
