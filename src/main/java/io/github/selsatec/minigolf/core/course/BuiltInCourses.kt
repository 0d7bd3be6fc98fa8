/*
 * Loads the shipped courses from the classpath: each id maps to one JSON resource, whose text is
 * decoded by CourseCodec and unwrapped, with any failure thrown as an exception rather than
 * returned.
 */
package io.github.selsatec.minigolf.core.course

import io.github.selsatec.minigolf.core.course.format.CourseCodec
import io.github.selsatec.minigolf.core.course.format.CourseLoadResult

/**
 * The courses shipped with the game, stored as JSON resources under
 * `/courses/` and decoded with [CourseCodec] at load time.
 */
object BuiltInCourses {

    /** Course IDs, in play order. */
    val IDS: List<String> = listOf(
        "starter", "park", "ice-age", "billiards", "wonderland", "acid-works", "billiard-table",
    )

    /** Loads one built-in course by its [id]. Fails on an unknown id, a missing
     *  resource, or a resource that does not decode. */
    fun load(id: String): Course {
        // An id outside IDS throws IllegalArgumentException; a missing or undecodable resource
        // throws IllegalStateException, listing the decoder's problems.
        require(id in IDS) { "unknown built-in course '$id'" }
        val json = BuiltInCourses::class.java.getResourceAsStream("/courses/$id.json")
            ?: error("course resource '/courses/$id.json' is missing")
        // use closes the reader, and with it the resource stream, once the whole text has been
        // read.
        return when (val decoded = CourseCodec.decode(json.bufferedReader().use { it.readText() })) {
            is CourseLoadResult.Success -> decoded.course
            is CourseLoadResult.Failure -> error("built-in course '$id' is invalid: ${decoded.problems.joinToString()}")
        }
    }

    /** All built-in courses, in play order. */
    fun loadAll(): List<Course> = IDS.map(::load)
}
