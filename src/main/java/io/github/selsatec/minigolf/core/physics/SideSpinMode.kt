/*
 * Names the three selectable side-spin behaviors: FULL, CUSHION and OFF.
 */
package io.github.selsatec.minigolf.core.physics

/** Side-spin (english) behavior. */
public enum class SideSpinMode {
    FULL,

    CUSHION,

    OFF,
}
