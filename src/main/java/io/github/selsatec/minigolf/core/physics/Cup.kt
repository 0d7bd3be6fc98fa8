/*
 * Capture test for the target: captures requires the ball's center strictly inside radius of
 * position and its speed strictly below captureSpeed, so a ball rolling fast across the cup is not
 * taken.
 */
package io.github.selsatec.minigolf.core.physics

import io.github.selsatec.minigolf.core.math.Vec2

/**
 * The target a ball drops into. A ball is captured when it is both inside [radius] of
 * [position] and slower than [captureSpeed].
 */
data class Cup(
    val position: Vec2,
    val radius: Double = DEFAULT_RADIUS,
    val captureSpeed: Double = DEFAULT_CAPTURE_SPEED,
) {
    /**
     * With a zero captureSpeed the strict speed test could never pass.
     */
    init {
        require(radius > 0.0) { "radius must be positive, was $radius" }
        require(captureSpeed > 0.0) { "captureSpeed must be positive, was $captureSpeed" }
    }

    /**
     * The pure capture test — inside the rim and slow enough.
     */
    fun captures(ball: Ball): Boolean =
        ball.position.distanceTo(position) < radius &&
            ball.velocity.length < captureSpeed

    companion object {
        /** Cup radius in world pixels. */
        const val DEFAULT_RADIUS = 18.0

        /**
         * Default capture speed, px/s.
         */
        const val DEFAULT_CAPTURE_SPEED = 350.0
    }
}
