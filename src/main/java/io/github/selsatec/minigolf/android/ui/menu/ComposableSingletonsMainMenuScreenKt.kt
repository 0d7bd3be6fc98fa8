/*
 * Holds four reusable composable lambdas for the main menu, each built once by
 * composableLambdaInstance under a fixed key. Three are labels for the single player, multiplayer
 * and settings buttons. The fourth is a whole MainMenuScreen fed a fixed sample player name and
 * do-nothing callbacks. Each one asks the composer whether its inputs changed, runs its body
 * between trace events while tracing is active, and otherwise skips to its group end. Public
 * getters return the stored instances, so callers reuse the same objects on every composition.
 */
package io.github.selsatec.minigolf.android.ui.menu

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import io.github.selsatec.minigolf.android.R

/**
 * Shared composable lambdas of the main menu: the button labels and the menu
 * filled with a sample player name and no-op callbacks.
 */
object `ComposableSingletons$MainMenuScreenKt` {
    /**
     * Content for a Button; the RowScope receiver goes unused.
     */
    private var `lambda$-1410256346`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1_410_256_346,
        false,
    ) { `$this$Button`: RowScope, `$composer`: Composer, `$changed`: Int ->
        sourceInformation(`$composer`, "C53@2633L42,53@2628L48:MainMenuScreen.kt#yc8wdn")
        // Runs unless the masked bits equal 0b0001_0000 with the lowest bit clear; e.g. $changed
        // 0b0001_0000 permits a skip, while 0b0001_0001 forces the body to run.
        if (`$composer`.shouldExecute(`$changed` and 0b0001_0001 != 0b0001_0000, `$changed` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1_410_256_346,
                    `$changed`,
                    -1,
                    "io.github.selsatec.minigolf.android.ui.menu.ComposableSingletons\$MainMenuScreenKt.lambda\$-1410256346.<anonymous> (MainMenuScreen.kt:53)",
                )
            }
            // The label is read from the current resources each time the body runs.
            Text(stringResource(R.string.menu_singleplayer, `$composer`, 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, `$composer`, 0, 0, 131070)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // A skip keeps the label that was emitted last time.
            `$composer`.skipToGroupEnd()
        }
        Unit
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Hands out the one stored instance.
     */
    fun `getLambda$_1410256346$android_release`(): Function3<RowScope, Composer, Int, Unit> = `lambda$-1410256346`

    /**
     * Same shape as the single player label; only the key, trace text and string resource differ.
     */
    private var `lambda$1637782159`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1_637_782_159, false) { `$this$Button`: RowScope, `$composer`: Composer, `$changed`: Int ->
        sourceInformation(`$composer`, "C56@2805L41,56@2800L47:MainMenuScreen.kt#yc8wdn")
        if (`$composer`.shouldExecute(`$changed` and 0b0001_0001 != 0b0001_0000, `$changed` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1_637_782_159,
                    `$changed`,
                    -1,
                    "io.github.selsatec.minigolf.android.ui.menu.ComposableSingletons\$MainMenuScreenKt.lambda\$1637782159.<anonymous> (MainMenuScreen.kt:56)",
                )
            }
            // Only the string is supplied; all other slots are left at zero or null.
            Text(stringResource(R.string.menu_multiplayer, `$composer`, 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, `$composer`, 0, 0, 131070)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
        Unit
    } as Function3<RowScope, Composer, Int, Unit>

    fun `getLambda$1637782159$android_release`(): Function3<RowScope, Composer, Int, Unit> = `lambda$1637782159`

    /**
     * OutlinedButton content, and the only label here that sets its own text color.
     */
    private var `lambda$477256292`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(477_256_292, false) { `$this$OutlinedButton`: RowScope, `$composer`: Composer, `$changed`: Int ->
        sourceInformation(`$composer`, "C59@2981L38,59@2976L65:MainMenuScreen.kt#yc8wdn")
        if (`$composer`.shouldExecute(`$changed` and 0b0001_0001 != 0b0001_0000, `$changed` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    477_256_292,
                    `$changed`,
                    -1,
                    "io.github.selsatec.minigolf.android.ui.menu.ComposableSingletons\$MainMenuScreenKt.lambda\$477256292.<anonymous> (MainMenuScreen.kt:59)",
                )
            }
            // Color.White fills the color slot; the change argument is nonzero and the last
            // argument is 131066 instead of 131070, while every other slot matches the other
            // labels.
            Text(stringResource(R.string.menu_settings, `$composer`, 0), null, Color.White, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, `$composer`, 0b0001_1000_0000, 0, 131066)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // A skip keeps the earlier settings label unchanged.
            `$composer`.skipToGroupEnd()
        }
        Unit
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Returns the stored settings label lambda.
     */
    fun `getLambda$477256292$android_release`(): Function3<RowScope, Composer, Int, Unit> = `lambda$477256292`

    /**
     * Whole-menu preview body with no receiver: $changed 2 lets the composer skip it, while any
     * other value in the lowest two bits runs it.
     */
    private var `lambda$1417974711`: Function2<Composer, Int, Unit> = composableLambdaInstance(1_417_974_711, false) { `$composer`: Composer, `$changed`: Int ->
        sourceInformation(`$composer`, "C103@4604L2,103@4624L2,103@4641L2,103@4572L93:MainMenuScreen.kt#yc8wdn")
        if (`$composer`.shouldExecute(`$changed` and 0b0011 != 2, `$changed` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(1_417_974_711, `$changed`, -1, "io.github.selsatec.minigolf.android.ui.menu.ComposableSingletons\$MainMenuScreenKt.lambda\$1417974711.<anonymous> (MainMenuScreen.kt:103)")
            }
            // Callbacks are kept across recompositions
            sourceInformationMarkerStart(`$composer`, 1_169_065_529, "CC(remember):MainMenuScreen.kt#9igjgp")
            // The first pass finds Composer.Empty and stores a no-op lambda; later passes read the
            // same lambda back, so MainMenuScreen sees stable callback instances.
            var rememberedSinglePlayer = `$composer`.rememberedValue()
            if (rememberedSinglePlayer == Composer.Empty) {
                rememberedSinglePlayer = {}
                `$composer`.updateRememberedValue(rememberedSinglePlayer)
            }
            // The slot value is untyped, so this cast restores the callback type.
            val onSinglePlayer = rememberedSinglePlayer as Function0<Unit>
            sourceInformationMarkerEnd(`$composer`)

            sourceInformationMarkerStart(`$composer`, 1_169_066_169, "CC(remember):MainMenuScreen.kt#9igjgp")
            // Slots are matched by position, so this block must stay between the single player and
            // settings blocks.
            var rememberedMultiplayer = `$composer`.rememberedValue()
            if (rememberedMultiplayer == Composer.Empty) {
                rememberedMultiplayer = {}
                `$composer`.updateRememberedValue(rememberedMultiplayer)
            }
            val onMultiplayer = rememberedMultiplayer as Function0<Unit>
            sourceInformationMarkerEnd(`$composer`)

            sourceInformationMarkerStart(`$composer`, 1_169_066_713, "CC(remember):MainMenuScreen.kt#9igjgp")
            // Last of the three remember blocks; reordering or removing one would shift which
            // stored lambda each read returns.
            var rememberedSettings = `$composer`.rememberedValue()
            if (rememberedSettings == Composer.Empty) {
                rememberedSettings = {}
                `$composer`.updateRememberedValue(rememberedSettings)
            }
            val onSettings = rememberedSettings as Function0<Unit>
            sourceInformationMarkerEnd(`$composer`)

            // The three remembered callbacks, a fixed sample name and the composer are passed,
            // followed by two integer flag arguments, the last of which is zero.
            MainMenuScreen(
                onSinglePlayer,
                onMultiplayer,
                onSettings,
                "Anna",
                `$composer`,
                0b1101_1011_0110,
                0b000000,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // On a skip, the previously composed menu is kept as it was.
            `$composer`.skipToGroupEnd()
        }
        Unit
    } as Function2<Composer, Int, Unit>

    /**
     * Returns the stored whole-menu lambda.
     */
    fun `getLambda$1417974711$android_release`(): Function2<Composer, Int, Unit> = `lambda$1417974711`
}
