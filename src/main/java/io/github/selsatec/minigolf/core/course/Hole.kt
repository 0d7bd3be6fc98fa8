/*
 * Holds one hole's layout as data and derives what play needs from it: a bounding box, the static
 * collision surfaces, water and acid checks, and a ready physics world. The bounds and the static
 * colliders are lazy, so each is built on first access and then reused by every later call.
 * createPhysicsWorld joins the static colliders with the caller's dynamic ones and passes the
 * single cup, teleporters and magnets on unchanged. Surface lookup goes through a ZonedSurfaceMap
 * over the ground material and zones, with tuning's surfaceOf mapping materials to physics.
 */
package io.github.selsatec.minigolf.core.course

import io.github.selsatec.minigolf.core.math.Bounds
import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.CircleObstacle
import io.github.selsatec.minigolf.core.physics.Collider
import io.github.selsatec.minigolf.core.physics.Cup
import io.github.selsatec.minigolf.core.physics.Magnet
import io.github.selsatec.minigolf.core.physics.PhysicsWorld
import io.github.selsatec.minigolf.core.physics.Teleporter
import io.github.selsatec.minigolf.core.tuning.Tuning

/**
 * One hole: tee position, cup and obstacle geometry, plus surfaces such as magnets, mines,
 * one-way blocks, water and acid (see [Shape]).
 */
data class Hole(
    val id: String,
    val name: String,
    val par: Int,
    val tee: Vec2,
    val cup: Cup,
    val ground: Material = Material.GRASS,
    /** Barrier polylines. */
    val walls: List<Wall> = emptyList(),
    /** Round obstacles. */
    val obstacles: List<CircleObstacle> = emptyList(),
    /** Surface zones on top of the ground. */
    val zones: List<SurfaceZone> = emptyList(),
    /** Water areas. */
    val water: List<Shape> = emptyList(),
    /** Acid areas. */
    val acid: List<Shape> = emptyList(),
    /** Entry → exit teleporters. */
    val teleporters: List<Teleporter> = emptyList(),
    /** Magnets. */
    val magnets: List<Magnet> = emptyList(),
    /** Explosives. */
    val mines: List<Mine> = emptyList(),
    /** Blocks. */
    val blocks: List<Block> = emptyList(),
    /** One-way barriers. */
    val oneWays: List<OneWayBlock> = emptyList(),
    /** Positions of free-standing balls (ID = [FREE_BALL_ID_BASE] + index). */
    val freeBalls: List<Vec2> = emptyList(),
) {
    /**
     * Runs on every construction, including copy(), so no Hole can exist with an invalid par.
     */
    init {
        // A par of 0 or below throws IllegalArgumentException.
        require(par >= 1) { "par must be at least 1, was $par" }
    }

    /** Bounding box of tee, cup, walls, obstacles, zones, hazards, teleporters, one-ways and free balls. Computed once. */
    val bounds: Bounds by lazy {
        // Starts from the tee and the cup's circle, and each following step widens the box with
        // union. Mines, magnets and blocks are not counted.
        var result = Bounds.of(listOf(tee)).union(Bounds.around(cup.position, cup.radius))
        walls.forEach { result = result.union(Bounds.of(it.points)) }
        obstacles.forEach { result = result.union(Bounds.around(it.center, it.radius)) }
        zones.forEach { result = result.union(it.shape.bounds) }
        water.forEach { result = result.union(it.bounds) }
        acid.forEach { result = result.union(it.bounds) }
        teleporters.forEach {
            // Both the entry and the exit point count, each padded by the same teleporter radius.
            result = result.union(Bounds.around(it.entry, it.radius))
                .union(Bounds.around(it.exit, it.radius))
        }
        oneWays.forEach { result = result.union(it.bounds) }
        // Free balls are padded by the fixed BALL_RADIUS, since a bare Vec2 carries no size.
        freeBalls.forEach { result = result.union(Bounds.around(it, BALL_RADIUS)) }
        result
    }

    /** All static collision surfaces: wall segments, middles of one-way blocks and the circles. */
    val staticColliders: List<Collider> by lazy {
        // Keeps the order wall segments, one-way middles, then circles. Mines and blocks are not
        // part of it.
        walls.flatMap { it.segments() } + oneWays.map { it.middle() } + obstacles
    }

    /**
     * Returns false when there are no water shapes. isAcid below works the same way on the acid
     * list.
     */
    fun isWater(position: Vec2): Boolean = water.any { it.contains(position) }

    fun isAcid(position: Vec2): Boolean = acid.any { it.contains(position) }

    /** Water or acid. */
    fun isHazard(position: Vec2): Boolean = isWater(position) || isAcid(position)

    /**
     * Builds the [PhysicsWorld] for this hole with [tuning] (effective physics) and the given
     * extra [dynamicColliders].
     */
    fun createPhysicsWorld(
        tuning: Tuning = Tuning.DEFAULT,
        dynamicColliders: List<Collider> = emptyList(),
    ): PhysicsWorld = PhysicsWorld(
        colliders = staticColliders + dynamicColliders,
        cups = listOf(cup),
        surfaces = ZonedSurfaceMap(ground, zones, tuning::surfaceOf),
        config = tuning.effectivePhysics,
        teleporters = teleporters,
        magnets = magnets,
    )

    /**
     * With FREE_BALL_ID_BASE at 1000, the free ball at index 2 gets ID 1002.
     */
    companion object {
        /** Ball radius in design units. */
        const val BALL_RADIUS: Double = 10.0

        /** ID base for [freeBalls]. */
        const val FREE_BALL_ID_BASE: Int = 1000
    }
}
