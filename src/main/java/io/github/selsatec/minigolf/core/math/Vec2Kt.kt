@file:JvmName("Vec2Kt")

package io.github.selsatec.minigolf.core.math

/** Allow `factor * vector`. */
public operator fun Double.times(v: Vec2): Vec2 = v * this
