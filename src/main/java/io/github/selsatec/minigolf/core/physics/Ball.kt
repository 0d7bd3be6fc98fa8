/*
 * Immutable ball state whose changes come only as copies: struck turns a shot and the physics
 * settings into fresh linear velocity, forward spin and side spin, while stopped clears all three.
 * The derived flags read these fields. Note that isMoving looks at velocity and spin but not
 * sideSpin, so a ball with only side spin counts as still.
 */
package io.github.selsatec.minigolf.core.physics

import io.github.selsatec.minigolf.core.math.Vec2

/**
 * A ball on the course.
 *
 * @param radius the ball's radius in world pixels. Defaults to [DEFAULT_RADIUS].
 * @param mass relative mass in abstract units.
 * @param inHole `true` once captured by the cup.
 * @param ghost `true` while the ball is a ghost ball.
 * @param spin spin along the direction of travel, set from a shot's vertical english.
 * @param sideSpin angular velocity about the vertical axis (english). Only
 *   non-zero when [SideSpinMode] is not OFF.
 * @param pinned `true` while the ball is pinned in place.
 */
data class Ball(
    val id: BallId,
    val position: Vec2,
    val velocity: Vec2 = Vec2.ZERO,
    val radius: Double = DEFAULT_RADIUS,
    val mass: Double = 1.0,
    val inHole: Boolean = false,
    val ghost: Boolean = false,
    val spin: Vec2 = Vec2.ZERO,
    val sideSpin: Double = 0.0,
    val pinned: Boolean = false,
) {
    /**
     * Because copy goes through the constructor, these checks also guard every ball produced by
     * struck and stopped.
     */
    init {
        require(radius > 0.0) { "radius must be positive, was $radius" }
        require(mass > 0.0) { "mass must be positive, was $mass" }
    }

    /** `true` while the ball still has some spin. */
    val hasSpin: Boolean get() = spin.lengthSquared > 0.0

    /** `true` while the ball still carries linear travel or spin. */
    val isMoving: Boolean get() = velocity != Vec2.ZERO || hasSpin

    /** `true` while the ball is still in the simulation, independent of how fast it moves. */
    val isActive: Boolean get() = !inHole

    /**
     * The ball struck by [shot], as seen by [config]'s physics. Position is untouched (the shot
     * starts wherever the ball already is); velocity is set outright.
     * `pinned` clears — a struck ball frees itself.
     *
     * @throws IllegalStateException if the ball is already captured.
     */
    fun struck(shot: Shot, config: PhysicsConfig): Ball {
        // Fails before any copy is built, so a captured ball is never given velocity.
        check(!inHole) { "cannot strike a ball that is already in the cup" }
        val direction = shot.direction.normalized()
        // Example: direction (3, 4) normalizes to (0.6, 0.8). With power 0.5 and maxShotSpeed 1000
        // the speed is 500, so velocity becomes (300, 400). An english y of 0.2 with spinStrength
        // 1 then gives spin (60, 80), along the same direction.
        val speed = shot.power * config.maxShotSpeed
        return copy(
            velocity = direction * speed,
            // A shot with no vertical english carries no spin.
            spin = if (shot.english.y == 0.0) Vec2.ZERO else direction * (shot.english.y * speed * config.spinStrength),
            sideSpin = if (config.sideSpinMode != SideSpinMode.OFF) speed * shot.english.x * config.sideSpinStrength else 0.0,
            pinned = false,
        )
    }

    /** The ball with all motion — linear and angular — killed, whether it was moving or not. */
    fun stopped(): Ball = copy(velocity = Vec2.ZERO, spin = Vec2.ZERO, sideSpin = 0.0)

    companion object {
        /** Ball radius in world pixels — the default for [Ball.radius]. */
        const val DEFAULT_RADIUS = 10.0
    }
}
