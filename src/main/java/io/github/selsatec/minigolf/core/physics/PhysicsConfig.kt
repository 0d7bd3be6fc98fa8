/*
 * Holds the simulation's tuning constants as an immutable data class whose defaults describe the
 * standard setup. Every constructor call, including `copy()`, runs the `init` checks, so a config
 * that breaks a range or cross-field rule throws instead of being built. The companion exposes one
 * shared default instance.
 */
package io.github.selsatec.minigolf.core.physics

/** Tuning constants for the simulation. */
data class PhysicsConfig(
    /** Maximum ball speed produced by a full-power shot, in pixels per second. */
    val maxShotSpeed: Double = 900.0,
    /** Hard cap on ball speed; keeps ricochets bounded. */
    val maxBallSpeed: Double = 1800.0,
    /** A ball slower than this is considered settled. */
    val stopSpeed: Double = 4.0,
    /** Fraction of cushion speed/spin removed on contact with wall surfaces, `[0, 1]`. */
    val wallFriction: Double = 0.05,
    /** Coefficient of restitution for ball-on-ball collisions. */
    val ballRestitution: Double = 0.9,
    /** Maximum distance the ball may travel in a single collision-resolution substep, as a fraction of
     * [Collision.BALL_RADIUS]. Values must stay below 1 so a contact cannot be stepped past between
     * adjacent samples. */
    val maxSubstepTravel: Double = 0.5,
    /** Safety cap on collision-resolution samples for one timestep; extreme speeds reach the cap in
     * one frame instead of creating an unbounded amount of work. */
    val maxSubsteps: Int = 64,
    /** Ball-ball and ball-cushion collisions faster than this emit contact events for audio. */
    val impactEventMinSpeed: Double = 1.0,
    /** Radius around the hole inside which the ball feels the cup pull (0 disables magnetism). */
    val cupPullRange: Double = 0.0,
    /** Peak inward acceleration (px/s²) of the cup pull, full at the hole, zero at [cupPullRange]. */
    val cupPullStrength: Double = 0.0,
    /** Grip coupling: while the ball still slips (`|v| > surface-speed`), this fraction of the
     * slip difference is transferred into the velocity every second. */
    val spinStrength: Double = 0.0,
    /** Rate (1/s) at which side-spin couples into the ball's motion. */
    val sideSpinStrength: Double = 0.0,
    /** Friction acting while the ball slips against the surface; must be positive. */
    val slipFriction: Double = 900.0,
    /** Fraction of the rolling surface-speed/spin coupling kept after a cushion bounce, `[0, 1]`. */
    val cushionSpinRetain: Double = 0.5,
    /** Strength with which side-spin curves the ball's path. Default `0` disables it. */
    val curveStrength: Double = 0.0,
    /** Exponential unwind rate of side-spin (1/s). `0` keeps it forever. */
    val sideSpinDecay: Double = 1.0,
    /** Fraction of side-spin transferred into the ball's line on a cushion bounce, `[0, 1]`. */
    val cushionSideTransfer: Double = 0.0,
    /** Spin factor applied when the ball is launched; must be positive. */
    val bouncyLaunch: Double = 1.5,
    /** Release speed over which spin grip is graded. Infinity keeps grip flat. */
    val spinGripSpeed: Double = Double.POSITIVE_INFINITY,
    /** Lower bound of the graded spin grip, `[0, 1]`. */
    val spinGripMin: Double = 1.0,
    /** How the putt's tip is applied at launch: [SideSpinMode.FULL] (default) leaves a side-spin
     * channel on the ball; [SideSpinMode.STEER_ONLY] turns the tip into the launch direction with
     * no persistent side-spin. */
    val sideSpinMode: SideSpinMode = SideSpinMode.FULL,
) {
    /**
     * `init` runs after every property is assigned. The `require` checks run in order, and the
     * first failing one throws IllegalArgumentException carrying its message. NaN fails every
     * comparison and range test here, so it is rejected wherever it appears.
     */
    init {
        require(maxShotSpeed > 0) { "maxShotSpeed must be positive" }
        // This is the only cross-field rule. The defaults pass because 1800 ≥ 900. Calling
        // `copy(maxShotSpeed = 2000.0)` without also raising `maxBallSpeed` throws here.
        require(maxBallSpeed >= maxShotSpeed) { "maxBallSpeed must be at least maxShotSpeed" }
        require(stopSpeed >= 0) { "stopSpeed must be non-negative" }
        // `in 0.0..1.0` is a closed range, so both 0 and 1 are accepted. The same holds for the
        // other `0..1` checks below.
        require(wallFriction in 0.0..1.0) { "wallFriction must be within 0..1" }
        require(ballRestitution >= 0) { "ballRestitution must be non-negative" }
        // The interval is open at both ends. The default 0.5 passes, while 0.0 and 1.0 are both
        // rejected.
        require(maxSubstepTravel > 0 && maxSubstepTravel < 1) { "maxSubstepTravel must be within (0, 1)" }
        require(maxSubsteps >= 1) { "maxSubsteps must be at least 1" }
        // Zero is allowed here, and the property's own comment gives 0 the meaning that magnetism
        // is off.
        require(cupPullRange >= 0) { "cupPullRange must be non-negative" }
        require(cupPullStrength >= 0) { "cupPullStrength must be non-negative" }
        require(spinStrength >= 0) { "spinStrength must be non-negative" }
        require(sideSpinStrength >= 0) { "sideSpinStrength must be non-negative" }
        // Zero is excluded here, unlike the other friction-like values, which only need to be
        // non-negative.
        require(slipFriction > 0.0) { "slipFriction must be positive" }
        require(cushionSpinRetain in 0.0..1.0) { "cushionSpinRetain must be within 0..1" }
        require(curveStrength >= 0) { "curveStrength must be non-negative" }
        // Zero is allowed and, per the property comment, keeps side-spin forever.
        require(sideSpinDecay >= 0) { "sideSpinDecay must be non-negative" }
        require(cushionSideTransfer in 0.0..1.0) { "cushionSideTransfer must be within 0..1" }
        require(bouncyLaunch > 0) { "bouncyLaunch must be positive" }
        // The default `Double.POSITIVE_INFINITY` passes because infinity compares greater than 0.
        require(spinGripSpeed > 0) { "spinGripSpeed must be positive" }
        require(spinGripMin in 0.0..1.0) { "spinGripMin must be within 0..1" }
    }

    companion object {
        /**
         * It is built purely from the defaults, so it always satisfies `init`. All properties are
         * `val`, so this shared instance cannot change, and variants come from
         * `DEFAULT.copy(...)`, which is validated again.
         */
        val DEFAULT = PhysicsConfig()
    }
}
