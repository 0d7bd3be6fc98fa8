/*
 * Turns per-player ball positions, sampled once per tick, into how far each ball appears to have
 * rolled. `update` must receive every current position on each call, and `rollOf` then reads the
 * stored travel as a fraction of one turn of a ball of the given radius, together with the latest
 * direction and speed.
 */
package io.github.selsatec.minigolf.android.game.effects

import io.github.selsatec.minigolf.core.game.PlayerId
import io.github.selsatec.minigolf.core.math.Vec2
import kotlin.math.PI
import kotlin.math.floor

/**
 * Accumulates ball travel per player from successive position samples. Moves longer than
 * [jumpDistance] only update the position and are not counted as rolling.
 */
class RollTracker(private val radius: Double, private val jumpDistance: Double = 80.0) {

    /**
     * Direction is a unit vector. It keeps its value from the last move of measurable length and
     * starts as +x.
     */
    private class Track(
        var position: Vec2,
        var travelled: Double,
        var direction: Vec2,
        var speed: Double,
    )

    private val tracks = HashMap<PlayerId, Track>()

    fun update(positions: Map<PlayerId, Vec2>, dtSeconds: Double) {
        /**
         * Players missing from `positions` are dropped, so a player who reappears starts again
         * with zero travel.
         */
        tracks.keys.retainAll(positions.keys)
        for ((id, position) in positions) {
            val track = tracks[id]
            if (track == null) {
                // A first sample can only set a baseline, because no distance can be measured
                // without a previous position.
                tracks[id] = Track(position, 0.0, Vec2(1.0, 0.0), 0.0)
                continue
            }
            val delta = position - track.position
            val distance = delta.length
            track.position = position
            // The position is already updated, so the next sample measures from the new spot,
            // while travel, direction and speed keep their old values.
            if (distance > jumpDistance) continue // jumped rather than rolled
            track.travelled += distance
            // Moves of 1e-6 or less keep the old direction instead of dividing by almost zero.
            if (distance > 1e-6) track.direction = delta / distance
            track.speed = if (dtSeconds > 0) distance / dtSeconds else 0.0
        }
    }

    /** The roll of [player]; a player not tracked yet has not turned at all. */
    fun rollOf(player: PlayerId): Roll {
        val track = tracks[player]
                ?: return Roll(0.0, Vec2(1.0, 0.0), 0.0)
        // Example: with radius 5 and 40 travelled, one turn is about 31.42, turns is about 1.273,
        // and the reported fraction is about 0.273.
        val turns = track.travelled / (2.0 * PI * radius)
        return Roll(
            phase = turns - floor(turns),
            direction = track.direction,
            speed = track.speed,
        )
    }
}
