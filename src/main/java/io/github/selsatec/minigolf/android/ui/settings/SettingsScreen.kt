/*
 * Renders a settings form that reads every value from the view model's uiState and sends every
 * edit back through the model's change handlers, so the screen keeps no state of its own besides
 * scroll position. Data moves one way: a control calls a viewModel method, the model updates
 * uiState, and the collected state recomposes the control. The screen closes through onBack, which
 * is reached from the system back gesture, from Cancel, or from a save that succeeds. Back and
 * Cancel only call onBack and never save.
 */
package io.github.selsatec.minigolf.android.ui.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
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
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import io.github.selsatec.minigolf.android.BuildConfig
import io.github.selsatec.minigolf.android.R
import io.github.selsatec.minigolf.android.ui.game.render.GamePalette
import io.github.selsatec.minigolf.protocol.PlayerNames

@Composable
fun SettingsScreen(viewModel: SettingsViewModel, onBack: () -> Unit) {
    // Collection pauses while the lifecycle is below started, so updates made in the background
    // show up once the screen is visible again.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // While this composable is in composition, system back goes to the same onBack as Cancel, so
    // pressing back drops unsaved edits instead of saving them.
    BackHandler(onBack = onBack)

    // safeDrawingPadding comes before the 16dp padding, so the margin is added inside the system
    // insets and the card stays clear of system bars and cutouts.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(GamePalette.background)
            .safeDrawingPadding()
            .padding(16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // On wide screens the card is capped at 520dp; on narrower screens it fills the available
        // width minus the outer padding.
        Card(modifier = Modifier.widthIn(max = 520.dp)) {
            // The scroll lets the form stay usable when its content is taller than the space
            // available, for example in landscape.
            Column(
                modifier = Modifier
                    .padding(24.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(stringResource(R.string.settings_title), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)

                // An empty name is not shown as an error, so the field isn't red before the user
                // types. Any non-empty name that fails nameValid is marked. Save uses nameValid
                // alone, so an empty name can still keep it disabled without a red field.
                OutlinedTextField(
                    value = state.name,
                    onValueChange = viewModel::onNameChange,
                    label = { Text(stringResource(R.string.mp_name)) },
                    // MAX_LENGTH is used both as the plural count, which picks the plural form, and
                    // as the format argument shown in the text.
                    supportingText = { Text(pluralStringResource(id = R.plurals.settings_name_hint, count = PlayerNames.MAX_LENGTH, PlayerNames.MAX_LENGTH)) },
                    isError = state.name.isNotEmpty() && !state.nameValid,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )

                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.settings_sound), modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                    Switch(checked = state.soundEnabled, onCheckedChange = viewModel::onSoundChange)
                }

                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.settings_shot_preview), modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                    Switch(checked = state.shotPreview, onCheckedChange = viewModel::onShotPreviewChange)
                }

                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.settings_shot_camera), modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                    SingleChoiceSegmentedButtonRow {
                        // Each pair maps a Boolean setting to a label, with true meaning overview.
                        // The index i and the count 2 give each segment its shape, rounding only
                        // the outer ends. Because selection compares against state, exactly one
                        // segment is highlighted for any value.
                        listOf(true to R.string.hud_overview, false to R.string.hud_zoom).forEachIndexed { i, (value, label) ->
                            SegmentedButton(
                                selected = state.shotCameraOverview == value,
                                onClick = { viewModel.onShotCameraChange(value) },
                                shape = SegmentedButtonDefaults.itemShape(i, 2),
                                label = { Text(stringResource(label)) },
                            )
                        }
                    }
                }

                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.settings_english_pad), modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                    SingleChoiceSegmentedButtonRow {
                        // This row follows the same pattern, but false is listed first, so the
                        // left segment stands for englishPadOnRight = false.
                        listOf(false to R.string.settings_left, true to R.string.settings_right).forEachIndexed { i, (value, label) ->
                            SegmentedButton(
                                selected = state.englishPadOnRight == value,
                                onClick = { viewModel.onEnglishPadSideChange(value) },
                                shape = SegmentedButtonDefaults.itemShape(i, 2),
                                label = { Text(stringResource(label)) },
                            )
                        }
                    }
                }

                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    OutlinedButton(onClick = onBack) { Text(stringResource(R.string.action_back)) }
                    // onBack runs only when save() returns true, so a failed save leaves the
                    // screen open with the edits still in place. Enabling mirrors nameValid, which
                    // means the button cannot be pressed while the name is invalid.
                    Button(
                        onClick = { if (viewModel.save()) onBack() },
                        enabled = state.nameValid,
                    ) { Text(stringResource(R.string.action_save)) }
                }

                // The build's version name is formatted into the settings_version string when the
                // screen renders; it does not come from the view model.
                Text(
                    stringResource(R.string.settings_version, BuildConfig.VERSION_NAME),
                    style = MaterialTheme.typography.labelSmall,
                    color = Color.Gray,
                )
            }
        }
    }
}
