package io.github.selsatec.minigolf.core.game

/** A participant in a round. */
data class Player(val id: PlayerId, val name: String)
