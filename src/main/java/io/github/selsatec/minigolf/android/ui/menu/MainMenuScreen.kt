/*
 * Draws the game's start menu in Compose: a full-screen box in the game palette background, a
 * centered row pairing a canvas-drawn putting-green picture with a column of title, optional
 * greeting and three navigation buttons, and a small label pinned to the bottom-right corner. The
 * screen holds no state of its own; each button only invokes the callback it was given, so
 * navigation is decided by the caller. The picture derives every shape from its canvas radius, so
 * it keeps its proportions at any size. A preview shows the menu inside the app theme with empty
 * callbacks.
 */
package io.github.selsatec.minigolf.android.ui.menu

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import io.github.selsatec.minigolf.android.BuildConfig
import io.github.selsatec.minigolf.android.R
import io.github.selsatec.minigolf.android.ui.game.render.GamePalette
import io.github.selsatec.minigolf.android.ui.theme.MinigolfTheme

// Hauptmenü mit Einzelspieler, Mehrspieler und Einstellungen.
@Composable
fun MainMenuScreen(
    onSingleplayer: () -> Unit,
    onMultiplayer: () -> Unit,
    onSettings: () -> Unit,
    // Profilname zur Begrüßung; ohne Namen entfällt die Zeile.
    playerName: String? = null,
) {
    // The background is applied before safeDrawingPadding, so the colour also fills the area under
    // system bars while the content itself is inset; swapping the two would leave the inset strips
    // unpainted.
    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .background(GamePalette.background)
                .safeDrawingPadding(),
    ) {
        // Zentraler Block; die Hintergrundfarbe gilt unter ihm über den
        // ganzen Schirm.
        Row(
            modifier = Modifier.align(Alignment.Center),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(48.dp),
        ) {
            // With a 180dp square canvas the illustration's radius r comes out at 90dp.
            CupIllustration(Modifier.size(180.dp))

            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    stringResource(R.string.app_name),
                    style = MaterialTheme.typography.displayMedium,
                    fontWeight = FontWeight.Bold,
                    color = Color.White,
                )
                // Begrüßung nur mit Profilname.
                playerName?.let {
                    Text(stringResource(R.string.menu_greeting, it), color = Color(0xFFCFD8D3))
                }
                // All three buttons share the same 260dp width so they line up as an even column
                // regardless of label length.
                Button(
                    onClick = onSingleplayer,
                    modifier = Modifier.width(260.dp),
                ) { Text(stringResource(R.string.menu_singleplayer)) }
                Button(
                    onClick = onMultiplayer,
                    modifier = Modifier.width(260.dp),
                ) { Text(stringResource(R.string.menu_multiplayer)) }
                OutlinedButton(
                    onClick = onSettings,
                    modifier = Modifier.width(260.dp),
                ) { Text(stringResource(R.string.menu_settings), color = Color.White) }
            }
        }

        // Versionsangabe rechts unten.
        Text(
            text = "v${BuildConfig.VERSION_NAME}",
            modifier =
                Modifier
                    .align(Alignment.BottomEnd)
                    .padding(12.dp),
            color = Color(0x99FFFFFF),
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

// Loch mit Flagge und Ball aus einfachen Zeichenformen.
@Composable
private fun CupIllustration(modifier: Modifier) {
    Canvas(modifier) {
        // The centre and half of the smaller side keep the green circle inside the canvas even if
        // it is not square.
        val c = Offset(size.width / 2f, size.height / 2f)
        val r = size.minDimension / 2f
        drawCircle(GamePalette.grass, radius = r, center = c)
        drawCircle(GamePalette.grassStripe, radius = r * 0.78f, center = c)
        // The cup sits slightly right of and below the centre; at r = 90dp that is 13.5dp right
        // and 22.5dp down.
        val cupCenter = c + Offset(r * 0.15f, r * 0.25f)
        // The rim is drawn first and larger, then the cup on top, leaving a visible ring 0.03r
        // wide.
        drawCircle(GamePalette.cupRim, radius = r * 0.17f, center = cupCenter)
        drawCircle(GamePalette.cup, radius = r * 0.14f, center = cupCenter)
        // The pole rises 0.75r straight up from the cup centre, so it starts inside the hole.
        val poleTop = cupCenter + Offset(0f, -r * 0.75f)
        drawLine(GamePalette.flagPole, cupCenter, poleTop, strokeWidth = r * 0.04f, cap = StrokeCap.Round)
        // A triangle pointing right from the pole top, 0.4r long and 0.26r tall, with its tip at
        // half height.
        val flag =
            Path().apply {
                moveTo(poleTop.x, poleTop.y)
                lineTo(poleTop.x + r * 0.4f, poleTop.y + r * 0.13f)
                lineTo(poleTop.x, poleTop.y + r * 0.26f)
                close()
            }
        drawPath(flag, GamePalette.flag)
        val ball = c + Offset(-r * 0.4f, r * 0.35f)
        // The shadow has the ball's radius but is shifted down and right and drawn first, so only
        // a sliver shows beside the ball.
        drawCircle(GamePalette.ballShadow, radius = r * 0.10f, center = ball + Offset(r * 0.03f, r * 0.04f))
        drawCircle(GamePalette.localBall, radius = r * 0.10f, center = ball)
    }
}

/**
 * Passing a name in the preview makes the optional greeting line visible.
 */
@Preview
@Composable
private fun MainMenuPreview() = MinigolfTheme { MainMenuScreen({}, {}, {}, playerName = "Golfer") }
