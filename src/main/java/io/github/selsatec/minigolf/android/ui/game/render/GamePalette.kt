/*
 * Holds every fixed colour the renderer uses, grouped by what it paints, plus lookups that turn a
 * ground material, a teleporter colour, or a ball's local flag and seat index into a colour. Each
 * literal is a packed 0xAARRGGBB value for Compose's Color, so the first byte is alpha: FF is
 * opaque, and smaller values let what is beneath show through.
 */
package io.github.selsatec.minigolf.android.ui.game.render

import androidx.compose.ui.graphics.Color
import io.github.selsatec.minigolf.core.course.Material
import io.github.selsatec.minigolf.core.physics.TeleporterColor

/**
 * The fixed colour palette for the renderer.
 */
object GamePalette {
    // Background
    val background = Color(0xFF1F3B2D)

    // Track / ground materials
    val grass = Color(0xFF5DBB63)
    val grassStripe = Color(0xFF66C46C)
    val sand = Color(0xFFE8D29A)
    val ice = Color(0xFFBFE6F5)
    val mud = Color(0xFF7A5A3A)
    val acid = Color(0xFF8FD62A)
    val acidRim = Color(0xFF4F8A10) // darker rim
    val acidBubble = Color(0x66FFFFFF) // translucent bubbles
    val acidSplash = Color(0xE6D9FF8A)
    val water = Color(0xFF3B8FD9)
    val waterRim = Color(0xFF2B6BA8)
    /**
     * Alpha 0x59 is 89 of 255, about 35%, so the white wave marks tint the water colour rather
     * than cover it.
     */
    val waterWave = Color(0x59FFFFFF)
    val splash = Color(0xE6E3F4FF)

    // Slopes
    val slopeArrow = Color(0x80FFFFFF)
    /**
     * A translucent white and a translucent black, at alpha 0x40 (64 of 255, about 25%) and 0x33
     * (51, about 20%), so blending them over any ground lightens or darkens it without hiding the
     * material.
     */
    val slopeHigh = Color(0x40FFFFFF)
    val slopeLow = Color(0x33000000)
    val slopeOutline = Color(0x99FFFFFF)

    // Walls / obstacles
    val wallOuter = Color(0xFF7A5230)
    val wallInner = Color(0xFFC8955A)
    val post = Color(0xFF8D99A6)
    val postRim = Color(0xFF5E6A75)
    val bumper = Color(0xFFE5484D)
    val bumperRim = Color(0xFFFFB3B5)
    val bumperFlash = Color(0xFFFFF3BF)
    val stickyOuter = Color(0xFF7B3FA0)
    val stickyInner = Color(0xFFC59BE0)
    val bouncyOuter = Color(0xFFE8711C)
    val bouncyInner = Color(0xFFFFC078)
    val oneWayWall = Color(0xCCDDE3EA)
    val oneWayFloor = Color(0xFFD9DEE4)
    val oneWayEdge = Color(0xFF8C96A3)
    val oneWayArrowBold = Color(0xFF3D4651)
    val oneWayArrow = Color(0xFF5B6673)

    // Tee mat
    val teeMat = Color(0xFF3F9A47)

    // Course elements
    val cup = Color(0xFF1B1B1B)
    val cupRim = Color(0xFFE9F5E9)
    val mine = Color(0xFF3A3F45)
    val mineLight = Color(0xFFFF3B30)
    val scorch = Color(0x55000000)
    val brick = Color(0xFFB5523B)
    val brickMortar = Color(0xFFE8C9A8)
    val crack = Color(0xCC2B1A12)
    val crate = Color(0xFFC8944F)
    val crateEdge = Color(0xFF7A5228)
    val plank = Color(0xFF9C6B3C)
    val explosionRing = Color(0xEEFFC24B)
    val magnetAttract = Color(0xFFD6336C)
    val magnetRepel = Color(0xFF1098AD)
    val flagPole = Color(0xFFF2F2F2)
    val flag = Color(0xFFE5484D)

    // Balls
    val ballShadow = Color(0x40000000)
    val ballOutline = Color(0x55000000)
    val localBall = Color(0xFFFFFFFF)
    val ballHighlight = Color(0x99FFFFFF)
    val ballPattern = Color(0x73000000)
    val shotRing = Color(0xCCFFFFFF)
    val wallRing = Color(0xB3FFF4E0)

    // Effects
    val ballRing = Color(0xE6FFF3BF)
    val bumperRing = Color(0xCCFF8787)
    val teleportRing = Color(0xE6D0BFFF)
    val sandPuff = Color(0xCCB89A5A)

    /**
     * Seat colours for balls that are not local, read only through ball(); with five entries,
     * seats beyond the fifth reuse colours from the start.
     */
    val playerBalls =
        listOf(
            Color(0xFFFFD43B),
            Color(0xFF4DABF7),
            Color(0xFFFF8787),
            Color(0xFFB197FC),
            Color(0xFFFFA94D),
        )

    // Cue stick
    val cueShaft = Color(0xFFE9C891)
    val cueButt = Color(0xFF5B3A1E)
    val cueFerrule = Color(0xFFF4F1EA)
    val cueChalk = Color(0xFF3B82C4)

    // Preview and free balls
    val preview = Color(0xCCFFFFFF)
    val previewBad = Color(0xDDFF6B6B)
    val previewGhost = Color(0x88FFFFFF)
    /**
     * A separate seven-colour list that ball() never reads, so changing it does not alter player
     * ball colours.
     */
    val freeBalls =
        listOf(
            Color(0xFFF2C200),
            Color(0xFF1D4ED8),
            Color(0xFFDC2626),
            Color(0xFF7C3AED),
            Color(0xFFEA580C),
            Color(0xFF15803D),
            Color(0xFF7F1D1D),
        )

    // Aim strength
    val aimWeak = Color(0xFF8CE99A)
    val aimStrong = Color(0xFFFF6B6B)

    /** Ground colour for a material. */
    fun ground(material: Material): Color =
        when (material) {
            // As an expression with no else branch, this when must name every Material, so a new
            // material fails to compile until it is given a ground colour here.
            Material.GRASS -> grass
            Material.SAND -> sand
            Material.ICE -> ice
            Material.MUD -> mud
        }

    /** Portal colour — see [TeleporterColor]. */
    fun teleporter(color: TeleporterColor): Color =
        when (color) {
            // Portal colours are built inline on each call rather than stored as fields; the same
            // exhaustive-when rule applies to new TeleporterColor values.
            TeleporterColor.BLUE -> Color(0xFF3B5BDB)
            TeleporterColor.RED -> Color(0xFFE03131)
            TeleporterColor.YELLOW -> Color(0xFFF2B705)
            TeleporterColor.GREEN -> Color(0xFF2F9E44)
        }

    /**
     * The local ball is always localBall whatever its seat; other balls wrap by modulo, e.g.
     * colorIndex 6 gives 6 % 5 = 1, the same colour as seat 1.
     */
    fun ball(isLocal: Boolean, colorIndex: Int): Color = if (isLocal) localBall else playerBalls[colorIndex % playerBalls.size]
}
