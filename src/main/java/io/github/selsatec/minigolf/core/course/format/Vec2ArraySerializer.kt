/*
 * Encodes a Vec2 as a list of two doubles and decodes it back, rejecting lists of any other
 * length. Both directions reuse the built-in list serializer, so the format only ever sees an
 * ordinary list of doubles.
 */
package io.github.selsatec.minigolf.core.course.format

import io.github.selsatec.minigolf.core.math.Vec2
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Serializes a [Vec2] as a two-element list `[x, y]`. */
object Vec2ArraySerializer : KSerializer<Vec2> {
    private val delegate = ListSerializer(Double.serializer())
    /**
     * Wraps the list descriptor under its own serial name while keeping the list-of-doubles shape.
     */
    override val descriptor: SerialDescriptor = SerialDescriptor("Vec2", delegate.descriptor)

    override fun serialize(encoder: Encoder, value: Vec2) {
        encoder.encodeSerializableValue(delegate, listOf(value.x, value.y))
    }

    override fun deserialize(decoder: Decoder): Vec2 {
        val coords = decoder.decodeSerializableValue(delegate)
        // An empty, one-number or three-number list fails here; for example, [1.0] gives "got 1
        // numbers".
        if (coords.size != 2) {
            throw SerializationException("a point must be [x, y], got ${coords.size} numbers")
        }
        return Vec2(coords[0], coords[1])
    }
}
