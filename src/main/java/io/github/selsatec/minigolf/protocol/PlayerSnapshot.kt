package io.github.selsatec.minigolf.protocol

import kotlinx.serialization.Serializable

/** Zustand einer Kugel in einem Tick. */
@Serializable
data class PlayerSnapshot(
    val playerId: Int,
    val x: Double,
    val y: Double,
    val vx: Double,
    val vy: Double,
    val inHole: Boolean,
    val ghost: Boolean,
    val strokes: Int,
    val finished: Boolean,
    val restX: Double,
    val restY: Double,
    val spinX: Double = 0.0,
    val spinY: Double = 0.0,
    val sideSpin: Double = 0.0,
    val pinned: Boolean = false,
    val stillTicks: Int = 0,
    val anchorX: Double? = null,
    val anchorY: Double? = null,
    val splashed: Boolean = false,
    val shot: ShotData? = null,
    /** tick of `shot`. -1 means no shot. */
    val shotTick: Long = -1L,
)
