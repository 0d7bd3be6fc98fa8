/*
 * Lambda-implementable contract mapping a course id to decoded game content.
 */
package io.github.selsatec.minigolf.android.game.content

/**
 * Where game content comes from. Implementations return a fully decoded
 * [GameContent] for a course id.
 */
fun interface GameContentSource {
    fun load(courseId: String): GameContent
}
