/*
 * Provides immutable 2D vector arithmetic. Every operator returns a new Vec2, and the length
 * helpers build on lengthSquared.
 */
package io.github.selsatec.minigolf.core.math

import kotlin.math.sqrt

/**
 * An immutable point or vector in 2D.
 */
public data class Vec2(
    public val x: Double,
    public val y: Double,
) {
    public operator fun plus(other: Vec2): Vec2 = Vec2(x + other.x, y + other.y)
    public operator fun minus(other: Vec2): Vec2 = Vec2(x - other.x, y - other.y)
    public operator fun times(scalar: Double): Vec2 = Vec2(x * scalar, y * scalar)
    /**
     * Double division by zero yields infinite or NaN components rather than throwing.
     */
    public operator fun div(scalar: Double): Vec2 = Vec2(x / scalar, y / scalar)
    public operator fun unaryMinus(): Vec2 = Vec2(-x, -y)

    /** Dot product. */
    public infix fun dot(other: Vec2): Double = x * other.x + y * other.y

    /** 2D cross product (z component of the 3D cross product). */
    public infix fun cross(other: Vec2): Double = x * other.y - y * other.x

    /**
     * Cheaper than length for comparisons, since no square root is taken.
     */
    public val lengthSquared: Double get() = x * x + y * y
    public val length: Double get() = sqrt(lengthSquared)

    /** Unit vector in the same direction, or the zero vector for zero input. */
    public fun normalized(): Vec2 {
        val length = length
        // Returning ZERO avoids dividing by zero, which would give NaN components.
        return if (length == 0.0) ZERO else this / length
    }

    /** Scale down to at most [maxLength], keeping the direction. */
    public fun clampLength(maxLength: Double): Vec2 {
        require(maxLength >= 0.0) { "maxLength must be non-negative, was $maxLength" }
        // Comparing squared lengths skips the square root. (3,4) clamped to 2 becomes (1.2,1.6),
        // and maxLength 0 turns any vector into ZERO.
        if (lengthSquared <= maxLength * maxLength) return this
        return normalized() * maxLength
    }

    /** Euclidean distance to [other]. */
    public fun distanceTo(other: Vec2): Double = (this - other).length

    /** The vector rotated by 90° counter-clockwise. */
    public fun perpendicular(): Vec2 = Vec2(-y, x)

    public companion object {
        // Shared zero vector, also returned by normalized for zero input.
        public val ZERO: Vec2 = Vec2(0.0, 0.0)
    }
}

/** Allow `factor * vector`. */
public operator fun Double.times(v: Vec2): Vec2 = v * this
