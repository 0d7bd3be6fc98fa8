/*
 * Turns a touch offset from the anchor into a normalised english vector, and turns that vector
 * back into a pixel offset for drawing. markerOffset undoes the radius scaling and the screen-y
 * flip of englishAt, so a pip drawn from englishAt's result sits at the touch point unless that
 * result was clamped or snapped.
 */
package io.github.selsatec.minigolf.android.game.input

import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.SideSpinMode

/**
 * English control in a circle of radius `radiusPx` around the touch anchor: `y` is the vertical
 * component, `x` the side component (zero while side spin is off).
 *
 * Sign conventions in normalised units: right is `+x`, up is `+y`.
 */
object EnglishControl {
    /** Deflections below this snap to exact centre (no english). */
    const val CENTRE_SNAP = 0.12

    /** Touch displacement mapped to english, unit length at [radiusPx] (screen pixels). */
    fun englishAt(
        offset: Vec2,
        radiusPx: Double,
        mode: SideSpinMode,
    ): Vec2 {
        require(radiusPx > 0.0) { "radiusPx must be positive, was $radiusPx" }
        // Adding 0.0 turns -0.0 into 0.0.
        val x = if (mode == SideSpinMode.OFF) 0.0 else offset.x / radiusPx + 0.0
        // Screen y grows downward, so it is negated here; dragging up gives positive y.
        val v = Vec2(x, -offset.y / radiusPx + 0.0)
        val clamped = if (v.length > 1.0) v.normalized() else v
        // Snapping happens after clamping. For example, radius 100 and offset (5,-8) give
        // (0.05,0.08), which has length about 0.094, below 0.12, so the result is zero.
        return if (clamped.length < CENTRE_SNAP) Vec2.ZERO else clamped
    }

    /** The pip position for an english vector, for drawing the marker. */
    fun markerOffset(
        english: Vec2,
        radiusPx: Double,
    ): Vec2 = Vec2(english.x * radiusPx, -english.y * radiusPx)
}
