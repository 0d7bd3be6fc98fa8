package io.github.selsatec.minigolf.core.game

/** Result of a single simulation step: the next state plus any events. */
public data class TickResult(
    public val state: GameState,
    public val events: List<GameEvent>,
)
