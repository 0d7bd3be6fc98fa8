/*
 * Advances balls on a minigolf course by one time step and reports what happened to them. `step`
 * copies the input balls into a mutable list and splits `dt` into equal substeps. Each substep
 * runs, in order, integration, wall collisions, ball-to-ball collisions, teleporting and cup
 * capture, each replacing list entries with updated copies. `settle` runs once at the end.
 * Collision helpers share an `EventCollector`, which keeps only the strongest impact per wall or
 * ball pair. Magnets and nearby cups act through the slope of the local surface, so they feed into
 * the same rolling update as terrain.
 */
package io.github.selsatec.minigolf.core.physics

import io.github.selsatec.minigolf.core.math.Vec2
import kotlin.math.ceil
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Holds the static course. `step` never changes its input list and returns new `Ball` copies, so
 * the same world can simulate any number of ball sets.
 */
public class PhysicsWorld(
    public val colliders: List<Collider>,
    public val cups: List<Cup>,
    public val surfaces: SurfaceMap = SurfaceMap.uniform(Surface.GRASS),
    public val config: PhysicsConfig = PhysicsConfig.DEFAULT,
    public val teleporters: List<Teleporter> = emptyList(),
    public val magnets: List<Magnet> = emptyList(),
) {
    /**
     * With any launch wall present, the limit rises to at least the launch speed, so launched
     * balls are not clamped back down. Example: maxBallSpeed 10, bouncyLaunch 1.5 and maxShotSpeed
     * 8 give a limit of 12.
     */
    private val speedLimit: Double =
        if (colliders.filterIsInstance<WallSegment>().any(WallSegment::launch)) {
            max(config.maxBallSpeed, config.bouncyLaunch * config.maxShotSpeed)
        } else {
            config.maxBallSpeed
        }

    public fun step(balls: List<Ball>, dt: Double): StepResult {
        require(dt > 0 && dt.isFinite()) { "dt must be a positive finite number, was $dt" }
        // Event keys are built from ball ids, so duplicate ids would merge the impacts of
        // different balls.
        require(balls.map(Ball::id).toSet().size == balls.size) { "ball ids must be unique" }

        val simulated = balls.toMutableList()
        val events = EventCollector()
        // The substep count depends on the speed limit, not on actual ball speeds, so it stays the
        // same for a given set of active radii and dt.
        val substeps = substepCount(simulated, dt)
        val h = dt / substeps

        repeat(substeps) {
            integrate(simulated, h)
            resolveWallCollisions(simulated, events)
            resolveBallCollisions(simulated, events)
            teleport(simulated, events)
            captureBalls(simulated, events)
        }

        // Indices still line up with the input, because the passes above only replace entries and
        // never reorder or remove them.
        settle(simulated, balls.map(Ball::isMoving), events)
        return StepResult(balls = simulated.toList(), events = events.toList())
    }

    private fun substepCount(balls: List<Ball>, dt: Double): Int {
        // Split the step so that no active ball travels more than a fraction of the
        // smallest radius per substep at the speed limit.
        val minRadius = balls.filter(Ball::isActive).minOfOrNull(Ball::radius) ?: return 1
        // Example: speedLimit 20, dt 0.016, smallest radius 0.05 and maxSubstepTravel 0.5 give
        // ceil(0.32 / 0.025) = 13 substeps, then capped at maxSubsteps.
        val byTravel = ceil((speedLimit * dt) / (minRadius * config.maxSubstepTravel)).toInt()
        return byTravel.coerceIn(1, config.maxSubsteps)
    }

    private fun integrate(balls: MutableList<Ball>, h: Double) {
        for (index in balls.indices) {
            val ball = balls[index]
            if (!ball.isActive) continue
            val surface = surfaceWithPulls(ball.position)
            // A resting ball stays put on holding surfaces or while pinned.
            if (!ball.isMoving && (surface.holdsBallAtRest || ball.pinned)) {
                continue
            }

            val spinResult = applySpin(ball, h)
            // Velocity after spin transfer, plus the slope acceleration (terrain, magnets, cup
            // pull) applied over the substep.
            val pushedVelocity = spinResult.first.plus(surface.slope.times(h))
            val speed = pushedVelocity.length
            val loss =
                (surface.rollingResistance + surface.linearDamping * speed) * h
            val velocity =
                when {
                    loss >= speed -> {
                        if (surface.holdsBallAtRest) {
                            Vec2.ZERO
                        } else {
                            // Resistance eats the whole speed: the ball only creeps
                            // down the slope by the excess over rolling resistance.
                            surface
                                .slope
                                .normalized()
                                .times((surface.slope.length - surface.rollingResistance) * h)
                        }
                    }
                    else -> pushedVelocity.times((speed - loss) / speed).clampLength(speedLimit)
                }
            // Side spin decays exponentially, and more slowly at high speed, where grip is lower.
            val sideSpin =
                ball.sideSpin * exp(
                    -config.sideSpinDecay * grip(velocity.length) * h,
                )
            // Position advances with the new velocity, not the old one, so the slope and losses of
            // this substep already affect the move.
            balls[index] =
                ball.copy(
                    position = ball.position.plus(velocity.times(h)),
                    velocity = velocity,
                    spin = spinResult.second,
                    sideSpin = sideSpin,
                )
        }
    }

    /**
     * Converts part of the stored spin into velocity and bends the path by side spin.
     * Returns the new velocity and the remaining spin.
     */
    private fun applySpin(ball: Ball, h: Double): Pair<Vec2, Vec2> {
        var velocity = ball.velocity
        var spin = ball.spin
        val gripFactor = grip(velocity.length)
        // The most spin that can be converted per unit time; less grip at speed means slower
        // conversion.
        val gripBudget = gripFactor * config.slipFriction

        if (ball.hasSpin) {
            val spinMagnitude = spin.length
            // Example: grip 1, slipFriction 5 and h 0.01 consume at most 0.05 of spin in this
            // substep, or all of it if less remains.
            val shearImpulse = min(spinMagnitude, gripBudget * h)
            // Only the rolling share (2/7) of the consumed spin turns into linear
            // velocity.
            velocity =
                velocity.plus(
                    spin.div(spinMagnitude).times(ROLLING_SHARE * shearImpulse),
                )
            spin =
                if (shearImpulse >= spinMagnitude) {
                    Vec2.ZERO
                } else {
                    // The consumed amount is taken along the spin's own direction.
                    spin.minus(spin.div(spinMagnitude).times(shearImpulse))
                }
        }

        // Side spin bends the path only in FULL mode. The push is perpendicular to the travel
        // direction, so it mainly turns the ball rather than speeding it up.
        if (config.sideSpinMode == SideSpinMode.FULL && ball.sideSpin != 0.0) {
            val speed = velocity.length
            if (speed > 0.0) {
                velocity =
                    velocity.plus(
                        rightOf(velocity.div(speed)) *
                            (ball.sideSpin * config.curveStrength * gripFactor * h),
                    )
            }
        }
        return velocity to spin
    }

    /**
     * Full grip up to spinGripSpeed, then falling linearly to spinGripMin at maxShotSpeed.
     * Example: gripSpeed 2, maxShot 10, min 0.4 and speed 6 give fraction 0.5 and grip 0.7. The
     * denominator is at least 1, so equal speeds cannot divide by zero.
     */
    private fun grip(speed: Double): Double =
        if (speed <= config.spinGripSpeed) {
            1.0
        } else {
            val fraction =
                ((speed - config.spinGripSpeed) /
                    (config.maxShotSpeed - config.spinGripSpeed).coerceAtLeast(1.0))
                    .coerceIn(0.0, 1.0)
            1.0 - fraction * (1.0 - config.spinGripMin)
        }

    private fun resolveWallCollisions(balls: MutableList<Ball>, events: EventCollector) {
        for (ballIndex in balls.indices) {
            if (!balls[ballIndex].isActive) continue
            // The ball is re-read for every wall, so pushes from earlier walls in the list carry
            // into later contact tests.
            colliders.forEachIndexed { wallIndex, wall ->
                val current = balls[ballIndex]
                val contact = wall.contact(current.position, current.radius) ?: return@forEachIndexed
                val correctedPosition =
                    current.position.plus(contact.normal.times(contact.penetration))
                val outward = current.velocity.dot(contact.normal)
                // A ball already leaving the wall, or sliding along it, is only pushed out. Its
                // velocity is unchanged and no hit event is recorded.
                if (outward >= 0.0) {
                    balls[ballIndex] = current.copy(position = correctedPosition)
                    return@forEachIndexed
                }

                // Splits the velocity into a part along the contact normal (pointing into the
                // wall) and the remaining tangential part.
                val normalVelocity = contact.normal.times(outward)
                val tangentialVelocity = current.velocity.minus(normalVelocity)
                val tangentialSide =
                    if (config.sideSpinMode == SideSpinMode.OFF) {
                        Vec2.ZERO
                    } else {
                        // Side spin adds a push along the wall tangent, proportional to the share
                        // handed over on the cushion.
                        Vec2(contact.normal.y, -contact.normal.x).times(
                            current.sideSpin * config.cushionSideTransfer,
                        )
                    }
                val velocity =
                    if (wall is WallSegment && wall.launch) {
                        val preserved = (tangentialVelocity - normalVelocity).takeIf {
                            it != Vec2.ZERO
                        }
                        (preserved?.normalized() ?: contact.normal)
                            .times(config.bouncyLaunch * config.maxShotSpeed)
                    } else {
                        // A wall's own friction overrides the default. Restitution reverses and
                        // scales the normal part, and kick adds a fixed outward push.
                        val surfaceFriction = wall.friction ?: config.wallFriction
                        tangentialVelocity.times(1.0 - surfaceFriction)
                            .minus(normalVelocity.times(wall.restitution))
                            .plus(contact.normal.times(wall.kick))
                            .plus(tangentialSide)
                    }
                // The side spin transferred into the bounce is removed from the ball, and the
                // stored spin keeps only the cushionSpinRetain share.
                balls[ballIndex] =
                    current.copy(
                        position = correctedPosition,
                        velocity = velocity.clampLength(speedLimit),
                        spin = current.spin.times(config.cushionSpinRetain),
                        sideSpin = current.sideSpin * (1.0 - config.cushionSideTransfer),
                    )
                // Impact speed is the approach speed along the normal, made positive.
                events.impact(
                    WallKey(current.id, wallIndex),
                    PhysicsEvent.WallHit(current.id, -outward, wallIndex),
                )
            }
        }
    }

    private fun resolveBallCollisions(balls: MutableList<Ball>, events: EventCollector) {
        // Tests every unordered pair once. Entries are re-read each time, so earlier pair
        // corrections are seen by later pairs.
        for (firstIndex in balls.indices) {
            for (secondIndex in firstIndex + 1 until balls.size) {
                val first = balls[firstIndex]
                val second = balls[secondIndex]
                if (!first.isActive || !second.isActive || first.ghost || second.ghost) {
                    continue
                }
                val offset = second.position.minus(first.position)
                val radius = first.radius + second.radius
                val distanceSquared = offset.lengthSquared
                if (distanceSquared >= radius * radius) continue

                val distance = sqrt(distanceSquared)
                // Coincident centers get an arbitrary normal so the pair still separates.
                val normal = if (distance > 0.0) offset.div(distance) else Vec2(1.0, 0.0)
                val penetration = radius - distance
                val firstInverseMass = 1.0 / first.mass
                val secondInverseMass = 1.0 / second.mass
                val totalInverseMass = firstInverseMass + secondInverseMass
                // The overlap is split by inverse mass. With equal masses, each ball moves half
                // the penetration; a heavier ball moves less.
                val correction = normal.times(penetration / totalInverseMass)
                val firstPosition = first.position.minus(correction.times(firstInverseMass))
                val secondPosition = second.position.plus(correction.times(secondInverseMass))
                var firstVelocity = first.velocity
                var secondVelocity = second.velocity

                // A negative value means the balls are closing along the normal; otherwise only
                // positions are corrected.
                val separatingVelocity = second.velocity.minus(first.velocity).dot(normal)
                if (separatingVelocity < 0.0) {
                    // Example: equal masses of 1, restitution 0.9 and closing speed 2 give an
                    // impulse of 1.9 × 2 / 2 = 1.9, applied in opposite directions.
                    val impulse =
                        -(1.0 + config.ballRestitution) *
                            separatingVelocity /
                            totalInverseMass
                    firstVelocity =
                        first.velocity.minus(
                            normal.times(impulse * firstInverseMass),
                        ).clampLength(speedLimit)
                    secondVelocity =
                        second.velocity.plus(
                            normal.times(impulse * secondInverseMass),
                        ).clampLength(speedLimit)
                    events.impact(
                        BallPairKey(first.id, second.id),
                        PhysicsEvent.BallHit(first.id, second.id, -separatingVelocity),
                    )
                }

                balls[firstIndex] =
                    first.copy(position = firstPosition, velocity = firstVelocity)
                balls[secondIndex] =
                    second.copy(position = secondPosition, velocity = secondVelocity)
            }
        }
    }

    private fun teleport(balls: MutableList<Ball>, events: EventCollector) {
        if (teleporters.isEmpty()) return
        for (index in balls.indices) {
            val ball = balls[index]
            if (!ball.isActive) continue
            // Only the first catching teleporter acts. Capture runs after this, so a ball placed
            // on an exit can be holed in the same substep.
            teleporters.firstOrNull { it.catches(ball.position) }?.let { portal ->
                balls[index] = ball.copy(position = portal.exit)
                events.add(PhysicsEvent.Teleported(ball.id, portal))
            }
        }
    }

    private fun captureBalls(balls: MutableList<Ball>, events: EventCollector) {
        for (index in balls.indices) {
            val ball = balls[index]
            if (!ball.isActive) continue
            cups.firstOrNull { it.captures(ball) }?.let { cup ->
                // A holed ball is stopped and pinned to the cup center.
                balls[index] =
                    ball.stopped().copy(position = cup.position, pinned = true, inHole = true)
                events.add(PhysicsEvent.BallSunk(ball.id, cup))
            }
        }
    }

    private fun settle(
        balls: MutableList<Ball>,
        wasMoving: List<Boolean>,
        events: EventCollector,
    ) {
        // BallStopped fires for any active ball that moved at the start of the step and is still
        // now; a captured ball is inactive and has reported BallSunk instead.
        for (index in balls.indices) {
            val ball = balls[index]
            if (!ball.isActive) continue
            // Slow balls only come to rest where they are held: pinned or on a holding surface.
            if (ball.isMoving &&
                ball.velocity.length < config.stopSpeed &&
                ball.spin.length < config.stopSpeed &&
                (ball.pinned || surfaceWithPulls(ball.position).holdsBallAtRest)
            ) {
                balls[index] = ball.stopped()
            }
            // Reads the entry again, because it may have just been replaced by the stopped copy.
            if (wasMoving[index] && !balls[index].isMoving) {
                events.add(PhysicsEvent.BallStopped(ball.id))
            }
        }
    }

    /**
     * Surface at [position] with magnet pulls and, when enabled, nearby cup pulls
     * added to its slope.
     */
    private fun surfaceWithPulls(position: Vec2): Surface {
        val surface = surfaces.surfaceAt(position)
        val magnetField =
            magnets.fold(Vec2.ZERO) { field, magnet ->
                field.plus(magnet.accelerationAt(position))
            }
        // With cup pull off, the surface is returned unchanged when there is no magnet field,
        // avoiding a copy.
        if (config.cupPullStrength == 0.0) {
            return if (magnetField == Vec2.ZERO) {
                surface
            } else {
                surface.copy(slope = surface.slope.plus(magnetField))
            }
        }
        var cupField = Vec2.ZERO
        for (cup in cups) {
            val toCup = cup.position.minus(position)
            val distance = toCup.length
            // A cup pulls only within its radius plus cupPullRange. A ball exactly at the center
            // gets no pull, because the direction is undefined.
            if (distance <= 0.0 || distance > cup.radius + config.cupPullRange) continue
            // The pull has a constant strength, pointing toward the cup center whatever the
            // distance inside the range.
            cupField =
                cupField.plus(
                    toCup.div(distance).times(config.cupPullStrength),
                )
        }
        val field = magnetField.plus(cupField)
        return if (field == Vec2.ZERO) surface else surface.copy(slope = surface.slope.plus(field))
    }

    private fun rightOf(direction: Vec2): Vec2 = Vec2(-direction.y, direction.x)

    private data class WallKey(val ball: BallId, val colliderIndex: Int)

    private data class BallPairKey(val first: BallId, val second: BallId)

    private inner class EventCollector {
        // One entry per wall-ball or ball-pair key. Insertion order fixes the output order; a
        // stronger hit replaces the value without moving it.
        private val impacts = LinkedHashMap<Any, PhysicsEvent>()
        private val others = mutableListOf<PhysicsEvent>()

        fun impact(key: Any, event: PhysicsEvent) {
            val speed = event.impactSpeed()
            // Hits below the threshold are dropped before comparison, so a weak hit never
            // displaces or creates an entry.
            if (speed < config.impactEventMinSpeed) return
            val current = impacts[key]
            if (current == null || current.impactSpeed() < speed) {
                impacts[key] = event
            }
        }

        fun add(event: PhysicsEvent) {
            others += event
        }

        // All impacts come first, then teleport, sink and stop events in the order they were
        // added.
        fun toList(): List<PhysicsEvent> = impacts.values + others

        // Non-impact events count as speed 0 and are never passed to `impact` by the world.
        private fun PhysicsEvent.impactSpeed(): Double =
            when (this) {
                is PhysicsEvent.WallHit -> impactSpeed
                is PhysicsEvent.BallHit -> impactSpeed
                else -> 0.0
            }
    }

    private companion object {
        const val ROLLING_SHARE = 2.0 / 7.0
    }
}
