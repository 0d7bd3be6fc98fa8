/*
 * Turns the game state into the balls to draw this frame, in the order of state.playerStates, with
 * each player's roll and squash effects attached and scale left at 1.0.
 */
package io.github.selsatec.minigolf.android.ui.game.render

import io.github.selsatec.minigolf.android.game.effects.EffectFrame
import io.github.selsatec.minigolf.android.game.effects.Roll
import io.github.selsatec.minigolf.core.game.GameState
import io.github.selsatec.minigolf.core.game.PlayerId
import io.github.selsatec.minigolf.core.math.Vec2

/**
 * Builds one [BallSprite] per ball still on the course from a [GameState], using
 * [positions] where given in place of the ball's own position.
 *
 * Balls that have dropped into the cup are omitted. A ball's colour index is its
 * seat index, and [BallSprite.isLocal] follows [localPlayer].
 */
fun ballSprites(
    state: GameState,
    positions: Map<PlayerId, Vec2>,
    localPlayer: PlayerId,
    effects: EffectFrame = EffectFrame(),
    rollOf: (PlayerId) -> Roll? = { null },
): List<BallSprite> =
    state.playerStates.mapIndexedNotNull { index, ps ->
        if (ps.ball.inHole) {
            // Skipped balls still use up an index, so colorIndex stays the seat index: with seat 1
            // holed, the sprites get colorIndex 0 and 2.
            null
        } else {
            // Players absent from positions fall back to the ball's stored position.
            BallSprite(
                position = positions[ps.player] ?: ps.ball.position,
                radius = ps.ball.radius,
                isLocal = ps.player == localPlayer,
                colorIndex = index,
                roll = rollOf(ps.player),
                squash = effects.squash[ps.player],
            )
        }
    }
