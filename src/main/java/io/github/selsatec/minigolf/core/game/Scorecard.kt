/*
 * Keeps an immutable per-player list of strokes, one entry per finished hole. Each recorded hole
 * returns a new Scorecard, so callers start from empty and chain withHoleResult calls.
 */
package io.github.selsatec.minigolf.core.game

/**
 * The classic minigolf scorecard: strokes per hole per player.
 *
 * Totals are simple sums over the recorded holes.
 */
public data class Scorecard(
    /** Strokes per finished hole, in hole order, per player. */
    public val strokes: Map<PlayerId, List<Int>>,
) {
    /** Strokes of [player] for every finished hole, in hole order. */
    public fun strokesOf(player: PlayerId): List<Int> = strokes[player] ?: emptyList()

    /** Total strokes of [player] across the finished holes. */
    public fun total(player: PlayerId): Int = strokesOf(player).sum()

    /** Record the results of a finished hole for every player. */
    public fun withHoleResult(results: Map<PlayerId, Int>): Scorecard = Scorecard(
        strokes.mapValues { (player, holes) ->
            require(player in results) { "missing result for $player" }
            // Only players already on the card get a result appended. Extra keys in results are
            // ignored, and a missing player fails the require with an IllegalArgumentException.
            holes + results.getValue(player)
        },
    )

    public companion object {
        public fun empty(players: List<Player>): Scorecard = Scorecard(players.associate { it.id to emptyList() })
    }
}
