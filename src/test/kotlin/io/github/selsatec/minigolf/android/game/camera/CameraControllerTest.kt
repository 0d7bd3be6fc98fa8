/*
 * Checks CameraController on one 1000 by 500 hole in an 800 by 600 viewport, each test starting
 * from startHole in overview. Expected zooms are multiples of the zoom read right after startHole,
 * so no test depends on the margin arithmetic inside fitZoom. The tests drive the public calls and
 * read the camera back, using settle to let the exponential ease finish before comparing.
 */
package io.github.selsatec.minigolf.android.game.camera

import io.github.selsatec.minigolf.core.math.Bounds
import io.github.selsatec.minigolf.core.math.Vec2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CameraControllerTest {
    private val hole = Bounds(0.0, 0.0, 1000.0, 500.0)
    private val viewport = Viewport(800, 600)
    private val controller = CameraController().apply { startHole(hole, viewport) }
    private val overviewZoom = controller.camera.zoom

    /** Long enough for the ease to arrive. */
    private fun settle(focus: Vec2) = controller.update(focus, hole, viewport, dtSeconds = 10.0)

    private fun assertCamera(center: Vec2, zoom: Double) {
        assertEquals(center.x, controller.camera.center.x, 1e-6)
        assertEquals(center.y, controller.camera.center.y, 1e-6)
        assertEquals(zoom, controller.camera.zoom, 1e-9)
    }

    /** In overview, centred on [bounds], which lie wholly on screen and span most of its width. */
    private fun assertOverviewOf(bounds: Bounds) {
        assertTrue(controller.overview)
        assertEquals(bounds.center, controller.camera.center)
        val topLeft = controller.camera.worldToScreen(Vec2(bounds.minX, bounds.minY), viewport)
        val bottomRight = controller.camera.worldToScreen(Vec2(bounds.maxX, bounds.maxY), viewport)
        for (corner in listOf(topLeft, bottomRight)) {
            assertTrue("$corner", corner.x in 0.0..800.0 && corner.y in 0.0..600.0)
        }
        // More than 640 of the 800 pixels, so bounds that fit on screen but are drawn too small
        // still fail.
        assertTrue("fills the width", bottomRight.x - topLeft.x > 0.8 * viewport.width)
    }

    @Test
    fun `a hole starts in overview at once, fitting its whole bounds into the viewport`() {
        assertOverviewOf(hole)
        // Leaving overview and settling elsewhere first shows that startHole resets the mode and
        // jumps without easing, wherever the camera was.
        controller.leaveOverview()
        settle(Vec2(900.0, 400.0))
        val small = Bounds(0.0, 0.0, 500.0, 250.0)
        controller.startHole(small, viewport)
        assertOverviewOf(small)
    }

    @Test
    fun `out of overview the camera eases to the focus, closer in and kept within the hole`() {
        controller.toggleOverview()
        assertFalse(controller.overview)
        // With dt 0.05 the blend is 1 − exp(−0.3) ≈ 0.26, so the centre x moves from 500 to about
        // 604 and the zoom a quarter of the way toward twice the overview zoom.
        controller.update(Vec2(900.0, 400.0), hole, viewport, dtSeconds = 0.05)
        val moved = controller.camera
        assertTrue("eases", moved.center.x > 500.0 && moved.center.x < 900.0 && moved.zoom > overviewZoom && moved.zoom < 2 * overviewZoom)
        settle(Vec2(900.0, 400.0))
        assertCamera(Vec2(900.0, 400.0), 2 * overviewZoom)
        settle(Vec2(1200.0, -50.0))
        // The focus (1200, −50) is clamped to the hole's maxX and minY, giving (1000, 0).
        assertCamera(Vec2(1000.0, 0.0), 2 * overviewZoom)

        controller.toggleOverview()
        assertTrue(controller.overview)
        settle(Vec2(1200.0, -50.0))
        assertCamera(hole.center, overviewZoom)
        controller.showOverview(false)
        assertFalse(controller.overview)
        controller.showOverview(true)
        assertTrue(controller.overview)
    }

    @Test
    fun `a pinch leaves overview and zooms from the shown zoom within one to four times the overview`() {
        controller.pinch(1.5f, hole, viewport)
        assertFalse(controller.overview)
        assertEquals(1.5 * overviewZoom, controller.camera.zoom, 1e-9)
        controller.pinch(2f, hole, viewport)
        // The second pinch starts from the zoom on screen: 1.5 × 2 = 3 times the overview zoom.
        assertEquals(3 * overviewZoom, controller.camera.zoom, 1e-9)
        settle(Vec2(500.0, 250.0)) // following keeps the pinched closeness
        assertEquals(3 * overviewZoom, controller.camera.zoom, 1e-9)
        controller.pinch(10f, hole, viewport)
        // 3 × 10 = 30 is clamped to MAX_CLOSENESS 4, and below 4 × 0.01 = 0.04 is clamped to
        // MIN_CLOSENESS 1.
        assertEquals(4 * overviewZoom, controller.camera.zoom, 1e-9)
        controller.pinch(0.01f, hole, viewport)
        assertEquals(overviewZoom, controller.camera.zoom, 1e-9)
    }
}
