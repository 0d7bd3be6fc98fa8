package io.github.selsatec.minigolf.core.tuning

import kotlinx.serialization.Serializable

/**
 * Rohdaten der Gameplay-Tuning-Konstanten.
 *
 * Diese Werte steuern das Spielgefühl (Schussstärke, Reibung,
 * Abprall, …).
 */
@Serializable
data class PhysicsData(
    val maxShotSpeed: Double,
    val maxBallSpeed: Double,
    val stopSpeed: Double,
    val wallFriction: Double,
    val ballRestitution: Double,
    val cupPullRange: Double,
    val cupPullStrength: Double,
    val spinStrength: Double,
    val sideSpinStrength: Double,
    val slipFriction: Double,
    val cushionSpinRetain: Double,
    val curveStrength: Double,
    val sideSpinDecay: Double,
    val cushionSideTransfer: Double,
    val bouncyLaunch: Double,
    val spinGripSpeed: Double,
    val spinGripMin: Double,
)
