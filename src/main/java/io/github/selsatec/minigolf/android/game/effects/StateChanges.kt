/*
 * Helpers that turn hole obstacles and collision speeds into effect triggers and their strength.
 */
package io.github.selsatec.minigolf.android.game.effects

import io.github.selsatec.minigolf.core.course.Hole
import io.github.selsatec.minigolf.core.math.Vec2

/** Index of the first bumper (an obstacle that kicks or bounces harder) within reach of [position], or -1. */
fun Hole.bumperAt(position: Vec2): Int =
    obstacles.indexOfFirst { obstacle ->
        (obstacle.kick > 0.0 || obstacle.restitution > 1.0) &&
            obstacle.center.distanceTo(position) < obstacle.radius + Hole.BALL_RADIUS + BUMPER_REACH
    }

/** Impact speed scaled to [0, 1], reaching 1 at [HARD_IMPACT_SPEED]. */
fun impactStrength(impactSpeed: Double): Double =
    (impactSpeed / HARD_IMPACT_SPEED).coerceIn(0.0, 1.0)

/** Impact speed below which a hit is not noticeable. */
const val MIN_NOTICEABLE_IMPACT = 80.0

/**
 * Extra reach beyond an obstacle's radius plus 10 within which a position still counts as at that
 * bumper.
 */
private const val BUMPER_REACH = 6.0
/**
 * Example: `impactStrength(600.0)` gives 0.5; 1200 or more gives 1, and negative speeds give 0.
 */
private const val HARD_IMPACT_SPEED = 1200.0
