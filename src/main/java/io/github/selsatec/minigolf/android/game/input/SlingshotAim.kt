/*
 * Turns a drag that starts at the ball into a Shot whose direction points away from the drag and
 * whose power grows with the drag length. The constructor checks keep the power formula finite,
 * because a cancelZone below 1 keeps maxPullPx minus cancelRadiusPx positive.
 */
package io.github.selsatec.minigolf.android.game.input

import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.Shot
import kotlin.math.pow

/**
 * Drag-to-shoot aiming: the ball is the anchor; pulling away from it gives both the shot direction
 * (opposite the pull - you push the ball) and - past a small cancel zone - the power.
 *
 * Power rises along [powerCurve] from [minPower] at the cancel radius to 1.0 at [maxPullPx].
 * Releasing inside the cancel zone (including a tap) aims nothing.
 */
class SlingshotAim(
    private val maxPullPx: Double,
    private val cancelZone: Double = 0.25,
    private val minPower: Double = 0.03,
    private val powerCurve: Double = 2.0,
) {
    init {
        require(maxPullPx > 0.0) { "maxPullPx must be positive, was $maxPullPx" }
        require(cancelZone in 0.0..<1.0) { "cancelZone must be within [0, 1), was $cancelZone" }
        require(powerCurve > 0.0) { "powerCurve must be positive, was $powerCurve" }
        require(minPower in 0.0..1.0) { "minPower must be within 0..1, was $minPower" }
    }

    /**
     * The cancel radius is a fraction of the full pull. With maxPullPx 200 and the default 0.25 it
     * is 50 px.
     */
    val cancelRadiusPx: Double get() = maxPullPx * cancelZone

    /** The shot for releasing at [dragCurrent] with the pull ball-anchored at [dragStart], or null in the cancel zone. */
    fun shotFor(
        dragStart: Vec2,
        dragCurrent: Vec2,
    ): Shot? {
        val pull = dragStart - dragCurrent
        val len = pull.length
        // A release exactly on the cancel radius still cancels, so every shot's power lies above
        // minPower.
        if (len <= cancelRadiusPx || pull == Vec2.ZERO) return null
        // With maxPullPx 200 the cancel radius is 50, so a pull of 125 gives t = 75/150 = 0.5 and
        // power = 0.03 + 0.97 × 0.25 = 0.2725. Any pull of 200 or more caps t at 1, giving power
        // 1.0.
        val t = ((len - cancelRadiusPx) / (maxPullPx - cancelRadiusPx)).coerceAtMost(1.0)
        val power = minPower + (1.0 - minPower) * t.pow(powerCurve)
        // The pull is the start minus the current point, so it points from the finger back through
        // the anchor.
        return Shot(pull.normalized(), power)
    }
}
