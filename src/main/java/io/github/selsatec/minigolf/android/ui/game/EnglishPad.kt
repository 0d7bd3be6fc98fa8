/*
 * Draws the spin pad and the side-spin mode picker for the game screen. Touches on the pad are
 * shifted to centre-relative coordinates and handed to EnglishControl, which returns the snapped
 * English for the current mode. The caller owns the English and mode state: these composables only
 * draw the values they are given and report changes through their callbacks.
 */
package io.github.selsatec.minigolf.android.ui.game

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.selsatec.minigolf.android.R
import io.github.selsatec.minigolf.android.game.input.EnglishControl
import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.SideSpinMode

/**
 * Spin ("English") pad.
 *
 * A circle stands for the ball's face: the centre is no spin, the marker shows the current
 * English. Touches are mapped through [EnglishControl.englishAt] for the given [mode]; the
 * horizontal axis is only drawn when side spin is not [SideSpinMode.OFF].
 *
 * @param english Normalised spin shown by the marker.
 * @param mode Side-spin handling.
 * @param onChange English at the touch point; [Vec2.ZERO] on double-tap (centre shot).
 * @param size Diameter of the pad.
 */
@Composable
public fun EnglishPad(
    english: Vec2,
    mode: SideSpinMode,
    onChange: (Vec2) -> Unit,
    modifier: Modifier = Modifier,
    size: Dp = 96.dp,
) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Canvas(
            Modifier
                .size(size)
                // A single tap applies the spin at the touch point, a double tap resets to centre.
                .pointerInput(mode) {
                    detectTapGestures(
                        onDoubleTap = { onChange(Vec2.ZERO) },
                        onTap = { onChange(englishFor(it, this.size.width / 2.0, mode)) },
                    )
                }
                .pointerInput(mode) {
                    detectDragGestures(onDrag = { change, _ ->
                        change.consume()
                        onChange(englishFor(change.position, this.size.width / 2.0, mode))
                    })
                },
        ) {
            // The pad is square, so this matches the width / 2 used by the gesture handlers. For
            // example, a 200 px pad gives radius 100, and a touch at (150, 100) maps to (50, 0),
            // right of centre.
            val radius = this.size.minDimension / 2f
            // A drop shadow offset (3, 4) px down and to the right, drawn first so the ball face
            // covers most of it.
            drawCircle(Color(0x40000000), radius, center + Offset(3f, 4f))
            // The gradient centre sits 0.3 radius up and to the left, and its radius reaches 1.4
            // times the ball's, giving a highlight that fades to grey near the lower-right edge.
            drawCircle(Brush.radialGradient(listOf(Color.White, Color(0xFFD9D9D9)), center - Offset(radius * 0.3f, radius * 0.3f), radius * 1.4f), radius)
            // The vertical axis is always drawn because vertical English is never gated on the
            // side-spin mode here.
            drawLine(Color(0x33000000), Offset(center.x, center.y - radius), Offset(center.x, center.y + radius), strokeWidth = 2f)
            if (mode != SideSpinMode.OFF) {
                drawLine(Color(0x33000000), Offset(center.x - radius, center.y), Offset(center.x + radius, center.y), strokeWidth = 2f)
            }
            // The rim is stroked after the fill and axes so it stays visible over both.
            drawCircle(color = Color(0x55000000), radius = radius, style = Stroke(width = 2f))

            // EnglishControl converts the normalised English into a pixel offset from the centre
            // for this radius.
            val marker = EnglishControl.markerOffset(english, radius.toDouble())
            val markerCenter = center + Offset(marker.x.toFloat(), marker.y.toFloat())
            // At the default 96 dp pad, the radius is 48 dp and the marker is about 7.7 dp.
            val markerRadius = radius * 0.16f
            drawCircle(Color(0xFFE5484D), markerRadius, markerCenter)
            drawCircle(Color.White, markerRadius, markerCenter, style = Stroke(width = 2f))
        }
        Text(
            text = stringResource(R.string.english_label),
            color = Color.White,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/** Maps a pad-local touch position to snapped English for the given side-spin mode. */
private fun englishFor(touch: Offset, radius: Double, mode: SideSpinMode): Vec2 =
    EnglishControl.englishAt(Vec2(touch.x - radius, touch.y - radius), radius, mode)

/**
 * Shows one segmented button per SideSpinMode, with the button for selected highlighted, and
 * reports taps through onSelect.
 */
@Composable
public fun SideSpinSelector(
    selected: SideSpinMode,
    onSelect: (SideSpinMode) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier, horizontalAlignment = Alignment.Start) {
        Text(stringResource(R.string.sidespin_title), style = MaterialTheme.typography.labelLarge)
        SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
            // The buttons follow the enum's declaration order, and itemShape uses the index and
            // count to round only the outer ends of the row.
            SideSpinMode.entries.forEachIndexed { index, entry ->
                SegmentedButton(
                    selected = entry == selected,
                    onClick = { onSelect(entry) },
                    shape = SegmentedButtonDefaults.itemShape(index, SideSpinMode.entries.size),
                ) {
                    Text(stringResource(entry.label()), maxLines = 1)
                }
            }
        }
    }
}

/**
 * Maps each mode to its string resource id. Because the when is exhaustive, adding a mode fails to
 * compile until a label is mapped for it.
 */
public fun SideSpinMode.label(): Int = when (this) {
    SideSpinMode.FULL -> R.string.sidespin_full
    SideSpinMode.CUSHION -> R.string.sidespin_cushion
    SideSpinMode.OFF -> R.string.sidespin_off
}
