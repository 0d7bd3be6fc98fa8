/*
 * Describes one-shot visual effects as a sealed set of immutable variants, so a `when` over them
 * can be exhaustive. Each variant carries where or on what it plays and when it started, and fixes
 * its own length, so an effect ends at startNanos plus durationNanos.
 */
package io.github.selsatec.minigolf.android.game.effects

import io.github.selsatec.minigolf.core.game.PlayerId
import io.github.selsatec.minigolf.core.math.Vec2

/**
 * A one-shot visual effect, active for [durationNanos] from [startNanos].
 */
sealed interface Effect {
    /**
     * In nanoseconds; for example, a Ring started at 1_000_000_000 ends at 1_350_000_000.
     */
    val startNanos: Long
    val durationNanos: Long

    /** A ring at [center] growing up to [maxRadius], styled by [kind]. */
    data class Ring(
        val center: Vec2,
        val maxRadius: Double,
        val kind: RingKind,
        override val startNanos: Long,
    ) : Effect {
        /**
         * 350 ms, declared in the body rather than the constructor, so it is left out of equals,
         * hashCode and copy.
         */
        override val durationNanos: Long = 350_000_000L
    }

    /** A quick flash on the bumper at [obstacleIndex]. */
    data class BumperFlash(
        val obstacleIndex: Int,
        override val startNanos: Long,
    ) : Effect {
        override val durationNanos: Long = 300_000_000L
    }

    /** A splash burst where a ball met the water, at [center]. */
    data class Splash(
        val center: Vec2,
        override val startNanos: Long,
        /** Whether this splash was acid rather than plain water. */
        val acid: Boolean = false,
    ) : Effect {
        override val durationNanos: Long = 600_000_000L
    }

    /** A puff of grains where a ball sank into the sand, at [center]. */
    data class SandPuff(
        val center: Vec2,
        override val startNanos: Long,
    ) : Effect {
        override val durationNanos: Long = 450_000_000L
    }

    /** The flag's wobble. */
    data class FlagWobble(
        override val startNanos: Long,
    ) : Effect {
        /**
         * 1.2 s, the longest effect; with only a start time, two wobbles started at the same
         * instant are equal.
         */
        override val durationNanos: Long = 1_200_000_000L
    }

    /** A ball dropping into the cup, moving from [from] to [cup]. */
    data class Sink(
        val player: PlayerId,
        val from: Vec2,
        val cup: Vec2,
        val colorIndex: Int,
        val isLocal: Boolean,
        override val startNanos: Long,
    ) : Effect {
        override val durationNanos: Long = 350_000_000L
    }

    /** A quick squash-and-stretch on [player]'s ball along [direction]. */
    data class Squash(
        val player: PlayerId,
        val direction: Vec2,
        override val startNanos: Long,
    ) : Effect {
        /**
         * 160 ms, the shortest effect.
         */
        override val durationNanos: Long = 160_000_000L
    }
}
