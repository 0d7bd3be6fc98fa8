/*
 * Maps the four axis directions to unit Vec2 offsets in screen coordinates.
 */
package io.github.selsatec.minigolf.core.course

import io.github.selsatec.minigolf.core.math.Vec2

/**
 * A direction with its unit [vector] (y grows downward, so [UP] is a
 * negative y).
 */
enum class Direction(val vector: Vec2) {
    UP(Vec2(0.0, -1.0)),
    DOWN(Vec2(0.0, 1.0)),
    LEFT(Vec2(-1.0, 0.0)),
    RIGHT(Vec2(1.0, 0.0)),
}
