package io.github.selsatec.minigolf.core.physics

/**
 * Output of a physics step: the next ball states and the events that fired
 * during the tick.
 */
public data class StepResult(
    val balls: List<Ball>,
    val events: List<PhysicsEvent>,
)
