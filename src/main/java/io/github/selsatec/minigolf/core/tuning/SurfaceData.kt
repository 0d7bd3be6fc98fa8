/*
 * Serializable per-material surface values as they are stored in the tuning file.
 */
package io.github.selsatec.minigolf.core.tuning

import kotlinx.serialization.Serializable

@Serializable
data class SurfaceData(
    val rollingResistance: Double,
    val linearDamping: Double,
)
