/*
 * Flattens a Course into the few facts needed to list it in the catalog.
 */
package io.github.selsatec.minigolf.android.game.content

import io.github.selsatec.minigolf.core.course.Course

/** Summary facts about a course. */
data class CourseSummary(val id: String, val name: String, val holes: Int, val par: Int) {
    companion object {
        /**
         * holes counts the course's hole list; par is its totalPar.
         */
        fun of(course: Course) = CourseSummary(
            id = course.id,
            name = course.name,
            holes = course.holes.size,
            par = course.totalPar,
        )
    }
}
