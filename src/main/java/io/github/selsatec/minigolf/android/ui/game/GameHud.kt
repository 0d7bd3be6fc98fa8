/*
 * Draws the in-game heads-up display and the end-of-hole and end-of-course result overlays, all
 * read from a HudState. GameHud layers a stats panel, zoom and exit buttons, optional content
 * notices and an aim hint inside one padded full-screen Box, and hands taps back to the caller
 * through its lambda parameters. Both result overlays wrap their content in ResultOverlay, which
 * waits and then springs a card into view, and both share ScorecardTable for the per-player grid.
 * ScoreTerm.label and formatRelative turn score values into text, while the private colours and
 * widths at the end keep panels and columns consistent.
 */
package io.github.selsatec.minigolf.android.ui.game

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import io.github.selsatec.minigolf.android.R
import io.github.selsatec.minigolf.core.game.ScoreTerm
import kotlinx.coroutines.delay

/**
 * Holds no state of its own: every value shown comes from the parameters, and the two buttons only
 * invoke the given callbacks, so the caller decides what a toggle or exit does.
 */
@Composable
fun GameHud(
    hud: HudState,
    showAimHint: Boolean,
    overviewActive: Boolean,
    onToggleOverview: () -> Unit,
    onExit: () -> Unit,
    contentNotice: ContentNotice = ContentNotice(),
    /** Shift the dev/problem notice away from a right-side pad. */
    englishPadOnRight: Boolean = false,
) {
    // safeDrawingPadding keeps every panel clear of system bars and cutouts before the extra 12dp
    // inset, and each child then pins itself to a corner or edge of this Box.
    Box(Modifier.fillMaxSize().safeDrawingPadding().padding(12.dp)) {
        // Hole / par / strokes
        Column(
            Modifier.align(Alignment.TopStart)
                .background(HudBackground, RoundedCornerShape(12.dp))
                .padding(horizontal = 14.dp, vertical = 8.dp),
        ) {
            // The arguments go to the hud_hole format in the order hole number, hole count, hole
            // name, so the resource's placeholders must follow that order.
            Text(
                stringResource(R.string.hud_hole, hud.holeNumber, hud.holeCount, hud.holeName),
                color = Color.White, fontWeight = FontWeight.Bold,
            )
            Text(stringResource(R.string.hud_par_strokes, hud.par, hud.strokes), color = Color.White)
        }
        // Zoom / exit controls
        Row(Modifier.align(Alignment.TopEnd), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FilledTonalButton(onClick = onToggleOverview) {
                // The label names the view a tap will switch to: while the overview is active it
                // offers zoom, otherwise it offers the overview.
                Text(stringResource(if (overviewActive) R.string.hud_zoom else R.string.hud_overview))
            }
            FilledTonalButton(onClick = onExit) { Text("✕") }
        }
        // Degraded-content notices on a dark background so they stay readable
        // over the scene. Long problem lines wrap at the width cap.
        if (contentNotice.overrides.isNotEmpty() || contentNotice.problems.isNotEmpty()) {
            // When englishPadOnRight is true the notices move to the bottom-left corner; otherwise
            // they sit bottom-right.
            Column(
                Modifier.align(if (englishPadOnRight) Alignment.BottomStart else Alignment.BottomEnd),
            ) {
                // All override names are joined with joinToString's default comma separator into a
                // single line.
                if (contentNotice.overrides.isNotEmpty()) {
                    Text(
                        stringResource(R.string.dev_overrides, contentNotice.overrides.joinToString()),
                        modifier = Modifier.background(HudBackground, RoundedCornerShape(6.dp))
                            .padding(6.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                for (problem in contentNotice.problems) {
                    // The top padding comes before the background, so the 4dp gap between stacked
                    // problem lines stays transparent rather than red.
                    Text(
                        stringResource(R.string.dev_problem, problem),
                        modifier = Modifier.widthIn(max = 520.dp).padding(top = 4.dp)
                            .background(DevProblemBackground, RoundedCornerShape(6.dp))
                            .padding(6.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
        if (showAimHint) {
            Text(
                stringResource(R.string.hud_aim_hint),
                modifier = Modifier.align(Alignment.BottomCenter)
                    .background(HudBackground, RoundedCornerShape(12.dp))
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                color = Color.White,
            )
        }
    }
}

/** Delay before the result overlay starts to appear. */
private const val RESULT_DELAY_MILLIS = 450L

/**
 * "Hole complete" card with the hole result and the scorecard. A null [onNext]
 * shows a hint instead of a next-hole button.
 */
@Composable
fun HoleCompleteOverlay(hud: HudState, onNext: (() -> Unit)?) {
    // The term heading and the strokes line appear only when holeResult is non-null; the scorecard
    // and the next-hole control render either way.
    ResultOverlay {
        hud.holeResult?.let { result ->
            Text(
                stringResource(result.term.label()),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineMedium,
            )
            // The first result.strokes selects the plural form, and strokes and par follow as the
            // format arguments; for example 1 stroke on par 3 picks the singular form.
            Text(
                pluralStringResource(R.plurals.result_strokes_par, result.strokes, result.strokes, result.par),
            )
        }
        Spacer(Modifier.height(12.dp))
        ScorecardTable(hud)
        Spacer(Modifier.height(16.dp))
        // A null onNext means no next-hole action is available, so a hint replaces the button.
        if (onNext != null) {
            Button(onClick = onNext) { Text(stringResource(R.string.action_next_hole)) }
        } else {
            Text(stringResource(R.string.result_next_hole_soon), style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/**
 * "Course complete": the local player's total against the course par, the full
 * scorecard, and buttons to exit or play again.
 */
@Composable
fun CourseCompleteOverlay(hud: HudState, playAgainLabel: Int, onPlayAgain: () -> Unit, onExit: () -> Unit) {
    // The first row flagged isLocal is the player's own; if there is none, the total line below is
    // skipped, but the table and buttons still show.
    val own = hud.scorecard.firstOrNull { it.isLocal }
    ResultOverlay {
        Text(
            stringResource(R.string.result_course_complete),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineMedium,
        )
        // The relative figure is total minus course par; a total of 31 on par 28 gives
        // formatRelative(3), shown as "+3".
        own?.let {
            Text(
                pluralStringResource(
                    R.plurals.result_total,
                    it.total,
                    it.total,
                    hud.coursePar,
                    formatRelative(it.total - hud.coursePar),
                ),
            )
        }
        Spacer(Modifier.height(12.dp))
        ScorecardTable(hud)
        Spacer(Modifier.height(16.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            OutlinedButton(onClick = onExit) { Text(stringResource(R.string.action_main_menu)) }
            // playAgainLabel is a string resource id, so the caller picks the button's wording.
            Button(onClick = onPlayAgain) { Text(stringResource(playAgainLabel)) }
        }
    }
}

/** Fade-in + scale-up card over a dim scrim, shown after a short delay. */
@Composable
private fun ResultOverlay(content: @Composable () -> Unit) {
    // remember keeps the same Animatable across recompositions, and LaunchedEffect(Unit) starts
    // only when the overlay enters composition, so the card animates once each time it is shown.
    val appear = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        delay(RESULT_DELAY_MILLIS)
        // A damping ratio of 0.55 is underdamped, so the value overshoots past 1 before it
        // settles; the alpha is clamped for that reason, while the scale is left free to bounce.
        appear.animateTo(1f, spring(dampingRatio = 0.55f, stiffness = 400f))
    }
    Box(
        Modifier.fillMaxSize().graphicsLayer { alpha = appear.value.coerceIn(0f, 1f) }.background(Scrim),
        contentAlignment = Alignment.Center,
    ) {
        Card(
            Modifier.widthIn(max = 520.dp).graphicsLayer {
                // Maps progress 0 to 0.7 and 1 to full size; an overshoot to 1.1 gives 1.03, a
                // brief bounce past full size.
                val scale = appear.value * 0.3f + 0.7f
                scaleX = scale
                scaleY = scale
            },
        ) {
            Column(
                Modifier.padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) { content() }
        }
    }
}

/** Header row of hole numbers, then one row of strokes per player; the local
 *  player's row is bold. */
@Composable
private fun ScorecardTable(state: HudState) {
    Column {
        Row {
            // A blank cell of the name column's width keeps the hole numbers above their stroke
            // columns.
            Text("", Modifier.width(NameColumn))
            // Header numbers count from 1, while the stroke lookup below indexes from 0 over the
            // same holeCount cells.
            for (hole in 1..state.holeCount) {
                Text(hole.toString(), Modifier.width(CellWidth), textAlign = TextAlign.Center)
            }
            Text(
                stringResource(R.string.scorecard_total),
                Modifier.width(TotalWidth),
                textAlign = TextAlign.End,
                softWrap = false,
            )
        }
        for (row in state.scorecard) {
            val emphasis = if (row.isLocal) FontWeight.Bold else FontWeight.Normal
            Row {
                Text(
                    row.name,
                    Modifier.width(NameColumn),
                    fontWeight = emphasis,
                    maxLines = 1,
                )
                // A strokesPerHole list shorter than holeCount shows an en dash for each unplayed
                // hole, and entries past holeCount get no cell.
                for (hole in 0 until state.holeCount) {
                    Text(
                        row.strokesPerHole.getOrNull(hole)?.toString() ?: "–",
                        Modifier.width(CellWidth),
                        fontWeight = emphasis,
                        textAlign = TextAlign.Center,
                    )
                }
                // The total is row.total as supplied, not a sum of the cells drawn here.
                Text(
                    row.total.toString(),
                    Modifier.width(TotalWidth),
                    fontWeight = emphasis,
                    textAlign = TextAlign.End,
                )
            }
        }
    }
}

/** String resource for the score term's heading. */
fun ScoreTerm.label(): Int = when (this) {
    // With no else branch, a new ScoreTerm value stops this from compiling until it is given a
    // label.
    ScoreTerm.HOLE_IN_ONE -> R.string.score_hole_in_one
    ScoreTerm.ALBATROSS -> R.string.score_albatross
    ScoreTerm.EAGLE -> R.string.score_eagle
    ScoreTerm.BIRDIE -> R.string.score_birdie
    ScoreTerm.PAR -> R.string.score_par
    ScoreTerm.BOGEY -> R.string.score_bogey
    ScoreTerm.DOUBLE_BOGEY -> R.string.score_double_bogey
    ScoreTerm.TRIPLE_BOGEY -> R.string.score_triple_bogey
    ScoreTerm.WORSE -> R.string.score_worse
}

/** Relative-to-par formatting: +n / ±0 / -n. */
fun formatRelative(diff: Int): String = when {
    diff > 0 -> "+$diff"
    // A negative number already carries its minus sign, so -2 becomes "-2"; zero falls through to
    // "±0".
    diff < 0 -> "$diff"
    else -> "±0"
}

/** Dim scrim behind the result card. */
private val Scrim = Color(0x88000000)

/** Translucent black behind HUD panels. */
private val HudBackground = Color(0x99000000)

/** Red background for dev problem notices. */
private val DevProblemBackground = Color(0xCCB00020)

/**
 * Header and player rows use these same fixed widths, so their columns line up.
 */
private val NameColumn = 120.dp
private val CellWidth = 36.dp
private val TotalWidth = 76.dp
