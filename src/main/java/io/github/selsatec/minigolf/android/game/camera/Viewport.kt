package io.github.selsatec.minigolf.android.game.camera

/** The drawing area, in screen pixels. */
data class Viewport(val width: Int, val height: Int)
