package io.github.selsatec.minigolf.android.game.camera

import io.github.selsatec.minigolf.core.math.Vec2

/**
 * What the screen shows: the world point [center] sits in the middle of the viewport, and one
 * world unit is [zoom] pixels wide.
 */
data class Camera(val center: Vec2 = Vec2.ZERO, val zoom: Double = 1.0) {
    /** Screen position, in pixels, of the world point [world]. */
    fun worldToScreen(world: Vec2, viewport: Viewport): Vec2 =
        (world - center) * zoom + Vec2(viewport.width / 2.0, viewport.height / 2.0)
}
