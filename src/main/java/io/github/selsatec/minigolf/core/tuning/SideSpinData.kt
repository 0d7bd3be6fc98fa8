/*
 * Maps side spin settings between their JSON names and SideSpinMode, with one entry for each mode.
 */
package io.github.selsatec.minigolf.core.tuning

import io.github.selsatec.minigolf.core.physics.SideSpinMode
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SideSpinData {
    @SerialName("full")
    FULL,
    @SerialName("cushion")
    CUSHION,
    @SerialName("off")
    OFF;

    /**
     * toMode and of are inverses of each other. Neither when has an else branch, so adding a case
     * to either type breaks compilation until both are updated.
     */
    fun toMode(): SideSpinMode = when (this) {
        FULL -> SideSpinMode.FULL
        CUSHION -> SideSpinMode.CUSHION
        OFF -> SideSpinMode.OFF
    }

    companion object {
        fun of(mode: SideSpinMode): SideSpinData = when (mode) {
            SideSpinMode.FULL -> FULL
            SideSpinMode.CUSHION -> CUSHION
            SideSpinMode.OFF -> OFF
        }
    }
}
