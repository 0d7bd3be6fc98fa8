/*
 * Shows a centered card listing the available courses so the player can pick one, with a side-spin
 * selector above the list and a back button below it. All state lives in the caller. The side-spin
 * mode comes in as a value and goes out through onSideSpinChange. A tap on a course reports only
 * its id through onSelect, and both the system back gesture and the back button go to onBack.
 * courseDetails builds each row's holes-and-par text from plural resources.
 */
package io.github.selsatec.minigolf.android.ui.menu

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import io.github.selsatec.minigolf.android.R
import io.github.selsatec.minigolf.android.game.content.CourseSummary
import io.github.selsatec.minigolf.android.ui.game.SideSpinSelector
import io.github.selsatec.minigolf.android.ui.game.render.GamePalette
import io.github.selsatec.minigolf.android.ui.theme.MinigolfTheme
import io.github.selsatec.minigolf.core.physics.SideSpinMode

/**
 * Holds no state of its own, so the caller must pass the updated sideSpin value back in for the
 * selector to change.
 */
@Composable
fun CourseSelectScreen(
    courses: List<CourseSummary>,
    sideSpin: SideSpinMode,
    onSideSpinChange: (SideSpinMode) -> Unit,
    onSelect: (String) -> Unit,
    onBack: () -> Unit,
) {
    // Sends the system back gesture to the same onBack callback as the button at the bottom, so
    // both exits act alike.
    BackHandler(onBack = onBack)
    // The background comes before safeDrawingPadding, so the color fills behind the system bars
    // while the content stays inside the insets.
    Box(
        Modifier
            .fillMaxSize()
            .background(GamePalette.background)
            .safeDrawingPadding()
            .padding(16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Caps the card at 560dp on wide screens; the Box keeps it centered.
        Card(modifier = Modifier.widthIn(max = 560.dp)) {
            // The padding wraps the scroll container, so it stays fixed while the header,
            // selector, course rows and button scroll on short screens. forEach composes every
            // course at once rather than lazily.
            Column(
                Modifier.padding(24.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    text = stringResource(R.string.courses_title),
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                )
                SideSpinSelector(selected = sideSpin, onSelect = onSideSpinChange)
                courses.forEach { course ->
                    OutlinedCard(
                        modifier = Modifier.fillMaxWidth().clickable { onSelect(course.id) },
                    ) {
                        Row(
                            Modifier.padding(16.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = course.name,
                                style = MaterialTheme.typography.titleMedium,
                                modifier = Modifier.weight(1f),
                            )
                            Text(courseDetails(course), style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }
                OutlinedButton(onClick = onBack) { Text(stringResource(R.string.action_back)) }
            }
        }
    }
}

/**
 * The hole count is passed twice: first as the quantity that picks the plural form, then as the
 * first format argument, followed by par. For holes = 9 and par = 18, the form for 9 is chosen and
 * filled with 9 and 18.
 */
@Composable
fun courseDetails(course: CourseSummary): String =
    pluralStringResource(
        R.plurals.course_details,
        course.holes,
        course.holes,
        course.par,
    )

/**
 * The second course has holes = 1, so the preview also shows the singular plural form next to the
 * nine-hole course.
 */
@Preview
@Composable
private fun CourseSelectPreview() {
    MinigolfTheme {
        CourseSelectScreen(
            courses =
                listOf(
                    CourseSummary("course_default", "Default Course", holes = 9, par = 18),
                    CourseSummary("course_demo", "Long Drive", holes = 1, par = 2),
                ),
            sideSpin = SideSpinMode.FULL,
            onSideSpinChange = {},
            onSelect = {},
            onBack = {},
        )
    }
}
