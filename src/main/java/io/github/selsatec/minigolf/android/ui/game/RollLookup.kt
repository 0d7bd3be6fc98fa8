/*
 * Adapts the roll tracker into a plain function from player to roll, so callers need only a
 * lambda.
 */
package io.github.selsatec.minigolf.android.ui.game

import io.github.selsatec.minigolf.android.game.effects.Roll
import io.github.selsatec.minigolf.android.game.effects.RollTracker
import io.github.selsatec.minigolf.core.game.PlayerId

/** Maps a ball's player to its roll state via [RollTracker.rollOf]. */
internal class RollLookup(
    private val tracker: RollTracker,
) : (PlayerId) -> Roll {
    override fun invoke(playerId: PlayerId): Roll = tracker.rollOf(playerId)
}
