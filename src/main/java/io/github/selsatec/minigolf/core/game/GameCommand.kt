/*
 * Commands a game accepts: a player's shot, removing a player, or advancing to the next hole.
 */
package io.github.selsatec.minigolf.core.game

import io.github.selsatec.minigolf.core.physics.Shot

sealed interface GameCommand {
    data class Shoot(
        val player: PlayerId,
        val shot: Shot,
    ) : GameCommand

    data class RemovePlayer(
        val player: PlayerId,
    ) : GameCommand

    data object NextHole : GameCommand
}
