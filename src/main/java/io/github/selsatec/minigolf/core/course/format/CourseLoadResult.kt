/*
 * Models loading as a closed choice, so an exhaustive when over a result must handle both Success
 * and Failure.
 */
package io.github.selsatec.minigolf.core.course.format

import io.github.selsatec.minigolf.core.course.Course

/**
 * Ergebnis eines Course-Ladevorgangs: Erfolg mit dem geladenen Course
 * oder Fehlschlag mit mindestens einem [CourseProblem].
 */
sealed interface CourseLoadResult {
    data class Failure(val problems: List<CourseProblem>) : CourseLoadResult {
        init {
            // Throws IllegalArgumentException on an empty list, so no Failure ever exists without
            // a problem.
            require(problems.isNotEmpty()) { "a failure needs at least one problem" }
        }
    }
    data class Success(val course: Course) : CourseLoadResult
}
