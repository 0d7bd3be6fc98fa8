/*
 * Runs a shot forward through the engine's handle and tick calls, collecting the player's ball
 * positions until the flight ends. Each tick's state feeds the next, and the passed-in state is
 * only read.
 */
package io.github.selsatec.minigolf.core.game

import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.Shot

/**
 * Flight preview of a prospective shot: the simulated ball path and how the
 * shot would play out — all without touching the actual game state.
 */
public data class ShotPreview(
    /** Ball positions per simulated tick (including the start position). */
    val path: List<PreviewPoint>,
    /** How the simulated flight ended. */
    val end: PreviewEnd,
)

/** Upper bound on simulated ticks for a flight preview. */
public const val DEFAULT_PREVIEW_TICKS: Int = 720

/**
 * Preview the flight of [shot] for [player] from the current [state] without
 * modifying anything: the shot is applied to the given state, the engine steps
 * the result tick by tick, and the trajectory is recorded until the ball comes
 * to rest, holes, enters water, leaves the course, lights a mine fuse or
 * [maxTicks] run out.
 *
 * Returns `null` when [player] has no state in [state] or the shot is not accepted.
 */
public fun GameEngine.previewShot(
    state: GameState,
    player: PlayerId,
    shot: Shot,
    maxTicks: Int = DEFAULT_PREVIEW_TICKS,
): ShotPreview? {
    val startState = state.stateOf(player) ?: return null
    val shotState = (handle(state, GameCommand.Shoot(player, shot)) as? CommandResult.Accepted)?.state
        ?: return null

    // The path starts at the pre-shot position with zero velocity, so a ball that comes to rest
    // after three ticks yields four points.
    val path = mutableListOf(PreviewPoint(startState.ball.position, Vec2.ZERO))
    var current = shotState
    repeat(maxTicks) {
        val tick = tick(current)
        // If the player's ball is gone from the ticked state, the flight counts as ended at rest.
        val ball = tick.state.stateOf(player)?.ball ?: return ShotPreview(path, PreviewEnd.REST)
        // Events are checked before the ball's point is added. A splash appends the splash
        // position, while going out of bounds adds nothing.
        for (event in tick.events) {
            if (event is GameEvent.Splash && event.player == player) {
                return ShotPreview(path + PreviewPoint(event.position, Vec2.ZERO), PreviewEnd.WATER)
            }
            if (event is GameEvent.OutOfBounds && event.player == player) {
                return ShotPreview(path, PreviewEnd.OUT_OF_BOUNDS)
            }
        }
        // Each point carries velocity plus spin as its motion vector.
        path += PreviewPoint(ball.position, ball.velocity + ball.spin)
        if (tick.state.field.fuses.values.any { it.ball == player.value }) {
            return ShotPreview(path, PreviewEnd.MINE)
        }
        if (ball.inHole) return ShotPreview(path, PreviewEnd.HOLED)
        if (!ball.isMoving) return ShotPreview(path, PreviewEnd.REST)
        current = tick.state
    }
    // A non-positive maxTicks skips the loop, giving TIMEOUT with only the start point.
    return ShotPreview(path, PreviewEnd.TIMEOUT)
}
