/*
 * Tracks one player's ball, stroke count, finish flag, stillness tracking and latest shot on the
 * current hole.
 */
package io.github.selsatec.minigolf.core.game

import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.Ball
import io.github.selsatec.minigolf.core.physics.Shot

/** Per-player state for the current hole. */
data class PlayerHoleState(
    val player: PlayerId,
    val ball: Ball,
    val strokes: Int,
    /** Where the ball last came to rest. */
    val lastRestPosition: Vec2,
    val finished: Boolean,
    /** Where the ball has been nearly still, and for how many ticks; null when not tracked. */
    val stillAnchor: Vec2? = null,
    val stillTicks: Int = 0,
    val splashed: Boolean = false,
    /** The latest shot and the tick it was taken at; -1 when none. */
    val lastShot: Shot? = null,
    val lastShotTick: Long = -1,
) {
    /**
     * Both conditions must hold, so a finished player stays blocked even when the ball is at rest.
     */
    val canShoot: Boolean get() = !finished && !ball.isMoving
}
