package io.github.selsatec.minigolf.android.ui.game

/**
 * Messages collected while loading a course: the applied `overrides` and the found `problems`.
 */
data class ContentNotice(
    val overrides: List<String> = emptyList(),
    val problems: List<String> = emptyList(),
)
