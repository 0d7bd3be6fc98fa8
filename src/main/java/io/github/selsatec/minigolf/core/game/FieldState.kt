/*
 * Holds the runtime state of one hole: blocks with their remaining hits, exploded mines,
 * ball-block touch pairs, mine fuses and free balls. The companion factory is the intended
 * starting point and turns a Hole's static layout into this state.
 *
 * Derives field facts from a GameState by pairing each block in hole.blocks with its runtime state
 * at the same index in field.blocks. Standing blocks add wall segments, and sunk blocks cover
 * water, so isWaterAt treats their squares as dry. pushBlock checks a one-step move and returns
 * the new block state without storing it.
 */
package io.github.selsatec.minigolf.core.game

import io.github.selsatec.minigolf.core.course.Block
import io.github.selsatec.minigolf.core.course.BlockKind
import io.github.selsatec.minigolf.core.course.Hole
import io.github.selsatec.minigolf.core.math.Bounds
import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.Ball
import io.github.selsatec.minigolf.core.physics.BallId
import io.github.selsatec.minigolf.core.physics.WallSegment
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sign
import kotlin.math.sqrt

/**
 * Runtime state of the hole.
 *
 * Erzeugen via [FieldState.of] aus einem [Hole].
 *
 * [blocks] tragen pro Block Position, verbleibende Hits und Status.
 */
data class FieldState(
    val blocks: List<BlockState> = emptyList(),
    val explodedMines: Set<Int> = emptySet(),
    val touching: Set<BlockTouch> = emptySet(),
    val fuses: Map<Int, MineFuse> = emptyMap(),
    val freeBalls: List<Ball> = emptyList(),
) {
    companion object {
        /**
         * Erzeugt eine frische `FieldState` aus dem Start-Layout eines [Hole].
         * Pro Block wird ein [BlockState] mit vollem Hit-Budget erzeugt.
         * Pro `freeBalls`-Eintrag wird ein [Ball] mit indizierender ID erzeugt.
         */
        fun of(hole: Hole): FieldState {
            // Each block starts STANDING with the full hit count taken from its hole definition.
            val blockStates = hole.blocks.map { block ->
                BlockState(position = block.position, hitsLeft = block.hits)
            }
            // Example: three free balls get IDs 1000, 1001 and 1002, following the hole's list
            // order.
            val runtimeBalls = hole.freeBalls.mapIndexed { index, position ->
                // Freie Bälle bekommen IDs ab 1000.
                Ball(
                    id = BallId(Hole.FREE_BALL_ID_BASE + index),
                    position = position,
                )
            }
            // Exploded mines, touches and fuses keep their empty defaults, so every hole starts
            // with none.
            return FieldState(blocks = blockStates, freeBalls = runtimeBalls)
        }
    }
}

/**
 * True while any player's ball or any active free ball is moving; inactive free balls are never
 * counted.
 */
val GameState.anyBallMoving: Boolean
    get() = playerStates.any { it.ball.isMoving } ||
        field.freeBalls.any { it.isActive && it.isMoving }

/**
 * Each segment carries its block index so a collision can be traced to its block; blocks with no
 * field entry are skipped.
 */
fun GameState.blockWalls(): List<Pair<Int, WallSegment>> = buildList {
    hole.blocks.forEachIndexed { i, block ->
        field.blocks.getOrNull(i)?.takeIf { it.status == BlockStatus.STANDING }?.let { state ->
            Block.walls(state.position, block.size, block.restitution).forEach { segment ->
                add(i to segment)
            }
        }
    }
}

fun GameState.isWaterAt(position: Vec2): Boolean =
    hole.isWater(position) && sunkBlockSquares().none { it.contains(position) }

fun GameState.sunkBlockSquares(): List<Bounds> = buildList {
    hole.blocks.forEachIndexed { i, block ->
        field.blocks.getOrNull(i)?.takeIf { it.status == BlockStatus.SUNK }?.let { state ->
            add(Block.square(state.position, block.size))
        }
    }
}

fun GameState.pushBlock(index: Int, direction: Vec2): BlockState? {
    val block = hole.blocks[index]
    val state = field.blocks[index]
    if (block.kind != BlockKind.MOVABLE || state.status != BlockStatus.STANDING || direction == Vec2.ZERO) return null

    // Snaps the push to one axis, with ties going to x; e.g. (3, -5) becomes (0, -1), so the block
    // moves one full size in negative y.
    val dominant = if (abs(direction.x) >= abs(direction.y)) {
        Vec2(sign(direction.x), 0.0)
    } else {
        Vec2(0.0, sign(direction.y))
    }

    val newPosition = state.position + dominant * block.size
    // All later checks use a square 2 units smaller than the block.
    val newSquare = Block.square(newPosition, block.size - 2.0)
    val outerBounds = hole.bounds
    if (newSquare.minX < outerBounds.minX || newSquare.minY < outerBounds.minY ||
        newSquare.maxX > outerBounds.maxX || newSquare.maxY > outerBounds.maxY
    ) return null

    val blockedByWall = hole.walls
        .flatMap { it.segments() }
        .any { it.crosses(newSquare) }
    if (blockedByWall) return null

    if (hole.obstacles.any { newSquare.distanceTo(it.center) < it.radius }) return null

    if (hole.blocks.indices.any { index != it && field.blocks[it].status == BlockStatus.STANDING &&
            Block.square(field.blocks[it].position, hole.blocks[it].size).overlaps(newSquare)
        }
    ) return null

    // A ball not in the hole stops the push when its center is closer to the square than its
    // radius minus 4.
    if (playerStates.any { !it.ball.inHole && newSquare.distanceTo(it.ball.position) < it.ball.radius - 4.0 }) return null

    val status = if (isWaterAt(newPosition)) BlockStatus.SUNK else BlockStatus.STANDING
    // The block sinks when its new center is over water that no sunk block already covers.
    return state.copy(position = newPosition, status = status)
}

private fun Bounds.overlaps(other: Bounds): Boolean =
    minX < other.maxX && other.minX < maxX && minY < other.maxY && other.minY < maxY

private fun Bounds.distanceTo(point: Vec2): Double {
    // Each axis gives zero while the point lies within that axis range, so a point inside the
    // square is at distance 0.
    val dx = max(minX - point.x, max(0.0, point.x - maxX))
    val dy = max(minY - point.y, max(0.0, point.y - maxY))
    return sqrt(dx * dx + dy * dy)
}

// Clips the segment against the area (Liang-Barsky); true if any part of it lies inside.
fun WallSegment.crosses(area: Bounds): Boolean {
    val dx = end.x - start.x
    val dy = end.y - start.y
    var t0 = 0.0
    var t1 = 1.0
    listOf(
        -dx to start.x - area.minX,
        dx to area.maxX - start.x,
        -dy to start.y - area.minY,
        dy to area.maxY - start.y,
    ).forEach { (p, q) ->
        if (p == 0.0) {
            // A segment parallel to this edge and outside it can never enter the area.
            if (q < 0.0) return false
        } else {
            val t = q / p
            if (p < 0.0) t0 = maxOf(t0, t) else t1 = minOf(t1, t)
            if (t0 > t1) return false
        }
    }
    return true
}
