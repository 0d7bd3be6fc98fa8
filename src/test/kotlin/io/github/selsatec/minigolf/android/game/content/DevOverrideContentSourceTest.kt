/*
 * Checks that DevOverrideContentSource reads tuning.json and courses/<id>.json from a temporary
 * folder over a fixed fallback. Each file that parses replaces its part of the content and is
 * listed in overrides; one that fails keeps the fallback part and adds one problem prefixed with
 * its path.
 */
package io.github.selsatec.minigolf.android.game.content

import io.github.selsatec.minigolf.core.COURSE
import io.github.selsatec.minigolf.core.course.BuiltInCourses
import io.github.selsatec.minigolf.core.testTuning
import io.github.selsatec.minigolf.core.tuning.Tuning
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class DevOverrideContentSourceTest {
    @get:Rule
    val dir = TemporaryFolder()

    private val fallback = GameContent(COURSE, testTuning())
    /**
     * Lazy so dir.root is read inside the test, after the rule has created the folder;
     * TemporaryFolder throws if its root is asked for earlier.
     */
    private val source by lazy { DevOverrideContentSource(dir.root) { fallback } }

    /**
     * Creates the parent folders first so paths under courses/ can be written.
     */
    private fun write(path: String, text: String) =
        dir.root.resolve(path).apply { parentFile.mkdirs() }.writeText(text)

    private fun resource(path: String) = javaClass.getResource(path)!!.readText()

    @Test
    fun `without override files the fallback content comes through unchanged`() {
        assertEquals(fallback, source.load("starter"))
    }

    @Test
    fun `valid files replace the fallback and are listed`() {
        write("tuning.json", resource("/tuning.json"))
        write("courses/starter.json", resource("/courses/starter.json"))
        // Only the requested course's file is read, so park.json never appears in overrides.
        write("courses/park.json", resource("/courses/park.json")) // another course: not read
        // The expected value also shows that the bundled tuning.json equals Tuning.DEFAULT and
        // starter.json the built-in starter course.
        assertEquals(
            GameContent(BuiltInCourses.load("starter"), Tuning.DEFAULT, listOf("tuning.json", "courses/starter.json")),
            source.load("starter"),
        )
    }

    @Test
    fun `a broken file is listed as a problem and its fallback value kept, independently of the other`() {
        write("tuning.json", "{ not json")
        write("courses/starter.json", resource("/courses/starter.json"))
        val brokenTuning = source.load("starter")
        assertEquals(listOf(BuiltInCourses.load("starter"), fallback.tuning), listOf(brokenTuning.course, brokenTuning.tuning))
        assertEquals(listOf("courses/starter.json"), brokenTuning.overrides)
        assertTrue(brokenTuning.problems.toString(), brokenTuning.problems.single().startsWith("tuning.json: "))

        write("tuning.json", resource("/tuning.json"))
        // The same source loads again after the files change, so load rereads the folder on each
        // call.
        write("courses/starter.json", """{"formatVersion": 2}""")
        val brokenCourse = source.load("starter")
        assertEquals(listOf(COURSE, Tuning.DEFAULT), listOf(brokenCourse.course, brokenCourse.tuning))
        assertEquals(listOf("tuning.json"), brokenCourse.overrides)
        assertTrue(brokenCourse.problems.toString(), brokenCourse.problems.single().startsWith("courses/starter.json: "))
    }
}
