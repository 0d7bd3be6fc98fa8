/*
 * Lists the four colors a teleporter pair can carry.
 */
package io.github.selsatec.minigolf.core.physics

/** Teleporter pair color. */
public enum class TeleporterColor {
    /** Blue pad pair (also the default). */
    BLUE,

    RED,

    YELLOW,

    GREEN,
}
