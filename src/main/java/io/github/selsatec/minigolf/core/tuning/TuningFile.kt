package io.github.selsatec.minigolf.core.tuning

import io.github.selsatec.minigolf.core.course.format.MaterialData
import kotlinx.serialization.Serializable

/**
 * The serializable shape of one tuning document: a format version, the
 * physics values, per-material surface data and the game rules.
 */
@Serializable
data class TuningFile(
    val formatVersion: Int,
    val physics: PhysicsData,
    val materials: Map<MaterialData, SurfaceData>,
    val rules: RulesData,
)
