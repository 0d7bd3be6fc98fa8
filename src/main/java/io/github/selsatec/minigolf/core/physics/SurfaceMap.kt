/*
 * Maps a ball position to the surface beneath it; uniform wraps one fixed Surface and ignores the
 * position entirely.
 */
package io.github.selsatec.minigolf.core.physics

import io.github.selsatec.minigolf.core.math.Vec2

/** Lookup of the physical surface under a ball position. */
public fun interface SurfaceMap {
    public fun surfaceAt(position: Vec2): Surface

    public companion object {
        /** Same surface everywhere. */
        public fun uniform(surface: Surface): SurfaceMap = SurfaceMap { surface }
    }
}
