/*
 * Holds one hole's serializable layout: its identity, par, tee, cup, ground material and lists of
 * course elements.
 */
package io.github.selsatec.minigolf.core.course.format

import io.github.selsatec.minigolf.core.math.Vec2
import kotlinx.serialization.Serializable

/**
 * Every list defaults to empty and ground defaults to MaterialData.GRASS, so input may leave those
 * fields out; id, name, par, tee and cup have no defaults, so decoding requires them.
 */
@Serializable
data class HoleData(
    val id: String,
    val name: String,
    val par: Int,
    @Serializable(with = Vec2ArraySerializer::class) val tee: Vec2,
    val cup: CupData,
    val ground: MaterialData = MaterialData.GRASS,
    val walls: List<WallData> = emptyList(),
    val obstacles: List<ObstacleData> = emptyList(),
    val zones: List<ZoneData> = emptyList(),
    val water: List<ShapeData> = emptyList(),
    val acid: List<ShapeData> = emptyList(),
    val teleporters: List<TeleporterData> = emptyList(),
    val magnets: List<MagnetData> = emptyList(),
    val mines: List<MineData> = emptyList(),
    val blocks: List<BlockData> = emptyList(),
    val oneWays: List<OneWayData> = emptyList(),
    // Each position is written with Vec2ArraySerializer
    val balls: List<@Serializable(with = Vec2ArraySerializer::class) Vec2> = emptyList(),
)
