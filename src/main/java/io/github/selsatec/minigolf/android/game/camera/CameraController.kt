/*
 * Moves the camera over a hole. A hole starts in overview, which fits the hole's bounds into the
 * viewport; out of overview the camera follows the local ball, closer in by a factor that a pinch
 * changes within limits. update eases the camera toward the mode's target once per frame.
 */
package io.github.selsatec.minigolf.android.game.camera

import io.github.selsatec.minigolf.core.math.Bounds
import io.github.selsatec.minigolf.core.math.Vec2
import kotlin.math.exp
import kotlin.math.min

class CameraController {
    var camera: Camera = Camera()
        private set

    /** Whether the whole hole is shown rather than the area around the ball. */
    var overview: Boolean = true
        private set

    /** Follow zoom as a multiple of the overview zoom. */
    private var closeness = FOLLOW_CLOSENESS

    /** Starts a hole in overview, at once and without easing. */
    fun startHole(bounds: Bounds, viewport: Viewport) {
        overview = true
        camera = Camera(bounds.center, fitZoom(bounds, viewport))
    }

    fun showOverview(show: Boolean) {
        overview = show
    }

    fun toggleOverview() {
        overview = !overview
    }

    fun leaveOverview() {
        overview = false
    }

    /** Eases the camera toward the overview of [bounds], or toward [focus] when following. */
    fun update(focus: Vec2, bounds: Bounds, viewport: Viewport, dtSeconds: Double) {
        val fit = fitZoom(bounds, viewport)
        val target = if (overview) {
            Camera(bounds.center, fit)
        } else {
            // The followed point stays within the hole, so the view never drifts off the course.
            Camera(Vec2(focus.x.coerceIn(bounds.minX, bounds.maxX), focus.y.coerceIn(bounds.minY, bounds.maxY)), fit * closeness)
        }
        val blend = 1.0 - exp(-EASE_PER_SECOND * dtSeconds)
        camera = Camera(
            camera.center + (target.center - camera.center) * blend,
            camera.zoom + (target.zoom - camera.zoom) * blend,
        )
    }

    /** Zooms by the pinch factor [zoom]; a pinch always leaves the overview. */
    fun pinch(zoom: Float, bounds: Bounds, viewport: Viewport) {
        val fit = fitZoom(bounds, viewport)
        // Starts from the zoom on screen, so a pinch out of the overview continues smoothly.
        closeness = (camera.zoom * zoom / fit).coerceIn(MIN_CLOSENESS, MAX_CLOSENESS)
        overview = false
        camera = camera.copy(zoom = fit * closeness)
    }

    private fun fitZoom(bounds: Bounds, viewport: Viewport): Double {
        val fitted = bounds.expandedBy(MARGIN)
        return min(viewport.width / fitted.width, viewport.height / fitted.height)
    }

    private companion object {
        /** World units kept free around the hole in overview. */
        const val MARGIN = 40.0
        const val FOLLOW_CLOSENESS = 2.0
        const val MIN_CLOSENESS = 1.0
        const val MAX_CLOSENESS = 4.0
        /** Rate of the exponential ease toward the target: about 95% within half a second. */
        const val EASE_PER_SECOND = 6.0
    }
}
