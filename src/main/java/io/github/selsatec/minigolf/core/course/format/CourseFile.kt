package io.github.selsatec.minigolf.core.course.format

import kotlinx.serialization.Serializable

/**
 * Serialisierbares Datenmodell eines Courses.
 *
 * Die Feld-Namen sind zugleich die Namen im serialisierten Format.
 */
@Serializable
data class CourseFile(
    val formatVersion: Int,
    val id: String,
    val name: String,
    val holes: List<HoleData>,
)
