/*
 * Lists the built-in courses as summaries and maps a course id to its display name.
 */
package io.github.selsatec.minigolf.android.game.content

import io.github.selsatec.minigolf.core.course.BuiltInCourses

/**
 * The courses shipped in the app. Decoded once on first use.
 */
object CourseCatalog {

    /**
     * Order and content follow BuiltInCourses.loadAll, one summary per course.
     */
    val all: List<CourseSummary> by lazy {
        BuiltInCourses.loadAll().map { CourseSummary.of(it) }
    }

    /** Display name for a course id, falling back to the raw id (empty for none). */
    fun nameOf(id: String?, courses: List<CourseSummary> = all): String =
        courses.firstOrNull { it.id == id }?.name ?: id.orEmpty()
}
