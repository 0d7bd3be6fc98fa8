/*
 * Supplies the shipped content for a course id: the built-in course paired with default tuning,
 * never with overrides or problems.
 */
package io.github.selsatec.minigolf.android.game.content

import io.github.selsatec.minigolf.core.course.BuiltInCourses
import io.github.selsatec.minigolf.core.tuning.Tuning

/** The packaged release: bundled course + default tuning, no overrides. */
object BundledContentSource : GameContentSource {
    override fun load(courseId: String) =
        GameContent(BuiltInCourses.load(courseId), Tuning.DEFAULT)
}
