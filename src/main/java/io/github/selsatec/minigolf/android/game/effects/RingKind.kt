package io.github.selsatec.minigolf.android.game.effects

/** Kinds of expanding-ring effects. */
enum class RingKind { SHOT, WALL, BALL, BUMPER, TELEPORT, EXPLOSION }
