package io.github.selsatec.minigolf.core.game

/** A pending mine detonation for [ball], going off after [ticksLeft] ticks. */
data class MineFuse(val ball: Int, val ticksLeft: Int)
