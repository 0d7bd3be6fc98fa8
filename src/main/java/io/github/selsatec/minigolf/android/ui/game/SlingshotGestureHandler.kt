/*
 * Turns pointer input on the course into either a slingshot shot or a camera zoom, one gesture at
 * a time. A gesture starts at the first down, updates the shared drag and overview state the UI
 * reads while fingers move, and ends when none is pressed. Only then is the shot computed from the
 * recorded start and end points and sent to the view model.
 */
package io.github.selsatec.minigolf.android.ui.game

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import io.github.selsatec.minigolf.android.game.camera.CameraController
import io.github.selsatec.minigolf.android.game.camera.Viewport
import io.github.selsatec.minigolf.android.game.input.SlingshotAim

/**
 * Owns the slingshot shot gesture and the multi-touch pinch-to-zoom on the
 * course. A drag is only armed while the view model allows a shot; the drag
 * is tracked for the on-screen slingshot, and the shot itself is fired on
 * release. While two or more fingers are down the gesture zooms the camera
 * instead.
 */
internal class SlingshotGestureHandler(
    private val viewModel: GameViewModel,
    private val cameraController: CameraController,
    private val slingshot: SlingshotAim,
    private val dragStartDelegate: MutableState<Offset?>,
    private val dragCurrentDelegate: MutableState<Offset?>,
    private val viewportDelegate: MutableState<Viewport?>,
    private val overviewActiveDelegate: MutableState<Boolean>,
    private val haptics: HapticFeedback,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            // Not requiring an unconsumed down lets the gesture start even if another handler has
            // already consumed the touch.
            val down = awaitFirstDown(requireUnconsumed = false)
            // A one-finger drag may only be armed if a shot is currently allowed.
            var dragAllowed = viewModel.canShoot()
            if (dragAllowed) {
                // Start and current begin equal, so a tap without movement hands shotFor a
                // zero-length pull.
                dragStartDelegate.value = down.position
                dragCurrentDelegate.value = down.position
            }
            do {
                val event = awaitPointerEvent()
                val pressed = event.changes.filter { it.pressed }
                if (pressed.size >= 2) {
                    // A second finger means a pinch: abandon any drag and zoom
                    // the camera by the change in the fingers' span.
                    dragAllowed = false
                    // Once cleared, dragAllowed stays false for the rest of this gesture, so
                    // lifting back to one finger does not resume aiming.
                    dragStartDelegate.value = null
                    // calculateZoom gives the change in finger span since the last event, where 1
                    // means no change and is skipped below; the pinch is also skipped while no
                    // viewport has been recorded.
                    val zoom = event.calculateZoom()
                    val bounds = viewModel.state.value.hole.bounds
                    viewportDelegate.value?.let { viewport ->
                        if (zoom != 1f) cameraController.pinch(zoom, bounds, viewport)
                    }
                    // Read back after the pinch, because pinching may have changed the
                    // controller's overview flag.
                    overviewActiveDelegate.value = cameraController.overview
                    event.changes.forEach { it.consume() }
                } else if (dragAllowed && pressed.size == 1) {
                    dragCurrentDelegate.value = pressed.first().position
                    pressed.first().consume()
                }
            } while (event.changes.any { it.pressed })

            val from = dragStartDelegate.value
            val to = dragCurrentDelegate.value
            if (dragAllowed && from != null && to != null) {
                // shotFor may return null, in which case nothing is shot and no haptic fires.
                slingshot.shotFor(from.toVec2(), to.toVec2())?.let { shot ->
                    viewModel.shoot(shot)
                    // A shot dismisses the zoomed-out overview.
                    cameraController.leaveOverview()
                    overviewActiveDelegate.value = false
                    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                }
            }
            // Always cleared, so the slingshot overlay disappears whether or not a shot was fired.
            dragStartDelegate.value = null
            dragCurrentDelegate.value = null
        }
    }
}
