/*
 * Immutable value bundling hole, stroke count and an after-splash flag.
 */
package io.github.selsatec.minigolf.android.ui.game

data class StrokeReady(
    val hole: Int,
    val strokes: Int,
    val afterSplash: Boolean,
)
