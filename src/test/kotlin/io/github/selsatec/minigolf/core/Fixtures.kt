package io.github.selsatec.minigolf.core

import io.github.selsatec.minigolf.core.course.Course
import io.github.selsatec.minigolf.core.course.Hole
import io.github.selsatec.minigolf.core.course.Material
import io.github.selsatec.minigolf.core.game.CommandResult
import io.github.selsatec.minigolf.core.game.GameCommand
import io.github.selsatec.minigolf.core.game.GameEngine
import io.github.selsatec.minigolf.core.game.GameEvent
import io.github.selsatec.minigolf.core.game.GameRules
import io.github.selsatec.minigolf.core.game.GameState
import io.github.selsatec.minigolf.core.game.Player
import io.github.selsatec.minigolf.core.game.PlayerId
import io.github.selsatec.minigolf.core.game.anyBallMoving
import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.Cup
import io.github.selsatec.minigolf.core.physics.PhysicsConfig
import io.github.selsatec.minigolf.core.physics.Shot
import io.github.selsatec.minigolf.core.physics.Surface
import io.github.selsatec.minigolf.core.tuning.Tuning

/** Tuning built in code (no bundled data): every material rolls like grass. */
fun testTuning(rules: GameRules = GameRules(), physics: PhysicsConfig = PhysicsConfig.DEFAULT) =
    Tuning(physics, Material.entries.associateWith { Surface.GRASS }, rules)

val P1 = PlayerId(1)
val P2 = PlayerId(2)
val PLAYERS = listOf(Player(P1, "Ann"), Player(P2, "Bob"))

/** Two open holes, tee (100, 120) and cup (300, 120); nothing else, so a hard shot leaves the bounds. */
val COURSE = Course(
    "test", "Test",
    listOf("one" to 2, "two" to 3).map { (id, par) -> Hole(id, id, par, Vec2(100.0, 120.0), Cup(Vec2(300.0, 120.0))) },
)

/** Rolls straight into the cup of either hole. */
val SINK = Shot(Vec2(1.0, 0.0), 0.45)

/** Stops short of the cup. */
val SHORT = Shot(Vec2(1.0, 0.0), 0.2)

/** Leaves the hole's bounds. */
val HARD_LEFT = Shot(Vec2(-1.0, 0.0), 1.0)

/** Applies [command], which must be accepted, then ticks until no ball moves: the state and all events. */
fun GameEngine.play(state: GameState, command: GameCommand): Pair<GameState, List<GameEvent>> {
    val accepted = handle(state, command) as? CommandResult.Accepted ?: throw AssertionError("rejected: $command")
    var current = accepted.state
    val events = accepted.events.toMutableList()
    repeat(2_000) {
        if (!current.anyBallMoving) return current to events
        val result = tick(current)
        current = result.state
        events += result.events
    }
    throw AssertionError("balls still moving after 2000 ticks")
}

/** The game events without the wrapped physics events. */
fun List<GameEvent>.rules() = filterNot { it is GameEvent.Physics }
