package io.github.selsatec.minigolf.core.course

/**
 * The kinds of walls, named by how they feel to the ball.
 *
 * The type supplies *defaults* for a [Wall]'s restitution, and the friction a wall hands to
 * a ball rolling along it (`null` when the type sets none).
 */
enum class WallType(val restitution: Double, val friction: Double? = null) {
    /** An ordinary wall. */
    NORMAL(restitution = 0.75),

    /** Sticky rubber: kills the bounce and grips the ball. */
    STICKY(restitution = 0.12, friction = 0.80),

    /** Trampoline rubber: the ball leaves faster than it arrived. */
    BOUNCY(restitution = 1.25),

    /** Solid from one side only. */
    ONE_WAY(restitution = 0.75),
}
