/*
 * Maps the engine's game state to the serializable snapshot and back. `toSnapshot` flattens each
 * player's ball, strokes, rest and stillness data, the scorecard, blocks and free balls into plain
 * fields. It turns the field's touch set into sorted two-element lists and its fuse map into
 * key-sorted three-element lists. `toGameState` rebuilds state against a supplied course and
 * profile list, dropping profiles and score rows whose ids are absent from the snapshot. While
 * rebuilding, it clamps out-of-range block status ordinals and skips touch or fuse entries of the
 * wrong length.
 */
package io.github.selsatec.minigolf.protocol

import io.github.selsatec.minigolf.core.course.Course
import io.github.selsatec.minigolf.core.course.Hole
import io.github.selsatec.minigolf.core.game.BlockState
import io.github.selsatec.minigolf.core.game.BlockStatus
import io.github.selsatec.minigolf.core.game.BlockTouch
import io.github.selsatec.minigolf.core.game.FieldState
import io.github.selsatec.minigolf.core.game.GamePhase
import io.github.selsatec.minigolf.core.game.GameState
import io.github.selsatec.minigolf.core.game.MineFuse
import io.github.selsatec.minigolf.core.game.Player
import io.github.selsatec.minigolf.core.game.PlayerHoleState
import io.github.selsatec.minigolf.core.game.PlayerId
import io.github.selsatec.minigolf.core.game.Scorecard
import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.Ball
import io.github.selsatec.minigolf.core.physics.BallId

/**
 * Converts between the engine’s [GameState] and the wire [GameSnapshot]. Collections are
 * sorted so encoded snapshots stay deterministic.
 */

fun GameState.toSnapshot(matchId: Int): GameSnapshot = GameSnapshot(
    matchId = matchId,
    tick = tick,
    holeIndex = holeIndex,
    phase = when (phase) {
        // The `when` has no else branch, so adding a `GamePhase` value fails to compile until a
        // wire phase is chosen for it.
        GamePhase.PLAYING -> MatchPhase.PLAYING
        GamePhase.HOLE_COMPLETE -> MatchPhase.HOLE_COMPLETE
        GamePhase.COURSE_COMPLETE -> MatchPhase.COURSE_COMPLETE
    },
    players = playerStates.map { player ->
        PlayerSnapshot(
            playerId = player.player.value,
            x = player.ball.position.x,
            y = player.ball.position.y,
            vx = player.ball.velocity.x,
            vy = player.ball.velocity.y,
            inHole = player.ball.inHole,
            ghost = player.ball.ghost,
            strokes = player.strokes,
            finished = player.finished,
            restX = player.lastRestPosition.x,
            restY = player.lastRestPosition.y,
            spinX = player.ball.spin.x,
            spinY = player.ball.spin.y,
            sideSpin = player.ball.sideSpin,
            pinned = player.ball.pinned,
            stillTicks = player.stillTicks,
            anchorX = player.stillAnchor?.x,
            anchorY = player.stillAnchor?.y,
            splashed = player.splashed,
            shot = player.lastShot?.let { ShotData.of(it) },
            shotTick = player.lastShotTick,
        )
    },
    scorecard = players.map { player ->
        ScoreRow(player.id.value, scorecard.strokesOf(player.id))
    },
    blocks = field.blocks.map { block ->
        BlockSnapshot(
            x = block.position.x,
            y = block.position.y,
            hitsLeft = block.hitsLeft,
            status = block.status.ordinal,
        )
    },
    explodedMines = field.explodedMines.sorted(),
    touching = field.touching
        .map { listOf(it.ball, it.block) }
        .sortedWith(compareBy({ it[0] }, { it[1] })),
    fuses = field.fuses.toSortedMap().map { (block, fuse) ->
        listOf(block, fuse.ball, fuse.ticksLeft)
    },
    freeBalls = field.freeBalls.map { ball ->
        FreeBallSnapshot(
            x = ball.position.x,
            y = ball.position.y,
            vx = ball.velocity.x,
            vy = ball.velocity.y,
            spinX = ball.spin.x,
            spinY = ball.spin.y,
            sideSpin = ball.sideSpin,
            inHole = ball.inHole,
        )
    },
)

/**
 * Rebuilds an engine [GameState] from a snapshot. [players] supplies the player profiles;
 * only those present in the snapshot are kept.
 */
fun GameSnapshot.toGameState(course: Course, players: List<Player>): GameState {
    // Ids of the players carried in the snapshot; both the supplied profiles and the scorecard
    // rows are filtered against this set.
    val ids = this.players.map { it.playerId }.toSet()
    // Keeps the order of the supplied profiles, not the snapshot's order. A snapshot player with
    // no matching profile still gets a hole state below.
    val presentPlayers = players.filter { player -> player.id.value in ids }
    return GameState(
        course = course,
        players = presentPlayers,
        holeIndex = holeIndex,
        phase = when (phase) {
            // Inverse of the phase mapping in `toSnapshot`; both `when`s are exhaustive, so the
            // two enums must stay in step.
            MatchPhase.PLAYING -> GamePhase.PLAYING
            MatchPhase.HOLE_COMPLETE -> GamePhase.HOLE_COMPLETE
            MatchPhase.COURSE_COMPLETE -> GamePhase.COURSE_COMPLETE
        },
        playerStates = this.players.map { snap ->
            val id = PlayerId(snap.playerId)
            // Each player's ball takes its id from `id.ballId`, while free balls below get ids
            // from their list position, e.g. the third free ball gets `BallId(1002)`.
            PlayerHoleState(
                player = id,
                ball = Ball(
                    id = id.ballId,
                    position = Vec2(snap.x, snap.y),
                    velocity = Vec2(snap.vx, snap.vy),
                    inHole = snap.inHole,
                    ghost = snap.ghost,
                    spin = Vec2(snap.spinX, snap.spinY),
                    sideSpin = snap.sideSpin,
                    pinned = snap.pinned,
                ),
                strokes = snap.strokes,
                lastRestPosition = Vec2(snap.restX, snap.restY),
                finished = snap.finished,
                stillAnchor = if (snap.anchorX != null && snap.anchorY != null) {
                    // The anchor is restored only when both coordinates are present; if either one
                    // is null, the anchor becomes null.
                    Vec2(snap.anchorX, snap.anchorY)
                } else {
                    null
                },
                stillTicks = snap.stillTicks,
                splashed = snap.splashed,
                lastShot = snap.shot?.toShot(),
                lastShotTick = snap.shotTick,
            )
        },
        scorecard = Scorecard(
            strokes = scorecard
                .filter { row -> row.playerId in ids }
                .associate { PlayerId(it.playerId) to it.strokes },
        ),
        tick = tick,
        field = FieldState(
            blocks = blocks.map { b ->
                BlockState(
                    position = Vec2(b.x, b.y),
                    hitsLeft = b.hitsLeft,
                    status = BlockStatus.entries[b.status.coerceIn(0, BlockStatus.entries.lastIndex)],
                )
            },
            explodedMines = explodedMines.toSet(),
            touching = touching.filter { it.size == 2 }
                .map { BlockTouch(it[0], it[1]) }.toSet(),
            fuses = fuses.filter { it.size == 3 }
                .associate { it[0] to MineFuse(ball = it[1], ticksLeft = it[2]) },
            // Free balls get synthetic ids starting at 1000.
            freeBalls = freeBalls.mapIndexed { index, free ->
                Ball(
                    id = BallId(index + Hole.FREE_BALL_ID_BASE),
                    position = Vec2(free.x, free.y),
                    velocity = Vec2(free.vx, free.vy),
                    inHole = free.inHole,
                    spin = Vec2(free.spinX, free.spinY),
                    sideSpin = free.sideSpin,
                )
            },
        ),
    )
}
