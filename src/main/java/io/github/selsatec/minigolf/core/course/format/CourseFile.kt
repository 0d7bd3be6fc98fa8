/*
 * Converts between the serialisable format types and the course domain types in both directions.
 * Each mapping is one exhaustive when, so a new enum constant or subtype on either side stops
 * compilation until it is mapped here.
 */
package io.github.selsatec.minigolf.core.course.format

import io.github.selsatec.minigolf.core.course.CircleShape
import io.github.selsatec.minigolf.core.course.Material
import io.github.selsatec.minigolf.core.course.PolygonShape
import io.github.selsatec.minigolf.core.course.Shape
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

fun MaterialData.toMaterial(): Material = when (this) {
    MaterialData.GRASS -> Material.GRASS
    MaterialData.SAND -> Material.SAND
    MaterialData.ICE -> Material.ICE
    MaterialData.MUD -> Material.MUD
}

fun Material.toData(): MaterialData = when (this) {
    Material.GRASS -> MaterialData.GRASS
    Material.SAND -> MaterialData.SAND
    Material.ICE -> MaterialData.ICE
    Material.MUD -> MaterialData.MUD
}

/**
 * Maps each subtype field for field, passing points, center and radius through unchanged. The when
 * has no else branch, so every ShapeData case must appear.
 */
fun ShapeData.toShape(): Shape = when (this) {
    is ShapeData.Polygon -> PolygonShape(points)
    is ShapeData.Circle -> CircleShape(center, radius)
}

fun Shape.toData(): ShapeData = when (this) {
    is PolygonShape -> ShapeData.Polygon(points)
    is CircleShape -> ShapeData.Circle(center, radius)
}
