/*
 * Holds fixed label lambdas for the game HUD, each drawing one localised string inside a
 * row-scoped slot. Because they are vals in an object, one instance of each is shared rather than
 * recreated per composition.
 */
package io.github.selsatec.minigolf.android.ui.game

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import io.github.selsatec.minigolf.android.R

// Button labels used by the game HUD.
internal object ComposableSingletons {
    val menuButtonText: @Composable (RowScope.() -> Unit) = { Text(text = stringResource(R.string.hud_menu)) }
    val nextHoleButtonText: @Composable (RowScope.() -> Unit) = { Text(text = stringResource(R.string.action_next_hole)) }
    val mainMenuButtonText: @Composable (RowScope.() -> Unit) = { Text(text = stringResource(R.string.action_main_menu)) }
}
