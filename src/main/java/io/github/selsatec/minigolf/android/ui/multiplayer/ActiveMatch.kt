package io.github.selsatec.minigolf.android.ui.multiplayer

import io.github.selsatec.minigolf.android.game.session.MatchContent

/**
 * A multiplayer match that is currently being played.
 */
data class ActiveMatch(val matchId: Int, val content: MatchContent)
