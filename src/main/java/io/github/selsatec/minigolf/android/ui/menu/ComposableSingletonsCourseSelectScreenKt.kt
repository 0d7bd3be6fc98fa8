/*
 * Holds two reusable composable lambdas for the course selection screen, each built once by
 * composableLambdaInstance under a fixed key. One is a button label that shows the back string.
 * The other is a whole CourseSelectScreen fed two sample courses, full side spin and do-nothing
 * callbacks. Both ask the composer whether they must run, wrap the work in trace events only while
 * tracing is active, and otherwise skip to the end of their group. The getters return the stored
 * instances, so callers always reuse the same lambda objects.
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
import androidx.compose.ui.res.stringResource
import io.github.selsatec.minigolf.android.R
import io.github.selsatec.minigolf.android.game.content.CourseSummary
import io.github.selsatec.minigolf.core.physics.SideSpinMode

/**
 * Shared composable lambdas of the course selection screen: the back button label
 * and the screen filled with sample courses and no-op callbacks.
 */
object `ComposableSingletons$CourseSelectScreenKt` {
    /**
     * Content for an OutlinedButton; the RowScope receiver is never used, and the body only emits
     * a Text.
     */
    private var `lambda$-1241622719`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1_241_622_719,
        false,
    ) { `$this$OutlinedButton`: RowScope, `$composer`: Composer, `$changed`: Int ->
        sourceInformation(`$composer`, "C65@3212L36,65@3207L42:CourseSelectScreen.kt#yc8wdn")
        // The masked change bits are compared to 0b0001_0000 and the lowest bit goes in as flags,
        // e.g. $changed 0b0001_0000 lets the composer skip when it may, while 0b0001_0001 makes
        // the body run.
        if (`$composer`.shouldExecute(`$changed` and 0b0001_0001 != 0b0001_0000, `$changed` and 1)) {
            if (isTraceInProgress()) {
                // The trace key and label match this lambda's own key, so trace output can be tied
                // back to it.
                traceEventStart(
                    -1_241_622_719,
                    `$changed`,
                    -1,
                    "io.github.selsatec.minigolf.android.ui.menu.ComposableSingletons\$CourseSelectScreenKt.lambda\$-1241622719.<anonymous> (CourseSelectScreen.kt:65)",
                )
            }
            // Only the label string is supplied; every other slot holds zero, null or false.
            Text(stringResource(R.string.action_back, `$composer`, 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, `$composer`, 0, 0, 131070)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // On a skip the composer jumps past this group and keeps what it emitted last time.
            `$composer`.skipToGroupEnd()
        }
        Unit
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Always returns the single stored instance rather than building a new lambda.
     */
    fun `getLambda$_1241622719$android_release`(): Function3<RowScope, Composer, Int, Unit> = `lambda$-1241622719`

    private var `lambda$-2027141767`: Function2<Composer, Int, Unit> = composableLambdaInstance(-2_027_141_767, false) { `$composer`: Composer, `$changed`: Int ->
        sourceInformation(`$composer`, "C82@3788L2,83@3815L2,84@3840L2,79@3579L274:CourseSelectScreen.kt#yc8wdn")
        // There is no receiver here, so only the lowest two bits are checked: $changed 2 allows a
        // skip, while 3 or 0 runs the body.
        if (`$composer`.shouldExecute(`$changed` and 0b0011 != 2, `$changed` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-2_027_141_767, `$changed`, -1, "io.github.selsatec.minigolf.android.ui.menu.ComposableSingletons\$CourseSelectScreenKt.lambda\$-2027141767.<anonymous> (CourseSelectScreen.kt:79)")
            }
            // Fixed sample data, rebuilt each time the body runs.
            val courses = listOf(
                CourseSummary("starter", "Starter", 3, 8),
                CourseSummary("park", "Stadtpark", 6, 17),
            )
            val sideSpinMode = SideSpinMode.FULL

            // Callbacks are kept across recompositions
            sourceInformationMarkerStart(`$composer`, 1_831_921_307, "CC(remember):CourseSelectScreen.kt#9igjgp")
            // The first time this slot is reached, rememberedValue returns Composer.Empty, so the
            // no-op lambda is stored; later passes get the stored one back. Slots are read in
            // order, so the three remember blocks must keep their sequence.
            var rememberedSpinChange = `$composer`.rememberedValue()
            if (rememberedSpinChange == Composer.Empty) {
                rememberedSpinChange = { _: SideSpinMode -> }
                `$composer`.updateRememberedValue(rememberedSpinChange)
            }
            // The slot value is untyped, so the cast restores the function type the screen
            // expects.
            val onSideSpinModeChange = rememberedSpinChange as Function1<SideSpinMode, Unit>
            sourceInformationMarkerEnd(`$composer`)

            sourceInformationMarkerStart(`$composer`, 1_831_922_171, "CC(remember):CourseSelectScreen.kt#9igjgp")
            var rememberedPlay = `$composer`.rememberedValue()
            if (rememberedPlay == Composer.Empty) {
                rememberedPlay = { _: String -> }
                `$composer`.updateRememberedValue(rememberedPlay)
            }
            val onPlay = rememberedPlay as Function1<String, Unit>
            sourceInformationMarkerEnd(`$composer`)

            sourceInformationMarkerStart(`$composer`, 1_831_922_971, "CC(remember):CourseSelectScreen.kt#9igjgp")
            var rememberedBack = `$composer`.rememberedValue()
            if (rememberedBack == Composer.Empty) {
                rememberedBack = {}
                `$composer`.updateRememberedValue(rememberedBack)
            }
            val onBack = rememberedBack as Function0<Unit>
            sourceInformationMarkerEnd(`$composer`)

            // Receives the sample data, the three remembered callbacks, the composer and a packed
            // change mask.
            CourseSelectScreen(
                courses,
                sideSpinMode,
                onSideSpinModeChange,
                onPlay,
                onBack,
                `$composer`,
                0b0110_1101_1011_0000,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping leaves the previously composed screen untouched.
            `$composer`.skipToGroupEnd()
        }
        Unit
    } as Function2<Composer, Int, Unit>

    fun `getLambda$_2027141767$android_release`(): Function2<Composer, Int, Unit> = `lambda$-2027141767`
}
