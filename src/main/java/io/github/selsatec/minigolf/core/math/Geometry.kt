/*
 * Projects the point onto the segment direction, clamping the parameter to the segment's ends.
 */
package io.github.selsatec.minigolf.core.math

/** Closest point on the segment [start]..[end] to [point]. */
public fun closestPointOnSegment(point: Vec2, start: Vec2, end: Vec2): Vec2 {
    val direction = end - start
    val lengthSquared = direction.lengthSquared
    if (lengthSquared == 0.0) return start
    // For (5,5) on (0,0)..(10,0), t is 0.5, giving (5,0).
    val t = ((point - start) dot direction) / lengthSquared
    return start + direction * t.coerceIn(0.0, 1.0)
}
