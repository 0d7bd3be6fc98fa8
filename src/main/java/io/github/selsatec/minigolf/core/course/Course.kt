/*
 * Groups holes into a named course, validating them at construction and summing par on each
 * access.
 */
package io.github.selsatec.minigolf.core.course

/**
 * An ordered sequence of holes with a name and an id. Hole ids must be
 * unique within a course.
 */
data class Course(
    val id: String,
    val name: String,
    val holes: List<Hole>,
) {
    init {
        require(holes.isNotEmpty()) { "a course needs at least one hole" }
        // Duplicate ids shrink the set, so its size no longer matches the list's.
        require(holes.map { it.id }.toSet().size == holes.size) { "hole ids must be unique within a course" }
    }

    val totalPar: Int get() = holes.sumOf { it.par }
}
