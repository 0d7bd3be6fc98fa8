/*
 * Layers optional on-disk override files over another content source. load starts from the
 * fallback's course and tuning, then tries the tuning file and the course file independently. Each
 * value is replaced only if its file decodes. Every file is recorded as either applied or a
 * problem.
 */
package io.github.selsatec.minigolf.android.game.content

import io.github.selsatec.minigolf.core.course.Course
import io.github.selsatec.minigolf.core.course.format.CourseCodec
import io.github.selsatec.minigolf.core.course.format.CourseLoadResult
import io.github.selsatec.minigolf.core.tuning.InvalidTuningException
import io.github.selsatec.minigolf.core.tuning.Tuning
import io.github.selsatec.minigolf.core.tuning.TuningCodec
import java.io.File
import kotlin.text.Charsets

/**
 * Content from [fallback], with per-file overrides read from [overrideDir]
 * (`tuning.json` and `courses/<courseId>.json`). A present-but-broken file is
 * reported in [GameContent.problems] and the fallback value is kept.
 */
class DevOverrideContentSource(
    private val overrideDir: File,
    private val fallback: GameContentSource = BundledContentSource,
) : GameContentSource {

    override fun load(courseId: String): GameContent {
        // The fallback is loaded first, so a missing or broken override still leaves complete
        // content.
        val base = fallback.load(courseId)
        val applied = mutableListOf<String>()
        val problems = mutableListOf<String>()
        var tuning: Tuning = base.tuning
        var course: Course = base.course

        // A missing file is skipped without a note; only InvalidTuningException becomes a problem,
        // and any other exception propagates.
        readIfExists(overrideDir.resolve(TUNING_FILE))?.let { text ->
            try {
                tuning = TuningCodec.decode(text)
                applied += TUNING_FILE
            } catch (e: InvalidTuningException) {
                problems += "$TUNING_FILE: ${e.message}"
            }
        }
        // For example, courseId "links" is looked up as courses/links.json under overrideDir; the
        // id goes into the path unchanged.
        val courseFile = "courses/$courseId.json"
        // Course decoding reports failure as a result value, not an exception; its messages are
        // joined with "; " into one problem entry.
        readIfExists(overrideDir.resolve(courseFile))?.let { text ->
            when (val result = CourseCodec.decode(text)) {
                is CourseLoadResult.Success -> {
                    course = result.course
                    applied += courseFile
                }
                is CourseLoadResult.Failure ->
                    problems += "$courseFile: ${result.problems.joinToString("; ")}"
            }
        }

        return GameContent(course, tuning, applied, problems)
    }

    /**
     * isFile is false for both a directory and a missing path, so either counts as absent.
     */
    private fun readIfExists(file: File): String? =
        if (file.isFile) file.readText(Charsets.UTF_8) else null

    private companion object {
        const val TUNING_FILE = "tuning.json"
    }
}
