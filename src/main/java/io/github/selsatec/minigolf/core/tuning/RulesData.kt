/*
 * Serialized gameplay rules, with the side spin setting stored under its JSON name.
 */
package io.github.selsatec.minigolf.core.tuning

import kotlinx.serialization.Serializable

@Serializable
data class RulesData(
    val maxStrokesPerHole: Int,
    val outOfBoundsPenalty: Int,
    val outOfBoundsMargin: Double,
    val sideSpin: SideSpinData,
)
