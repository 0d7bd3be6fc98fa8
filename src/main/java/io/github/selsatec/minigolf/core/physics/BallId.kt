package io.github.selsatec.minigolf.core.physics

import kotlin.jvm.JvmInline

/**
 * Stable identity of a [Ball].
 */
@JvmInline
value class BallId(val value: Int)
