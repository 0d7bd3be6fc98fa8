/*
 * Defines the closed set of events the physics reports, each naming the ball it concerns; because
 * the interface is sealed, a `when` over it can cover every case without an else branch. WallHit's
 * collider index is -1 unless given.
 */
package io.github.selsatec.minigolf.core.physics

/**
 * Ereignis, das die Physik meldet.
 */
sealed interface PhysicsEvent {
    /**
     * Every subtype overrides this, so listeners can group or filter events by ball without first
     * matching the concrete type.
     */
    val ball: BallId

    /** Ball prallt gegen eine Wand. */
    data class WallHit(
        override val ball: BallId,
        val impactSpeed: Double,
        val colliderIndex: Int = -1,
    ) : PhysicsEvent

    /** Ball trifft einen anderen Ball. */
    data class BallHit(
        override val ball: BallId,
        val other: BallId,
        val impactSpeed: Double,
    ) : PhysicsEvent

    /** Ball ist zur Ruhe gekommen. */
    data class BallStopped(override val ball: BallId) : PhysicsEvent

    /** Ball wurde durch einen Teleporter versetzt. */
    data class Teleported(override val ball: BallId, val teleporter: Teleporter) : PhysicsEvent

    /** Ball ist im Loch verschwunden. */
    data class BallSunk(override val ball: BallId, val cup: Cup) : PhysicsEvent
}
