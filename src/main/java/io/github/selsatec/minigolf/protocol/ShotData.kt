/*
 * Carries a shot over the wire as five doubles. `of` flattens a `Shot`, and `toShot` rebuilds one
 * only when every value is finite and in range.
 */
package io.github.selsatec.minigolf.protocol

import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.Shot
import kotlinx.serialization.Serializable

/**
 * Wire-format representation of a [Shot] using plain primitives. [toShot] rebuilds the typed
 * domain object and **validates** the input, returning null for anything out of range.
 */
@Serializable
data class ShotData(
    val dx: Double,
    val dy: Double,
    val power: Double,
    val ex: Double = 0.0,
    val ey: Double = 0.0,
) {
    fun toShot(): Shot? {
        // Reject NaN and infinite components before any range checks.
        if (!dx.isFinite() || !dy.isFinite() || !power.isFinite() ||
            !ex.isFinite() || !ey.isFinite()
        ) return null
        // A zero direction has no heading, so it yields null.
        if (dx == 0.0 && dy == 0.0) return null
        if (power !in 0.0..1.0) return null
        // English may have length at most 1, so (0.6, 0.8) passes at exactly 1 squared.
        if (ex * ex + ey * ey > 1.0) return null
        return Shot(Vec2(dx, dy), power, Vec2(ex, ey))
    }

    companion object {
        fun of(shot: Shot) = ShotData(shot.direction.x, shot.direction.y, shot.power, shot.english.x, shot.english.y)
    }
}
