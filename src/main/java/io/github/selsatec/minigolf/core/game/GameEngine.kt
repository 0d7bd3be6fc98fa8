/*
 * Runs one minigolf hole, and the move from hole to hole, as pure transitions: each command or
 * tick takes an immutable GameState and returns a new state plus the events it produced. tick
 * steps the physics for unfinished players' balls and active free balls. It then applies block
 * hits, mine fuses, free-ball resets and the per-player rules (sunk, out of bounds, water, acid,
 * stuck), and completes the hole once every player is finished. completeHole sets HOLE_COMPLETE or
 * COURSE_COMPLETE and writes capped strokes to the scorecard. The only mutable state is the cached
 * physics world.
 */
package io.github.selsatec.minigolf.core.game

import io.github.selsatec.minigolf.core.course.Block
import io.github.selsatec.minigolf.core.course.BlockKind
import io.github.selsatec.minigolf.core.course.Course
import io.github.selsatec.minigolf.core.course.Hole
import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.Ball
import io.github.selsatec.minigolf.core.physics.PhysicsConfig
import io.github.selsatec.minigolf.core.physics.PhysicsEvent
import io.github.selsatec.minigolf.core.physics.PhysicsWorld
import io.github.selsatec.minigolf.core.physics.StepResult
import io.github.selsatec.minigolf.core.physics.WallSegment
import io.github.selsatec.minigolf.core.time.SimulationClock
import io.github.selsatec.minigolf.core.tuning.Tuning
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * Der Spielablauf für ein Loch und die Navigation zwischen Löchern:
 * Befehl oder Tick rein, neuer Zustand und Ereignisse raus.
 */
class GameEngine(val tuning: Tuning = Tuning.DEFAULT) {

  /**
   * Both are read through tuning on every access, so they always reflect the engine's tuning.
   */
  val rules: GameRules get() = tuning.rules
  val physicsConfig: PhysicsConfig get() = tuning.effectivePhysics

  /** Neues Spiel auf dem ersten Loch starten. */
  fun newGame(course: Course, players: List<Player>): GameState {
    // The three checks cover an empty roster, more than MAX_PLAYERS players, and duplicate ids; a
    // duplicate id would make two balls share one id.
    require(players.isNotEmpty()) { "a game needs at least one player" }
    require(players.size <= MAX_PLAYERS) { "at most $MAX_PLAYERS players allowed" }
    require(players.map { it.id }.toSet().size == players.size) { "player ids must be unique" }
    return startHole(course, players, holeIndex = 0, scorecard = Scorecard.empty(players), tick = 0)
  }

  /** Befehl verarbeiten. */
  fun handle(state: GameState, command: GameCommand): CommandResult = when (command) {
    is GameCommand.Shoot -> shoot(state, command)
    is GameCommand.RemovePlayer -> removePlayer(state, command.player)
    GameCommand.NextHole -> nextHole(state)
  }

  /**
   * Ein Spiel-Tick: Physik, Blöcke, Minen, freie Bälle und Regeln (Loch, Aus, Wasser, Säure,
   * steckengebliebene Bälle). [dt] ist die Simulations-Zeitscheibe in Sekunden.
   */
  fun tick(state: GameState, dt: Double = SimulationClock.TICK_SECONDS): TickResult {
    // Outside PLAYING only the tick counter advances, with no physics and no events.
    if (state.phase != GamePhase.PLAYING) return TickResult(state.copy(tick = state.tick + 1), emptyList())
    val events = mutableListOf<GameEvent>()

    // Gerade aufgesetzte Bälle bleiben Geister, bis sie sich voneinander trennen können.
    val shooters = state.playerStates.filterNot { it.finished }.map { it.ball }
    // Ghost release compares the unfinished players' balls only with each other; free balls are
    // not part of the overlap test.
    val floating = releaseGhosts(shooters)
    val freeBalls = state.field.freeBalls.filter { it.isActive }
    val blockWalls = state.blockWalls()
    // The world is reused across ticks by worldFor and is only rebuilt when the hole or the block
    // walls change.
    val step = worldFor(state.hole, blockWalls).step(floating + freeBalls, dt)
    step.events.forEach { events += GameEvent.Physics(it) }
    // Blocktreffer und Minen auswerten, danach freie Bälle zurücksetzen.
    val (balls, field) = burnMines(state.copy(field = hitBlocks(state, blockWalls, step, events)), step.balls, events)
    // The mined field with free balls reset where needed.
    val settledField = settleFreeBalls(state.copy(field = field), stepped = balls)

    // The map includes free balls too; getValue below throws if an unfinished player's ball is
    // missing from the step output.
    val byId = balls.associateBy { it.id }
    var next = state.copy(field = settledField)
    // Sunk and stopped come from the physics events, so a mine launch in this tick does not undo a
    // sink reported by the step.
    val sunk = step.events.filterIsInstance<PhysicsEvent.BallSunk>().map { it.ball }.toSet()
    val stopped = step.events.filterIsInstance<PhysicsEvent.BallStopped>().map { it.ball }.toSet()
    // Positions outside the hole bounds grown by outOfBoundsMargin count as out of bounds.
    val deadline = state.hole.bounds.expandedBy(rules.outOfBoundsMargin)

    val players = state.playerStates.map { previous ->
      if (previous.finished) return@map previous
      // keepStill runs before the rules, so stuck counting uses this tick's position.
      var player = previous.copy(ball = byId.getValue(previous.player.ballId))
        .keepStill()

      // Only the first matching case applies: a sunk ball is never also judged out of bounds, and
      // water takes precedence over acid.
      when {
        previous.player.ballId in sunk -> {
          player = player.copy(finished = true)
          events += GameEvent.Holed(player.player, player.strokes, par = state.hole.par)
        }
        // The ball returns to its last rest position with the penalty added; atRest can then
        // finish the player if the penalty reaches maxStrokesPerHole.
        !deadline.contains(player.ball.position) -> {
          player = player.putBack()
          events += GameEvent.OutOfBounds(player.player, rules.outOfBoundsPenalty)
          player = player.atRest(events)
        }
        // Water is tested against next, which already carries this tick's updated field, not the
        // field from before the tick.
        next.isWaterAt(player.ball.position) -> {
          val from = player.ball.position
          player = player.putBack()
          events += GameEvent.Splash(player.player, from, rules.outOfBoundsPenalty)
          player = player.copy(splashed = true).atRest(events)
        }
        // Acid sends the ball back to the tee instead of the last rest spot. It charges the same
        // penalty and emits Splash with its extra flag set to true.
        state.hole.isAcid(player.ball.position) -> {
          val from = player.ball.position
          // Säure: zurück zum Abschlag.
          player = player.putBack(to = state.hole.tee)
          events += GameEvent.Splash(player.player, from, rules.outOfBoundsPenalty, true)
          player = player.copy(splashed = true).atRest(events)
        }
        previous.player.ballId in stopped -> player = player.atRest(events)
        // After STUCK_TICKS consecutive ticks near one anchor (one second at the default dt of
        // 1/60), the ball is forced to rest and that spot becomes its rest position.
        player.stillTicks >= STUCK_TICKS ->
          player = player.copy(ball = player.ball.stopped().copy(pinned = true)).atRest(events)
      }
      // Resetting here makes a new shot start counting from a fresh anchor.
      if (!player.ball.isMoving) player = player.copy(stillAnchor = null, stillTicks = 0)
      player
    }
    next = next.copy(playerStates = players, tick = state.tick + 1)

    // Completion happens in the same tick as the last player finishing, whether by sinking or by
    // reaching the stroke limit.
    if (players.all { it.finished }) next = next.completeHole(events)
    return TickResult(next, events)
  }

  /**
   * Freie Bälle, die ins Aus, ins Wasser oder in Säure geraten, springen an ihre
   * Startposition des Lochs zurück. Jeder andere Ergebnis-Ort bleibt gültig.
   */
  private fun settleFreeBalls(state: GameState, stepped: List<Ball>): FieldState {
    // Free balls in the field line up by index with hole.freeBalls, which supply the start
    // position for each reset.
    if (state.field.freeBalls.isEmpty()) return state.field
    val byId = stepped.associateBy { it.id }
    val deadline = state.hole.bounds.expandedBy(rules.outOfBoundsMargin)
    val settled = state.field.freeBalls.mapIndexed { i, ball ->
      val moved = byId[ball.id] ?: return@mapIndexed ball
      when {
        !moved.isActive -> moved
        // Out of bounds, water and acid all reset to the start spot with zero velocity; free balls
        // carry no stroke penalty.
        !deadline.contains(moved.position) -> moved.stopped().copy(position = state.hole.freeBalls[i])
        state.isWaterAt(moved.position) -> moved.stopped().copy(position = state.hole.freeBalls[i])
        state.hole.isAcid(moved.position) -> moved.stopped().copy(position = state.hole.freeBalls[i])
        else -> moved
      }
    }
    return state.field.copy(freeBalls = settled)
  }

  /**
   * Zählt, wie lange ein bewegter Ball in der Nähe seines Ankers bleibt; nach
   * [STUCK_TICKS] gilt er als steckengeblieben.
   */
  private fun PlayerHoleState.keepStill(): PlayerHoleState {
    // A resting ball is left unchanged; tick clears the anchor for it afterwards.
    if (!ball.isMoving) return this
    val anchor = stillAnchor
    // Example: anchor (10,10) and ball at (11,11) gives a distance of about 1.41, within 2.0, so
    // the count rises. A ball at (13,10) is 3.0 away, so it becomes the new anchor with the count
    // at 0.
    val still = anchor != null && anchor.distanceTo(ball.position) <= STUCK_DISTANCE
    return if (still) copy(stillTicks = stillTicks + 1) else copy(stillAnchor = ball.position, stillTicks = 0)
  }

  /**
   * Blocktreffer auswerten: Ein (Ball, Block)-Kontakt zählt nur einmal, solange der Ball den
   * Block berührt. Zerbrechliche Blöcke verlieren einen Treffer, bewegliche werden vom Ball
   * weggeschoben.
   */
  private fun hitBlocks(
    state: GameState, blockWalls: List<Pair<Int, WallSegment>>, step: StepResult, events: MutableList<GameEvent>,
  ): FieldState {
    // With no blocks, stale touches are dropped and nothing else changes.
    if (blockWalls.isEmpty()) return state.field.copy(touching = emptySet())
    // Block walls come after the hole's static colliders in the world. Example: with 12 static
    // colliders, collider index 14 maps to blockWalls[2], whose first value is the block index.
    val offset = state.hole.staticColliders.size
    // next is a whole GameState, so pushBlock and later hits in the same loop see the blocks
    // already updated.
    var next = state
    val fresh = linkedSetOf<BlockTouch>()
    val wallHits = step.events.filterIsInstance<PhysicsEvent.WallHit>()
    for (hit in wallHits) {
      val block = blockWalls.getOrNull(hit.colliderIndex - offset)?.first ?: continue
      val touch = BlockTouch(hit.ball.value, block)
      // Ein bestehender Kontakt zählt nicht, und pro Tick zählt jedes Paar nur einmal.
      if (touch in state.field.touching || !fresh.add(touch)) continue
      val spec = next.hole.blocks[block]
      // Broken or sunk blocks ignore hits, even though their walls may still be reported this
      // tick.
      val current = next.field.blocks[block].takeIf { it.status == BlockStatus.STANDING } ?: continue
      val shaken = when (spec.kind) {
        BlockKind.BREAKABLE -> {
          // Example: a block with one hit left drops to 0, becomes BROKEN, and emits BlockBroken.
          val left = current.hitsLeft - 1
          if (left <= 0) events += GameEvent.BlockBroken(block, current.position)
          current.copy(hitsLeft = left, status = if (left <= 0) BlockStatus.BROKEN else BlockStatus.STANDING)
        }
        BlockKind.MOVABLE -> {
          val ball = step.balls.firstOrNull { it.id == hit.ball } ?: continue
          // The push direction runs from the ball's position after the step toward the block
          // centre; a null result from pushBlock leaves the block unchanged and emits no event.
          val updated = next.pushBlock(block, current.position - ball.position)
            ?: continue  // Block lässt sich nicht schieben – der Stoß bleibt wirkungslos
          events += GameEvent.BlockMoved(block, current.position, updated.position, updated.status == BlockStatus.SUNK)
          updated
        }
      }
      next = next.copy(field = next.field.copy(
        blocks = next.field.blocks.toMutableList().apply { set(block, shaken) },
      ))
    }
    // Auflagen neu ermitteln: berührt ein Ball noch einen Block, zählt der nächste Frame
    // nicht als neuer Treffer.
    val stillTouching = touchingBlocks(next, step.balls)
    // The stored touches are this tick's hits plus earlier touches, kept only while touchingBlocks
    // still sees the pair in contact. Re-hitting counts again only after the ball has moved clear.
    val carried = wallHits
      .mapNotNull { hit -> blockWalls.getOrNull(hit.colliderIndex - offset)?.let { BlockTouch(hit.ball.value, it.first) } }
    return next.field.copy(touching = (carried + state.field.touching).filter { it in stillTouching }.toSet())
  }

  /** Welche (Ball, Block)-Paare berühren sich gerade (Radius + Toleranz vs. Box)? */
  private fun touchingBlocks(state: GameState, balls: List<Ball>): Set<BlockTouch> {
    val touches = mutableSetOf<BlockTouch>()
    state.hole.blocks.forEachIndexed { index, spec ->
      val block = state.field.blocks[index]
      if (block.status != BlockStatus.STANDING) return@forEachIndexed
      // The test uses the block's current position, so a pushed block is tested where it now
      // stands.
      val box = Block.square(block.position, spec.size)
      for (ball in balls) {
        // dx and dy are the distance from the ball centre to the nearest point of the box, or zero
        // inside it. Example: a box from x 0 to 10 with the ball at x 12 gives dx 2. With the y
        // position inside, dy is 0; against radius 1 plus 1.5 tolerance, 4 ≤ 6.25 counts as
        // touching.
        val dx = maxOf(box.minX - ball.position.x, 0.0, ball.position.x - box.maxX)
        val dy = maxOf(box.minY - ball.position.y, 0.0, ball.position.y - box.maxY)
        if (dx * dx + dy * dy <= (ball.radius + TOUCH_TOLERANCE).let { it * it }) {
          touches += BlockTouch(ball.id.value, index)
        }
      }
    }
    return touches
  }

  /**
   * Minen: Ein Ball im Minenkreis zündet die Lunte; verlässt er den Kreis oder brennt sie ab,
   * explodiert die Mine und schleudert den Ball weg.
   */
  private fun burnMines(
    state: GameState, balls: List<Ball>, events: MutableList<GameEvent>,
  ): Pair<List<Ball>, FieldState> {
    val mines = state.hole.mines
    // With no mines, the stepped balls and field pass through untouched.
    if (mines.isEmpty()) return balls to state.field
    var exploded = state.field.explodedMines
    val fuses = state.field.fuses.toMutableMap()
    val result = balls.toMutableList()
    for ((index, mine) in mines.withIndex()) {
      // An exploded mine never re-arms for the rest of the hole.
      if (index in exploded) continue
      val fuse = fuses[index]
      if (fuse == null) {
        // Der erste aktive Ball im Kreis zündet die Lunte mit zufälliger Brenndauer.
        val carrier = result.indexOfFirst { it.isActive && it.position.distanceTo(mine.center) < mine.radius + it.radius }
        if (carrier >= 0) {
          val ball = result[carrier]
          // Geschätzte Verweildauer im Kreis in Ticks, begrenzt auf 1..MAX_FUSE_TICKS.
          val dwell = 2 * (mine.radius + ball.radius) / ball.velocity.length.coerceAtLeast(1.0)
          val ticks = (dwell * SimulationClock.TICKS_PER_SECOND).toInt().coerceIn(1, MAX_FUSE_TICKS)
          // nextInt(ticks) + 1 yields 1..ticks. The seed comes from tick, mine index and ball id,
          // so replaying the same ticks lights the same fuse length.
          fuses[index] = MineFuse(ball.id.value, Random(seed(state.tick, index, ball.id.value)).nextInt(ticks) + 1)
        }
        // A fuse lit this tick first burns on the following tick.
        continue
      }
      // Die Lunte brennt weiter, solange der Auslöser im Kreis bleibt.
      val carrier = result.indexOfFirst { it.id.value == fuse.ball }
      val ball = result.getOrNull(carrier)
      val ticksLeft = fuse.ticksLeft - 1
      val staysInside = ball != null && ball.isActive && ball.position.distanceTo(mine.center) < mine.radius + ball.radius
      // The mine detonates when the countdown hits zero, or when its carrier has left the circle,
      // gone inactive or disappeared from the list.
      if (ticksLeft > 0 && staysInside) {
        fuses[index] = fuse.copy(ticksLeft = ticksLeft)
      } else {
        // Detonation: Ball radial vom Minenzentrum wegschleudern.
        fuses.remove(index); exploded = exploded + index
        events += GameEvent.MineExploded(PlayerId(fuse.ball), index, mine.center)
        if (ball != null && ball.isActive) {
          val radial = ball.position - mine.center
          // Within 0.5 of the centre the radial direction is unreliable, so a seeded random angle
          // is used; the negated ball value keeps this seed apart from the ignition seed.
          val dir = if (radial.length > 0.5) radial.normalized() else {
            val angle = Random(seed(state.tick, index, -fuse.ball)).nextDouble(0.0, 2 * PI)
            Vec2(cos(angle), sin(angle))
          }
          // The launched ball loses ghost status, so it collides from the next step on.
          result[carrier] = ball.stopped().copy(velocity = dir * mine.power, ghost = false)
        }
      }
    }
    return result to state.field.copy(explodedMines = exploded, fuses = fuses)
  }

  // ---- Befehle ----

  private fun shoot(state: GameState, command: GameCommand.Shoot): CommandResult {
    // The checks run in a fixed order: phase, player known, not finished, ball at rest; the first
    // failure decides the rejection reason.
    if (state.phase != GamePhase.PLAYING) return CommandResult.Rejected(RejectionReason.WRONG_PHASE)
    val player = state.stateOf(command.player) ?: return CommandResult.Rejected(RejectionReason.UNKNOWN_PLAYER)
    if (player.finished) return CommandResult.Rejected(RejectionReason.PLAYER_FINISHED)
    if (player.ball.isMoving) return CommandResult.Rejected(RejectionReason.BALL_MOVING)

    val events = mutableListOf<GameEvent>()
    // lastRestPosition is the pre-shot spot, so out-of-bounds and water put the ball back where
    // the stroke started.
    var next = player.copy(
      ball = player.ball.struck(command.shot, physicsConfig),
      strokes = player.strokes + 1,
      lastRestPosition = player.ball.position,
      splashed = false,
      lastShot = command.shot,
      lastShotTick = state.tick,
    )
    events += GameEvent.StrokeTaken(next.player, next.strokes)
    // A shot too weak to move still costs a stroke and can finish the player by the stroke limit.
    if (!next.ball.isMoving) next = next.atRest(events)  // zu schwacher Schlag bleibt liegen

    val players = state.playerStates.map { if (it.player == next.player) next else it }
    // Block-Kontakte des geschossenen Balls vergessen, damit der nächste Treffer wieder zählt.
    val field = state.field.copy(touching = state.field.touching.filterNot { it.ball == next.player.value }.toSet())
    val result = state.copy(playerStates = players, field = field)
    // A shot that finishes the last player completes the hole in the same command.
    return CommandResult.Accepted(if (players.all { it.finished }) result.completeHole(events) else result, events)
  }

  private fun removePlayer(state: GameState, player: PlayerId): CommandResult {
    // Removal is accepted in any phase, including after the course is complete.
    if (state.players.none { it.id == player }) return CommandResult.Rejected(RejectionReason.UNKNOWN_PLAYER)
    val events = mutableListOf<GameEvent>(GameEvent.PlayerRemoved(player))
    var next = state.copy(
      players = state.players.filterNot { it.id == player },
      playerStates = state.playerStates.filterNot { it.player == player },
      scorecard = Scorecard(state.scorecard.strokes - player),
    )
    // The remaining players may all be done already, so the hole completes here; an empty roster
    // does not complete it.
    if (next.phase == GamePhase.PLAYING && next.playerStates.isNotEmpty() && next.playerStates.all { it.finished }) {
      next = next.completeHole(events)
    }
    return CommandResult.Accepted(next, events)
  }

  private fun nextHole(state: GameState): CommandResult {
    // HOLE_COMPLETE is only set when the hole is not the last, so holeIndex + 1 stays within the
    // course. The tick counter carries over.
    if (state.phase != GamePhase.HOLE_COMPLETE) return CommandResult.Rejected(RejectionReason.WRONG_PHASE)
    val next = startHole(state.course, state.players, state.holeIndex + 1, state.scorecard, state.tick)
    return CommandResult.Accepted(next, listOf(GameEvent.HoleStarted(next.holeIndex)))
  }

  // ---- Bahnlogik ----

  private fun PlayerHoleState.atRest(events: MutableList<GameEvent>): PlayerHoleState {
    val rested = copy(lastRestPosition = ball.position)
    // Reaching maxStrokesPerHole at rest ends the player's hole without sinking.
    if (rested.strokes >= rules.maxStrokesPerHole) {
      events += GameEvent.MaxStrokesReached(rested.player, rested.strokes)
      return rested.copy(finished = true)
    }
    return rested
  }

  /**
   * The default target is the last rest position; each call adds outOfBoundsPenalty strokes.
   */
  private fun PlayerHoleState.putBack(to: Vec2 = lastRestPosition): PlayerHoleState = copy(
    ball = ball.stopped().copy(position = to),
    strokes = strokes + rules.outOfBoundsPenalty,
    lastRestPosition = to,
  )

  private fun GameState.completeHole(events: MutableList<GameEvent>): GameState {
    // Example: with a limit of 10, a player pushed to 12 by penalties is recorded as 10.
    val strokes = playerStates.associate { it.player to minOf(it.strokes, rules.maxStrokesPerHole) }
    events += GameEvent.HoleCompleted(holeIndex)
    val phase = if (isLastHole) {
      events += GameEvent.CourseCompleted
      GamePhase.COURSE_COMPLETE
    } else {
      GamePhase.HOLE_COMPLETE
    }
    return copy(phase = phase, scorecard = scorecard.withHoleResult(strokes))
  }

  private fun startHole(course: Course, players: List<Player>, holeIndex: Int, scorecard: Scorecard, tick: Long): GameState {
    // Ball states are rebuilt from the player list, so strokes and flags start fresh for each
    // hole.
    val hole = course.holes[holeIndex]
    val playerStates = players.map { player ->
      PlayerHoleState(
        player = player.id,
        ball = Ball(id = player.id.ballId, position = hole.tee, ghost = true),
        strokes = 0, lastRestPosition = hole.tee, finished = false,
      )
    }
    return GameState(
      course, players, holeIndex, GamePhase.PLAYING, playerStates, scorecard, tick,
      field = FieldState.of(hole),
    )
  }

  /** Gerade aufgesetzte Bälle bleiben Geister, bis sie sich voneinander trennen können. */
  private fun releaseGhosts(balls: List<Ball>): List<Ball> = balls.map { ball ->
    if (!ball.ghost) return@map ball
    // A ghost stays a ghost while it overlaps any other shooter ball, so balls sharing the tee
    // pass through each other until apart.
    val clear = balls.none { other -> other.id != ball.id && overlaps(other, ball) }
    if (clear) ball.copy(ghost = false) else ball
  }

  private fun overlaps(a: Ball, b: Ball): Boolean {
    val r = a.radius + b.radius
    // The comparison is strict, so balls exactly touching do not overlap.
    return (a.position - b.position).lengthSquared < r * r
  }

  /**
   * These unsynchronized fields are the engine's only mutable state.
   */
  private var cachedHole: Hole? = null
  private var cachedBlocks: List<Pair<Int, WallSegment>>? = null
  private var cachedWorld: PhysicsWorld? = null

  private fun worldFor(hole: Hole, blockWalls: List<Pair<Int, WallSegment>>): PhysicsWorld {
    // The hole is compared by identity and the block walls by equality, so moving or breaking a
    // block triggers a rebuild.
    if (cachedHole !== hole || cachedBlocks != blockWalls) {
      cachedHole = hole
      cachedBlocks = blockWalls
      cachedWorld = hole.createPhysicsWorld(tuning, blockWalls.map { it.second })
    }
    return checkNotNull(cachedWorld)
  }

  /** Deterministischer Zufallsseed aus Tick und Indizes, damit Minen reproduzierbar zünden. */
  private fun seed(tick: Long, a: Int, b: Int): Long = tick * 1_000_003 + a * 7919L + b

  /**
   * The limits here drive fuse timing, the roster size check, stuck detection and block contact
   * tolerance.
   */
  companion object {
    /** Längste Brenndauer einer Minen-Lunte in Ticks. */
    const val MAX_FUSE_TICKS = 30

    /** Höchstzahl der Spieler pro Spiel. */
    const val MAX_PLAYERS = 6

    /** Maximaler Abstand zum Anker, bei dem ein bewegter Ball als steckengeblieben gilt. */
    const val STUCK_DISTANCE = 2.0

    /** Wie viele Ticks ein steckender Ball bleiben darf, bevor er angehalten wird. */
    const val STUCK_TICKS = 60

    /** Toleranz über den Ballradius hinaus, in der ein Ball einen Block noch berührt. */
    const val TOUCH_TOLERANCE = 1.5
  }
}
