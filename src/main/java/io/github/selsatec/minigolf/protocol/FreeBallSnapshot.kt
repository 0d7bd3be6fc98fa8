package io.github.selsatec.minigolf.protocol

import kotlinx.serialization.Serializable

/** State of one free-standing ball in a tick; its id follows from its list position. */
@Serializable
data class FreeBallSnapshot(
    val x: Double,
    val y: Double,
    val vx: Double,
    val vy: Double,
    val spinX: Double = 0.0,
    val spinY: Double = 0.0,
    val sideSpin: Double = 0.0,
    val inHole: Boolean = false,
)
