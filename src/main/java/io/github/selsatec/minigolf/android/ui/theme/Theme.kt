/*
 * Wraps Compose content in a Material 3 theme, choosing between two fixed colour schemes that
 * override only the primary and secondary colours and leave every other role at the Material
 * defaults.
 */
package io.github.selsatec.minigolf.android.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val FairwayGreen = Color(0xFF2E7D32)
private val FlagRed = Color(0xFFD32F2F)

private val LightColors: ColorScheme = lightColorScheme(
    primary = FairwayGreen,
    secondary = FlagRed,
)

private val DarkColors: ColorScheme = darkColorScheme(
    primary = Color(0xFF66BB6A),
    secondary = Color(0xFFEF5350),
)

/**
 * The dark flag defaults to the device's current dark-mode setting, so a caller passes it only to
 * force one scheme regardless of the system.
 */
@Composable
fun MinigolfTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        content = content,
    )
}
