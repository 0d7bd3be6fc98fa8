package io.github.selsatec.minigolf.android.game.content

import io.github.selsatec.minigolf.core.course.Course
import io.github.selsatec.minigolf.core.tuning.Tuning

/** Everything the game needs from content authoring, decoded and ready. */
data class GameContent(
    val course: Course,
    val tuning: Tuning,
    /** Files that came from overrides rather than the fallback source. */
    val overrides: List<String> = emptyList(),
    /** Override files that were present but failed to decode. */
    val problems: List<String> = emptyList(),
)
