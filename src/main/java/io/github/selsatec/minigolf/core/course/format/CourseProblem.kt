/*
 * Pairs a location in the format with a message, and toString prints them as "path: message".
 */
package io.github.selsatec.minigolf.core.course.format

/**
 * Ein für Menschen lesbares Lade-Problem: wo im Format ([path]) und
 * was genau ([message]).
 */
data class CourseProblem(val path: String, val message: String) {
    override fun toString(): String = "$path: $message"
}
