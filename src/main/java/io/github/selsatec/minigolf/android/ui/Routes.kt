/*
 * Builds navigation route strings: the patterns declare placeholders, and the helper functions
 * fill them in.
 */
package io.github.selsatec.minigolf.android.ui

internal object Routes {
    const val MENU = "menu"
    const val SETTINGS = "settings"
    const val COURSES = "courses"
    const val COURSE_ARG = "courseId"
    const val GAME = "game/{$COURSE_ARG}"

    /** Multiplayer route with an optional `code` argument. */
    const val CODE_ARG = "code"
    const val MULTIPLAYER = "multiplayer?$CODE_ARG={$CODE_ARG}"

    fun game(courseId: String): String = "game/$courseId"

    /**
     * A null code yields the bare route, and a non-null code is inserted without encoding.
     */
    fun multiplayer(code: String? = null): String = if (code == null) "multiplayer" else "multiplayer?$CODE_ARG=$code"
}
