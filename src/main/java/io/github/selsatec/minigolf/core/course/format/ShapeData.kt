/*
 * Models a shape as a circle or a polygon; since the interface is sealed and serializable,
 * decoding picks the subclass from its serial name.
 */
package io.github.selsatec.minigolf.core.course.format

import io.github.selsatec.minigolf.core.math.Vec2
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface ShapeData {

    @Serializable
    @SerialName("circle")
    data class Circle(
        @Serializable(with = Vec2ArraySerializer::class)
        val center: Vec2,
        val radius: Double
    ) : ShapeData

    @Serializable
    @SerialName("polygon")
    data class Polygon(
        val points: List<
                @Serializable(with = Vec2ArraySerializer::class)
                Vec2
                >
    ) : ShapeData
}
