/*
 * Renders one game frame with Compose: it fills the background, then moves world coordinates onto
 * the screen with a single camera transform and paints every course element and effect as world
 * geometry. Layers are painted back to front in a fixed order, so later calls cover earlier ones:
 * ground, zones, water, acid, sunk blocks, mines, splashes, magnets and teleporters, tee, cup,
 * sinking balls, flag, one-way plates, walls, standing blocks, obstacles, preview, aim, free
 * balls, balls and rings. Block and mine state come from FieldState and are indexed in step with
 * hole.blocks and hole.mines. Animated parts take their phase only from nowNanos or from an
 * effect's progress, so the same inputs always draw the same frame.
 */
package io.github.selsatec.minigolf.android.ui.game.render

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.lerp

import io.github.selsatec.minigolf.android.game.camera.Camera
import io.github.selsatec.minigolf.android.game.camera.Viewport
import io.github.selsatec.minigolf.android.game.effects.Effect
import io.github.selsatec.minigolf.android.game.effects.EffectFrame
import io.github.selsatec.minigolf.android.game.effects.RingKind
import io.github.selsatec.minigolf.android.game.effects.Roll
import io.github.selsatec.minigolf.core.course.Block
import io.github.selsatec.minigolf.core.course.BlockKind
import io.github.selsatec.minigolf.core.course.CircleShape
import io.github.selsatec.minigolf.core.course.Hole
import io.github.selsatec.minigolf.core.course.Material
import io.github.selsatec.minigolf.core.course.OneWayBlock
import io.github.selsatec.minigolf.core.course.PolygonShape
import io.github.selsatec.minigolf.core.course.Shape
import io.github.selsatec.minigolf.core.course.Wall
import io.github.selsatec.minigolf.core.course.WallType
import io.github.selsatec.minigolf.core.game.BlockStatus
import io.github.selsatec.minigolf.core.game.FieldState
import io.github.selsatec.minigolf.core.game.PreviewEnd
import io.github.selsatec.minigolf.core.game.ShotPreview
import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.Ball
import io.github.selsatec.minigolf.core.physics.Magnet
import io.github.selsatec.minigolf.core.physics.Teleporter

import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin

/**
 * Sizes and spacings here are in world units, because all drawing happens inside the camera
 * transform and is scaled by zoom.
 */
private const val AIM_EXTRA_LENGTH = 220.0
private const val AIM_MIN_LENGTH = 40.0
private const val ARROW_SPACING = 60.0
private const val BUBBLE_SPACING = 40.0
private const val CUE_CHALK = 4.0
private const val CUE_FERRULE = 8.0
private const val CUE_GAP = 4.0
private const val CUE_LENGTH = 300.0
private const val CUE_MAX_PULL = 70.0
private const val MAGNET_RINGS = 3
private const val MAGNET_RING_SECONDS = 1.6
private const val ONE_WAY_ARROW_SPACING = 45.0
private const val ONE_WAY_BLOCK_ARROW_SPACING = 60.0
private const val PREVIEW_DASH = 12f
private const val PREVIEW_FLOW = 60.0
private const val PREVIEW_GAP = 10f
private const val PREVIEW_PAUSE_TICKS = 45
private const val SAND_GRAINS = 5
private const val SPLASH_DROPLETS = 7
private const val STRIPE_WIDTH = 60f
private const val WAVE_SPACING = 56.0

/**
 * Zeichnet einen Frame (Welt-Koordinaten in die Viewport-Fläche).
 *
 * [preview]: gestrichelte Spur mit Ghost-Ball und Endmarker.
 */
fun DrawScope.drawGameFrame(
    hole: Hole,
    balls: List<BallSprite>,
    aim: AimPreview?,
    camera: Camera,
    viewport: Viewport,
    effects: EffectFrame = EffectFrame(),
    preview: ShotPreview? = null,
    nowNanos: Long = 0,
    field: FieldState = FieldState.of(hole),
) {
    // Szene in Welt-Koordinaten; die Kamera wirkt als Transformation.
    drawRect(GamePalette.background)
    // Screen position of the world origin. Translating to it and then scaling about the origin
    // maps a world point p to origin + p * zoom. For example, with zoom 2 and origin (100, 50),
    // world (10, 5) lands at (120, 60).
    val origin = camera.worldToScreen(Vec2.ZERO, viewport)
    // The transform block closes only after the effect rings. Every helper below therefore draws
    // in world units, and stroke widths scale with zoom as well.
    withTransform({
        translate(origin.x.toFloat(), origin.y.toFloat())
        scale(camera.zoom.toFloat(), camera.zoom.toFloat(), pivot = Offset.Zero)
    }) {

    // --- Untergrund: nur innerhalb geschlossener Wände (sonst Bounding-Box) ---
    drawGround(hole)

    // --- Zonen: Materialfarbe, bei Gefälle zusätzlich Verlauf und Pfeile ---
    for (zone in hole.zones) {
        // The path is built once and reused for the fill, the slope gradient and the clip for the
        // slope arrows.
        val path = zone.shape.toPath()
        drawPath(path, GamePalette.ground(zone.material))
        // Flat zones get only the material fill. Zones with a non-zero slope also get a gradient,
        // a dashed outline and chevrons.
        if (zone.slope != Vec2.ZERO) drawSlope(zone.shape, path, zone.slope)
    }

    // --- Wasser ---
    hole.water.forEach { drawPath(it.toPath(), GamePalette.waterRim, style = Stroke(6f, join = StrokeJoin.Round)) }
    // All rims are stroked in a first pass and all fills are painted in a second. The fill covers
    // the inner half of the 6-unit stroke, so 3 units of rim show outside each pool, and a pool's
    // fill can cover a neighbour's rim where shapes overlap.
    hole.water.forEach { drawWater(it) }

    // --- Säure ---
    hole.acid.forEach { drawPath(it.toPath(), GamePalette.acidRim, style = Stroke(6f, join = StrokeJoin.Round)) }
    // Acid uses the same two-pass order: rims first, then fill and bubbles.
    hole.acid.forEach { drawAcid(it) }

    // --- Versenkte Blöcke ---
    drawSunkBlocks(hole, field)

    // --- Minen ---
    drawMines(hole, field, nowNanos)

    // --- Spritzer ---
    effects.splashes.forEach { (splash, progress) ->
        drawSplash(splash.center, progress, if (splash.acid) GamePalette.acidSplash else GamePalette.splash)
    }

    // --- Magnetfelder, Teleporter ---
    hole.magnets.forEach { drawMagnet(it, nowNanos) }
    // Both ends of each teleporter are drawn at this layer, before the tee and cup.
    hole.teleporters.forEach { drawTeleporter(it, nowNanos) }

    // --- Teebox, Cup ---
    drawTee(hole.tee)
    // Sand puffs sit above the tee mat but below the cup.
    effects.sandPuffs.forEach { (puff, progress) -> drawSandPuff(puff.center, progress) }
    // The cup is painted before the sinking balls, so a shrinking ball appears above the cup's
    // dark disc.
    drawCup(hole)

    // --- Sinkender Ball (über der Cup-Schale) ---
    effects.sinking.forEach { drawBall(BallSprite(it.position, Ball.DEFAULT_RADIUS, it.isLocal, it.colorIndex, scale = it.scale)) }
    // The flag comes after the sinking balls, so its pole is never hidden by them.
    drawFlag(hole, effects.flagAngle)

    // --- Einbahnplatten, unter den Wänden ---
    hole.oneWays.forEach { drawOneWayBlock(it) }

    // --- Wände ---
    hole.walls.forEach { drawWall(it) }

    // --- Stehende Blöcke ---
    drawStandingBlocks(hole, field)

    // --- Hindernisse ---
    hole.obstacles.forEachIndexed { index, obs ->
        val isBumper = obs.kick > 0.0 || obs.restitution > 1.0
        // Treffer-Aufleuchten mit kurzem Aufblähen
        val glow = (effects.bumperGlow[index] ?: 0.0).toFloat()
        // The glow value is looked up by obstacle index, so reordering hole.obstacles moves the
        // glow to a different obstacle. At glow 1 the radius grows by 12%: a radius of 20 becomes
        // 22.4, and the inner fill then has a radius of about 17.5.
        val pop = 1.0 + glow * 0.12
        val center = obs.center.toOffset()
        val radius = (obs.radius * pop).toFloat()
        // An obstacle counts as a bumper when it has a kick or a restitution above 1. drawWall
        // uses the same test for bumper-coloured walls.
        val rim = if (isBumper) GamePalette.bumperRim else GamePalette.postRim
        val fill = if (isBumper) GamePalette.bumper else GamePalette.post
        // The rim blends fully toward the flash colour, but the fill blends only to 70%. At full
        // glow the core therefore keeps 30% of its own colour.
        drawCircle(lerp(rim, GamePalette.bumperFlash, glow), radius, center)
        drawCircle(lerp(fill, GamePalette.bumperFlash, glow * 0.7f), radius * 0.78f, center)
    }

    // --- Schuss-Vorschau ---
    preview?.let { drawShotPreview(it, nowNanos) }

    // --- Zielen: Queue und Richtungslinie ---
    aim?.let { drawAim(it) }

    // --- Freie Kugeln mit Nummer ---
    field.freeBalls.forEachIndexed { index, ball ->
        if (ball.isActive) drawFreeBall(ball, index)
    }

    // --- Bälle ---
    balls.forEach { drawBall(it) }

    // --- Effekt-Ringe ---
    effects.rings.forEach { (ring, progress) -> drawRing(ring, progress) }
    }
}

/**
 * Untergrund: Fläche innerhalb jeder geschlossenen Wand; ohne geschlossene
 * Wände die Bounds der Bahn.
 */
private fun DrawScope.drawGround(hole: Hole) {
    // Only closed walls define ground polygons. Open walls never add ground area.
    val shapes = hole.walls.filter { it.closed }.map { PolygonShape(it.points) }
    val fill = GamePalette.ground(hole.ground)
    // When there is no closed wall, the ground is the hole's bounding rectangle, and it gets no
    // mowing stripes.
    if (shapes.isEmpty()) {
        val bounds = hole.bounds
        drawRect(
            color = fill,
            topLeft = Offset(bounds.minX.toFloat(), bounds.minY.toFloat()),
            size = Size(bounds.width.toFloat(), bounds.height.toFloat()),
        )
        return
    }
    shapes.forEach { shape ->
        val path = shape.toPath()
        drawPath(path, fill)
        // Mowing stripes are drawn only for grass and are clipped to each wall polygon.
        if (hole.ground == Material.GRASS) {
            // Rasen: abwechselnde Mähstreifen
            clipPath(path) {
                // Stripes always start at the hole's minX, not at the polygon's edge, so stripes
                // line up across separate polygons. With minX 0, stripes cover 0–60, 120–180 and
                // so on.
                val b = hole.bounds
                val stripe = STRIPE_WIDTH
                var x = b.minX
                var i = 0
                while (x < b.maxX) {
                    if (i % 2 == 0)
                        drawRect(GamePalette.grassStripe, Offset(x.toFloat(), b.minY.toFloat()), Size(stripe, b.height.toFloat()))
                    x += stripe
                    i++
                }
            }
        }
    }
}

/** Gefälle-Zone: Verlauf längs der Slope-Achse plus Richtungs-Chevrons. */
private fun DrawScope.drawSlope(shape: Shape, path: Path, slope: Vec2) {
    // The gradient must span the whole shape along the slope. Projecting the two bounding-box
    // corners that are extreme along the axis onto the axis through the centre gives its two ends.
    val b = shape.bounds
    val axis = slope.normalized()
    // Endpunkte des Verlaufs: Ecken des Shape-Bounds extremal entlang der Achse
    val corners = listOf(
        Vec2(b.minX, b.minY), Vec2(b.maxX, b.minY),
        Vec2(b.minX, b.maxY), Vec2(b.maxX, b.maxY),
    )
    // For example, with bounds 0..100 × 0..50 and slope (1, 0): low is a corner with x 0 and high
    // is a corner with x 100, the centre is (50, 25), and the ends are p0 = (0, 25) and p1 = (100,
    // 25).
    val low = corners.minBy { it.dot(axis) }
    val high = corners.maxBy { it.dot(axis) }
    val p0 = b.center + axis * (low - b.center).dot(axis)
    val p1 = b.center + axis * (high - b.center).dot(axis)
    // slopeHigh sits at the end opposite the slope vector and slopeLow at the end it points to.
    // The gradient is painted over the material fill using the same path.
    drawPath(path, Brush.linearGradient(listOf(GamePalette.slopeHigh, GamePalette.slopeLow),
        start = p0.toOffset(), end = p1.toOffset()))
    // gestrichelte Hangkante
    drawPath(path, GamePalette.slopeOutline,
        style = Stroke(3f, pathEffect = PathEffect.dashPathEffect(floatArrayOf(14f, 10f))))
    // The chevrons are drawn last, so they lie over both the gradient and the dashed outline.
    drawSlopeArrows(shape, path, slope)
}

private fun DrawScope.drawSlopeArrows(shape: Shape, path: Path, slope: Vec2) {
    // atan2 gives the slope angle measured from +x. With y pointing down, positive angles turn
    // clockwise. Rotating the chevron by this angle makes its tip point along the slope.
    val angle = atan2(slope.y, slope.x).toDegrees()
    val spacing = ARROW_SPACING
    // The chevron is in local coordinates with its tip at (6, 0) pointing along +x and its arms
    // reaching back to x −10.
    val chevron = Path().apply {
        moveTo(-10f, -12f); lineTo(6f, 0f); lineTo(-10f, 12f)
    }
    // Chevrons sit on a 60-unit grid that starts 30 units inside the bounds and is clipped to the
    // zone shape. A zone 100 units wide gets columns at x offsets 30 and 90.
    clipPath(path) {
        val b = shape.bounds
        var y = b.minY + 30.0
        while (y < b.maxY) {
            var x = b.minX + 30.0
            while (x < b.maxX) {
                withTransform({
                    translate(x.toFloat(), y.toFloat())
                    rotate(angle.toFloat(), pivot = Offset.Zero)
                }) {
                    drawPath(chevron, GamePalette.slopeArrow,
                        style = Stroke(5f, cap = StrokeCap.Round, join = StrokeJoin.Round))
                }
                x += spacing
            }
            y += spacing
        }
    }
}

private fun DrawScope.drawTee(tee: Vec2) {
    // A 52 × 36 rounded mat centred on the tee point.
    drawRoundRect(
        color = GamePalette.teeMat,
        topLeft = Offset((tee.x - 26).toFloat(), (tee.y - 18).toFloat()),
        size = Size(52f, 36f),
        cornerRadius = CornerRadius(8f),
    )
}

private fun DrawScope.drawCup(hole: Hole) {
    val center = hole.cup.position.toOffset()
    val radius = hole.cup.radius.toFloat()
    // A disc 3 units larger is painted first, so a 3-unit rim shows around the cup.
    drawCircle(GamePalette.cupRim, radius + 3f, center)
    drawCircle(GamePalette.cup, radius, center)
}

/** Fahne: um den Fußpunkt des Masts um [angleDegrees] gedreht. */
private fun DrawScope.drawFlag(hole: Hole, angleDegrees: Double) {
    // The whole flag rotates about the cup centre, which is the foot of the pole.
    val base = hole.cup.position.toOffset()
    val r = hole.cup.radius.toFloat()
    withTransform({ rotate(angleDegrees.toFloat(), pivot = base) }) {
        // The pole top sits 0.4 r to the right and 2.6 r up, since negative y is up. With r = 10
        // the top is at base + (4, −26).
        val top = base + Offset(r * 0.4f, -r * 2.6f)
        drawLine(GamePalette.flagPole, base, top, strokeWidth = 3f, cap = StrokeCap.Round)
        val flag = Path().apply {
            moveTo(top.x, top.y)
            // A triangular pennant 26 units long and 16 units tall, hanging from the pole top.
            lineTo(top.x + 26f, top.y + 8f)
            lineTo(top.x + 1f, top.y + 16f)
            close()
        }
        drawPath(flag, GamePalette.flag)
    }
}

private fun DrawScope.drawWall(wall: Wall) {
    // Wall points are joined in order. first() throws on an empty point list, so a wall needs at
    // least one point.
    val path = Path().apply {
        moveTo(wall.points.first().x.toFloat(), wall.points.first().y.toFloat())
        wall.points.drop(1).forEach { lineTo(it.x.toFloat(), it.y.toFloat()) }
        // A closed wall gets an extra segment from the last point back to the first.
        if (wall.closed) close()
    }
    // One-way walls use a dashed style with arrows instead of the two-tone stroke.
    if (wall.type == WallType.ONE_WAY) {
        drawOneWayWall(wall, path)
        return
    }
    // The branches are checked in order: the STICKY and BOUNCY types win over the kick/restitution
    // bumper test. Only other wall types with a kick or a restitution above 1 get bumper colours.
    val (outer, inner) = when {
        wall.type == WallType.STICKY -> GamePalette.stickyOuter to GamePalette.stickyInner
        wall.type == WallType.BOUNCY -> GamePalette.bouncyOuter to GamePalette.bouncyInner
        wall.kick > 0.0 || wall.restitution > 1.0 -> GamePalette.bumper to GamePalette.bumperRim
        else -> GamePalette.wallOuter to GamePalette.wallInner
    }
    // The 8-unit inner stroke is drawn over the 14-unit outer one, leaving a 3-unit border on each
    // side of the wall line.
    drawPath(path, outer, style = Stroke(14f, cap = StrokeCap.Round, join = StrokeJoin.Round))
    drawPath(path, inner, style = Stroke(8f, cap = StrokeCap.Round, join = StrokeJoin.Round))
}

/** Magnetfeld: wandernde Ringe, mittig ein Pol-Marker. */
private fun DrawScope.drawMagnet(magnet: Magnet, nowNanos: Long) {
    val color = if (magnet.repel) GamePalette.magnetRepel else GamePalette.magnetAttract
    val center = magnet.center.toOffset()
    // drei expandierende/kontrahierende Ringe
    val cycle = (nowNanos / 1e9 / MAGNET_RING_SECONDS) % 1.0
    repeat(MAGNET_RINGS) { i ->
        var t = (cycle + i.toDouble() / MAGNET_RINGS) % 1.0
        // Repelling rings grow outward. For attracting magnets t is inverted, so the rings shrink
        // toward the centre.
        if (!magnet.repel) t = 1.0 - t // anziehend: von außen nach innen
        // Opacity depends on the final t, which also sets the radius. In both modes, large rings
        // are faint and small rings are brighter, from 0.35 at the centre down to 0 at full range.
        val alpha = ((1.0 - t) * 0.35).toFloat()
        drawCircle(
            color = color.copy(alpha = alpha),
            radius = (magnet.range * t).toFloat().coerceAtLeast(1f),
            center = center,
            style = Stroke(2.5f),
        )
    }
    // dezenter Einflussbereich
    drawCircle(color.copy(alpha = 0.18f), magnet.range.toFloat(), center,
        style = Stroke(1.5f, pathEffect = PathEffect.dashPathEffect(floatArrayOf(8f, 8f))))
    // Pol-Marker: U (anziehend) oder radiale Striche (abstoßend)
    drawCircle(Color.White, 15f, center)
    // A white disc with a coloured ring forms the background for the pole symbol.
    drawCircle(color, 15f, center, style = Stroke(4f))
    if (magnet.repel) {
        // For repelling magnets the symbol is four radial ticks from 4 to 10 units out.
        listOf(Vec2(1.0, 0.0), Vec2(-1.0, 0.0), Vec2(0.0, 1.0), Vec2(0.0, -1.0)).forEach { dir ->
            drawLine(color, (magnet.center + dir * 4.0).toOffset(), (magnet.center + dir * 10.0).toOffset(),
                strokeWidth = 3f, cap = StrokeCap.Round)
        }
    } else {
        // Two legs from y + 7 up to y − 1, joined by a half circle of radius 6 centred at y − 1.
        // The arc starts at 180° and sweeps 180° through the top, so it forms an arch closed at
        // the top.
        val u = Path().apply {
            moveTo(center.x - 6f, center.y + 7f)
            lineTo(center.x - 6f, center.y - 1f)
            // forceMoveTo is false, so the arc connects to the left leg and the shape is drawn as
            // one stroke.
            arcTo(Rect(center.x - 6f, center.y - 7f, center.x + 6f, center.y + 5f), 180f, 180f, false)
            lineTo(center.x + 6f, center.y + 7f)
        }
        drawPath(u, color, style = Stroke(3.5f, cap = StrokeCap.Round))
    }
}

/**
 * Teleporter: Einlass halbtransparent gefüllt und beringt mit drei rotierenden
 * Bogen-Segmenten; Auslass etwas kleiner, kräftiger gefüllt, mit weißem Kern.
 */
private fun DrawScope.drawTeleporter(teleporter: Teleporter, nowNanos: Long) {
    val color = GamePalette.teleporter(teleporter.color)
    val radius = teleporter.radius.toFloat()
    val entry = teleporter.entry.toOffset()
    // The entry gets a translucent fill with a solid ring around it.
    drawCircle(color.copy(alpha = 0.25f), radius, entry)
    drawCircle(color, radius, entry, style = Stroke(4f))
    // Rotation of 180° per second, one full turn every 2 seconds.
    val spin = ((nowNanos / 1e9 * 180.0) % 360.0).toFloat()
    withTransform({ rotate(spin, pivot = entry) }) {
        // Three 70° arcs, 120° apart, on a circle at 60% of the teleporter radius.
        repeat(3) { i ->
            drawArc(
                color = color,
                startAngle = i * 120f,
                sweepAngle = 70f,
                useCenter = false,
                topLeft = entry - Offset(radius * 0.6f, radius * 0.6f),
                size = Size(radius * 1.2f, radius * 1.2f),
                style = Stroke(3f, cap = StrokeCap.Round),
            )
        }
    }
    val exit = teleporter.exit.toOffset()
    // The exit is drawn at 85% of the entry radius, with a stronger fill and a white core at 25%
    // of the radius.
    val exitRadius = radius * 0.85f
    drawCircle(color.copy(alpha = 0.55f), exitRadius, exit)
    drawCircle(color, exitRadius, exit, style = Stroke(3f))
    drawCircle(Color.White, radius * 0.25f, exit)
}

/** Minen: Kugel mit Stacheln und Blinklicht; ausgelöste Minen als Brandfleck. */
private fun DrawScope.drawMines(hole: Hole, field: FieldState, nowNanos: Long) {
    val seconds = nowNanos / 1e9
    // Blinken; Minen mit brennender Zündschnur blinken schneller.
    val slow = (seconds % 1.0) < 0.5
    hole.mines.forEachIndexed { index, mine ->
        val center = mine.center.toOffset()
        val radius = mine.radius.toFloat()
        // An exploded mine shows only a scorch disc 2.2 times its radius. Spikes and light are
        // skipped.
        if (index in field.explodedMines) {
            drawCircle(GamePalette.scorch, radius * 2.2f, center)
            return@forEachIndexed
        }
        drawCircle(GamePalette.ballShadow, radius = radius, center = center + Offset(2f, 3f))
        drawCircle(GamePalette.mine, radius, center)
        // Stacheln
        repeat(8) { s ->
            val angle = s * Math.PI / 4
            val dir = Vec2(cos(angle), sin(angle))
            drawLine(GamePalette.mine, (mine.center + dir * mine.radius).toOffset(),
                (mine.center + dir * (mine.radius + 4.0)).toOffset(), strokeWidth = 3f, cap = StrokeCap.Round)
        }
        // Blinklicht
        val onFuse = index in field.fuses
        // A mine with a lit fuse blinks with a 0.16-second period, about six flashes per second,
        // and gets an extra faint halo 1.6 times its radius.
        val bright = if (onFuse) (seconds % 0.16) < 0.08 else slow
        if (onFuse) drawCircle(GamePalette.mineLight.copy(alpha = 0.35f), radius * 1.6f, center)
        drawCircle(if (bright) GamePalette.mineLight else GamePalette.mineLight.copy(alpha = 0.35f),
            radius * 0.35f, center)
    }
}

/** Stehende Blöcke: zerbrechliche Steine bröckeln, bewegliche Blöcke als Holzkiste. */
private fun DrawScope.drawStandingBlocks(hole: Hole, field: FieldState) {
    // Block state is matched by index. A block without an entry in field.blocks is not drawn.
    hole.blocks.forEachIndexed { index, block ->
        val state = field.blocks.getOrNull(index) ?: return@forEachIndexed
        if (state.status != BlockStatus.STANDING) return@forEachIndexed
        // The square is built around the block's current position from field state, so moved
        // blocks are drawn where they now are.
        val rect = Block.square(state.position, block.size)
        val topLeft = Offset(rect.minX.toFloat(), rect.minY.toFloat())
        val size = Size(rect.width.toFloat(), rect.height.toFloat())
        // Schlagschatten
        drawRect(GamePalette.ballShadow, topLeft + Offset(3f, 4f), size)
        when (block.kind) {
            // Breakable blocks get the crumbling-brick drawing, with the number of hits taken so
            // far.
            BlockKind.BREAKABLE -> drawCrumblingBrick(
                topLeft, size, taken = block.hits - state.hitsLeft, hits = block.hits)
            // Movable blocks are drawn as a crate and then get a thin outline.
            BlockKind.MOVABLE -> {
                when (block.kind) {
                    BlockKind.BREAKABLE -> {
                        drawRect(GamePalette.brick, topLeft, size)
                        // Mörtellinien (drei Reihen, leichter Versatz)
                        val rowHeight = size.height / 3
                        repeat(2) { i ->
                            drawLine(GamePalette.brickMortar, topLeft + Offset(0f, rowHeight * (i + 1)),
                                topLeft + Offset(size.width, rowHeight * (i + 1)), strokeWidth = 2f)
                        }
                        listOf(0.5f to 0f, 0.25f to 1f, 0.75f to 1f, 0.5f to 2f).forEach { (fx, row) ->
                            drawLine(GamePalette.brickMortar,
                                topLeft + Offset(size.width * fx, rowHeight * row),
                                topLeft + Offset(size.width * fx, rowHeight * (row + 1)), strokeWidth = 2f)
                        }
                        // erlittene Treffer = Risse
                        val hitsTaken = block.hits - state.hitsLeft
                        repeat(hitsTaken.coerceAtMost(3)) { i ->
                            val crack = Path().apply {
                                val x = topLeft.x + size.width * (0.2f + i * 0.3f)
                                moveTo(x, topLeft.y)
                                lineTo(x + size.width * 0.15f, topLeft.y + size.height * 0.35f)
                                lineTo(x - size.width * 0.05f, topLeft.y + size.height * 0.6f)
                                lineTo(x + size.width * 0.1f, topLeft.y + size.height)
                            }
                            drawPath(crack, GamePalette.crack, style = Stroke(2.5f, join = StrokeJoin.Round))
                        }
                    }
                    // A wooden crate: a filled square, a 4-unit edge and two diagonal braces.
                    BlockKind.MOVABLE -> {
                        // Holzkiste
                        drawRect(GamePalette.crate, topLeft, size)
                        drawRect(GamePalette.crateEdge, topLeft, size, style = Stroke(4f))
                        drawLine(GamePalette.crateEdge, topLeft, topLeft + Offset(size.width, size.height), strokeWidth = 3f)
                        drawLine(GamePalette.crateEdge, topLeft + Offset(size.width, 0f), topLeft + Offset(0f, size.height), strokeWidth = 3f)
                    }
                }
                // The thin dark outline is drawn last, over the crate edge.
                drawRect(GamePalette.ballOutline, topLeft, size, style = Stroke(1.5f))
            }
        }
    }
}

/** Zerbrechlicher Stein: pro Schlag abgeschlagene Ecken, Risse und Krümel. */
private fun DrawScope.drawCrumblingBrick(topLeft: Offset, size: Size, taken: Int, hits: Int) {
    // Abschlagtiefe wächst mit dem Anteil erlittener Treffer
    val fraction = (taken.toFloat() / hits).coerceIn(0f, 1f)
    val cut = size.minDimension * 0.42f * fraction
    // Reihenfolge der Ecken: oben rechts, unten links, oben links, unten rechts.
    val order = listOf(1, 3, 0, 2)
    // The number of broken corners is ceil(taken × 4 / hits), capped at 4. With hits 3: taken 1
    // gives (4 + 2) / 3 = 2 corners (top-right and bottom-left), taken 2 gives 3, and taken 3
    // gives all 4. With taken 0 no corner is broken.
    val broke = order.take(((taken * 4 + hits - 1)/ (hits)).coerceAtMost(4)).toSet()
    val corners = listOf(
        topLeft,
        topLeft + Offset(size.width, 0f),
        topLeft + Offset(size.width, size.height),
        topLeft + Offset(0f, size.height),
    )
    val path = Path()
    // The corners are walked clockwise. Each broken corner is replaced by three points: one on the
    // edge toward the previous corner, one near the corner, and one on the edge toward the next
    // corner.
    corners.forEachIndexed { i, corner ->
        val prev = corners[(i + 3) % 4]
        val next = corners[(i + 1) % 4]
        if (i in broke) {
            // Both edge vectors are scaled by cut / width, which moves cut units along each edge
            // of a square. With size 60 and cut 8.4, the points lie 8.4 units from the corner.
            val onPrev = corner + (prev - corner) * (cut / size.width)
            val onNext = corner + (next - corner) * (cut / size.width)
            // The middle point is 0.45 × cut along both edges. That is slightly nearer the corner
            // than the straight chord (0.5), which gives the chip a faceted edge.
            val diagonal = corner + ((prev - corner) + (next - corner)) * (cut * 0.45f / size.width)
            // The outline starts at corner 0. That corner's first point needs moveTo, and every
            // later point continues the same contour.
            if (i == 0) path.moveTo(onPrev.x, onPrev.y) else path.lineTo(onPrev.x, onPrev.y)
            path.lineTo(diagonal.x, diagonal.y)
            path.lineTo(onNext.x, onNext.y)
        } else {
            if (i == 0) path.moveTo(corner.x, corner.y) else path.lineTo(corner.x, corner.y)
        }
    }
    // Closing the path joins the last point back to the start at corner 0.
    path.close()
    drawPath(path, GamePalette.brick)
    // Mörtel + Risse nur innerhalb des verbliebenen Umrisses
    clipPath(path) {
        // Three rows in a running bond: one vertical joint at the middle of the top row, joints at
        // a quarter and three quarters in the middle row, and one at the middle of the bottom row.
        val rowHeight = size.height / 3
        repeat(2) { i ->
            drawLine(GamePalette.brickMortar, topLeft + Offset(0f, rowHeight * (i + 1)),
                topLeft + Offset(size.width, rowHeight * (i + 1)), strokeWidth = 2f)
        }
        listOf(0.5f to 0f, 0.25f to 1f, 0.75f to 1f, 0.5f to 2f).forEach { (fx, row) ->
            drawLine(GamePalette.brickMortar,
                topLeft + Offset(size.width * fx, rowHeight * row),
                topLeft + Offset(size.width * fx, rowHeight * (row + 1)), strokeWidth = 2f)
        }
        // At most four cracks, placed at 15%, 37%, 59% and 81% of the width. They alternately grow
        // down from the top edge and up from the bottom edge.
        repeat(taken.coerceAtMost(4)) { i ->
            val crack = Path().apply {
                val x = topLeft.x + size.width * (0.15f + i * 0.22f)
                val fromTop = i % 2 == 0
                val startY = if (fromTop) topLeft.y else topLeft.y + size.height
                val dir = if (fromTop) 1f else -1f
                moveTo(x, startY)
                lineTo(x + size.width * 0.18f, startY + size.height * dir * 0.35f)
                lineTo(x - size.width * 0.04f, startY + size.height * dir * 0.6f)
                lineTo(x + size.width * 0.12f, startY + size.height * dir * 0.95f)
            }
            drawPath(crack, GamePalette.crack, style = Stroke(2.5f, join = StrokeJoin.Round))
        }
    }
    // The outline is stroked after the clip block, so it follows the chipped shape and is not
    // clipped.
    drawPath(path, GamePalette.ballOutline, style = Stroke(1.5f))
    // Krümel an den Ecken in Abbruch-Reihenfolge
    if (taken > 0) repeat(taken * 3) { i ->
        val corner = corners[order[i % 4]]
        val jitterX = ((i * 37) % 11 - 5).toFloat()
        val jitterY = ((i * 53) % 11 - 5).toFloat()
        drawCircle(GamePalette.brick.copy(alpha = 0.7f), 2.2f, corner + Offset(jitterX, jitterY))
    }
}

/** Versenkte Blöcke: als Planken-Steg sichtbar. */
private fun DrawScope.drawSunkBlocks(hole: Hole, field: FieldState) {
    // Sunk blocks are drawn right after water and acid, below mines and all standing objects. Each
    // one appears as a plank deck with three seams at quarter heights.
    hole.blocks.forEachIndexed { index, block ->
        val state = field.blocks.getOrNull(index) ?: return@forEachIndexed
        if (state.status != BlockStatus.SUNK) return@forEachIndexed
        val rect = Block.square(state.position, block.size)
        val topLeft = Offset(rect.minX.toFloat(), rect.minY.toFloat())
        val size = Size(rect.width.toFloat(), rect.height.toFloat())
        drawRect(GamePalette.plank, topLeft, size)
        repeat(3) { i ->
            drawLine(GamePalette.crateEdge, topLeft + Offset(0f, size.height * (i + 1) / 4f),
                topLeft + Offset(size.width, size.height * (i + 1) / 4f), strokeWidth = 2f)
        }
    }
}

/** Einbahnplatte: Fläche, Rand, gestrichelte Mittellinie und Richtungspfeile. */
private fun DrawScope.drawOneWayBlock(block: OneWayBlock) {
    val b = block.bounds
    val topLeft = Offset(b.minX.toFloat(), b.minY.toFloat())
    val size = Size(b.width.toFloat(), b.height.toFloat())
    drawRect(GamePalette.oneWayFloor, topLeft, size)
    drawRect(GamePalette.oneWayEdge, topLeft, size, style = Stroke(3f))
    // The dashed line follows the segment returned by block.middle().
    val track = block.middle()
    drawLine(GamePalette.oneWayEdge, track.start.toOffset(), track.end.toOffset(),
        strokeWidth = 2.5f, pathEffect = PathEffect.dashPathEffect(floatArrayOf(10f, 8f)))
    // Pfeile quer über die Platte verteilt, Anzahl nach Plattenlänge;
    // die Spitze zeigt in Kraftrichtung.
    val dir = block.direction.vector
    // across is dir turned by 90°. For dir (0, 1) it is (1, 0).
    val across = Vec2(dir.y, -dir.x)
    // Arrows are spread across the plate, perpendicular to the force. For a vertical force (dir.x
    // 0) the spread runs along the width, and the arrow length is based on the height.
    val trackLength = if (dir.x == 0.0) block.width else block.height
    val trackWidth = if (dir.x == 0.0) block.height else block.width
    // One arrow per 60 units of spread, at least one. A width of 150 gives 2 arrows, at t 0.25 and
    // 0.75, which is 37.5 units either side of the centre.
    val chevrons = maxOf(1, (trackLength / ONE_WAY_BLOCK_ARROW_SPACING).toInt())
    // Arrow length is 60% of the plate's extent along the force, capped at 40.
    val arrowSpan = (trackWidth * 0.6).coerceAtMost(40.0)
    repeat(chevrons) { i ->
        val t = (i + 0.5) / chevrons
        val base = block.center + across * ((t - 0.5) * trackLength)
        // The barbs are attached at tail, the end lying toward +dir, so the arrowhead points along
        // the direction vector.
        val tip = base - dir * (arrowSpan / 2)
        val tail = base + dir * (arrowSpan / 2)
        // Barb length is 35% of the arrow length, capped at 12.
        val barb = (arrowSpan * 0.35).coerceAtMost(12.0)
        drawLine(GamePalette.oneWayArrowBold, tip.toOffset(), tail.toOffset(), strokeWidth = 5f, cap = StrokeCap.Round)
        drawPath(
            Path().apply {
                moveTo(tail.x.toFloat(), tail.y.toFloat())
                // Each barb runs back from tail by barb units against dir and out by barb units to
                // one side.
                lineTo((tail - dir * barb + across * barb).x.toFloat(), (tail - dir * barb + across * barb).y.toFloat())
                moveTo(tail.x.toFloat(), tail.y.toFloat())
                lineTo((tail - dir * barb - across * barb).x.toFloat(), (tail - dir * barb - across * barb).y.toFloat())
            },
            GamePalette.oneWayArrowBold,
            style = Stroke(5f, cap = StrokeCap.Round),
        )
    }
}

/** Freie Kugel mit Nummer als Siebensegment-Ziffer. */
private fun DrawScope.drawFreeBall(ball: Ball, index: Int) {
    val center = ball.position.toOffset()
    val radius = ball.radius.toFloat()
    drawCircle(GamePalette.ballShadow, radius, center + Offset(2.5f, 3.5f))
    // Colours cycle through the free-ball palette by index.
    val color = GamePalette.freeBalls[index % GamePalette.freeBalls.size]
    drawCircle(color, radius, center)
    // heller Kreis + dunkle stilisierte Ziffer = bleibende Zuordnung
    drawCircle(Color.White, radius * 0.5f, center)
    drawCircle(GamePalette.ballHighlight, radius * 0.3f, center + Offset(-radius * 0.4f, -radius * 0.4f))
    drawCircle(GamePalette.ballOutline, radius, center, style = Stroke(1.5f))
    // The shown number is index + 1, and only its last digit is drawn, so the 12th ball shows 2.
    drawFreeBallNumber(index + 1, center, radius * 0.32f)
}

/** Siebensegment-Ziffer: letzte Stelle von [number]. */
private fun DrawScope.drawFreeBallNumber(number: Int, center: Offset, size: Float) {
    // Segment letters follow the usual seven-segment layout given in the map below. Any value not
    // listed, which is only 0, lights the outer six segments.
    val mask = when (number % 10) {
        1 -> "bc"
        2 -> "abged"
        3 -> "abgcd"
        4 -> "fgbc"
        5 -> "afgcd"
        6 -> "afgedc"
        7 -> "abc"
        8 -> "abcdefg"
        9 -> "abcdfg"
        else -> "abcdef"   // 0
    }
    // The digit box is 1.2 × size wide and 2 × size tall, centred on the ball.
    val w = size * 0.6f
    val h = size
    val segments = mapOf(
        'a' to (Offset(-w, -h) to Offset(w, -h)), // oben
        'b' to (Offset(w, -h) to Offset(w, 0f)), // obenrechts
        'c' to (Offset(w, 0f) to Offset(w, h)), // untenrechts
        'd' to (Offset(-w, h) to Offset(w, h)), // unten
        'e' to (Offset(-w, 0f) to Offset(-w, h)), // untenlinks
        'f' to (Offset(-w, -h) to Offset(-w, 0f)), // obenlinks
        'g' to (Offset(-w, 0f) to Offset(w, 0f)), // mitte
    )
    val dark = Color(0xFF222222)
    for (segment in mask) {
        // A letter without a segment entry is skipped.
        val (start, end) = segments[segment] ?: continue
        drawLine(dark, center + start, center + end, strokeWidth = 1.6f, cap = StrokeCap.Round)
    }
}

/** Einbahnwand: gestrichelte Linie + Pfeile in Durchlassrichtung. */
private fun DrawScope.drawOneWayWall(wall: Wall, path: Path) {
    // The wall line is dashed 16 on, 8 off.
    drawPath(path, GamePalette.oneWayWall,
        style = Stroke(6f, cap = StrokeCap.Round, join = StrokeJoin.Round,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(16f, 8f))))
    wall.segments().forEach { seg ->
        val delta = seg.end - seg.start
        val length = delta.length
        // Zero-length segments are skipped. This also avoids dividing by zero when along is
        // computed.
        if (length <= 0.0) return@forEach
        val pass = seg.passDirection
        // One arrow per 45 units of segment, at least one. A 100-unit segment gets 2 arrows, at 25
        // and 75 units.
        val chevrons = maxOf(1, (length / ONE_WAY_ARROW_SPACING).toInt())
        repeat(chevrons) { i ->
            val t = (i + 0.5) / chevrons
            val at = seg.start + delta * t
            // Each arrow is a V: its point is 9 units along the pass direction and its wings are 7
            // units back along the segment on either side.
            val tip = at + pass * 9.0
            val along = delta / length * 7.0
            val arrow = Path().apply {
                moveTo((at - along).x.toFloat(), (at - along).y.toFloat())
                lineTo(tip.x.toFloat(), tip.y.toFloat())
                lineTo((at + along).x.toFloat(), (at + along).y.toFloat())
            }
            drawPath(arrow, GamePalette.oneWayArrow,
                style = Stroke(3.5f, cap = StrokeCap.Round, join = StrokeJoin.Round))
        }
    }
}

/**
 * Ball: mit Squash um die Fahrtrichtung gedreht und entlang/quer dazu
 * gestaucht bzw. gestreckt; ohne Squash unverändert.
 */
private fun DrawScope.drawBall(sprite: BallSprite) {
    val center = sprite.position.toOffset()
    // Effect balls pass a scale that can shrink the radius. At zero or below nothing is drawn, not
    // even the shadow.
    val radius = (sprite.radius * sprite.scale).toFloat()
    if (radius <= 0f) return
    // Schatten (ungestaucht, mit dem Ball skaliert)
    drawCircle(GamePalette.ballShadow, radius, center + Offset(2.5f, 3.5f) * sprite.scale.toFloat())
    val color = GamePalette.ball(sprite.isLocal, sprite.colorIndex)
    val squash = sprite.squash
    // Rotation is applied first and the scale happens in the rotated frame, both about the centre.
    // So along stretches the ball in the direction of travel and across stretches it sideways.
    // Without squash the transform does nothing.
    withTransform({
        if (squash != null) {
            rotate(atan2(squash.direction.y, squash.direction.x).toDegrees(), pivot = center)
            scale(squash.along.toFloat(), squash.across.toFloat(), pivot = center)
        }
    }) {
        drawCircle(color, radius, center)
        // Rollmarkierungen: zwei diametrale Flecken entlang der Bewegungsachse
        sprite.roll?.let { roll -> drawRollPattern(center, radius, roll) }
        drawCircle(GamePalette.ballHighlight, radius * 0.32f, center + Offset(-radius * 0.35f, -radius * 0.35f))
        drawCircle(GamePalette.ballOutline, radius, center, style = Stroke(1.5f))
    }
}

/**
 * Drehmuster: zwei gegenüberliegende Flecken wandern sinusförmig entlang der
 * Rollrichtung; nur die vordere Hälfte ist sichtbar, Größe und Deckkraft
 * folgen der Tiefe (cos).
 */
private fun DrawScope.drawRollPattern(center: Offset, radius: Float, roll: Roll) {
    val d = roll.direction.normalized()
    // Two spots half a turn apart. The phase is measured in turns.
    for (base in listOf(0.0, 0.5)) {
        val theta = (roll.phase + base) * 2.0 * PI
        val depth = cos(theta)
        // A spot whose depth is 0.05 or less is on the far side and is skipped. At phase 0.25 both
        // spots are at depth 0, so for a moment neither is drawn.
        if (depth <= 0.05) continue // Fleck auf der Rückseite
        // The spot's offset from the centre is sin(theta) × 0.78 r along the roll direction. At
        // phase 0 spot one is at the centre at full size and spot two is hidden.
        val x = sin(theta) * radius * 0.78
        val dot = Offset((d.x * x).toFloat(), (d.y * x).toFloat())
        // Spot radius ranges from 0.45 to 1 times 0.32 r, following depth, and opacity scales with
        // depth too.
        val half = 0.32f * radius * (0.45f + 0.55f * depth.toFloat())
        drawCircle(GamePalette.ballPattern.copy(alpha = GamePalette.ballPattern.alpha * depth.toFloat()),
            half, center + dot)
    }
}

private fun DrawScope.drawRing(ring: Effect.Ring, progress: Double) {
    // expandierender, ausfadender Ring
    val eased = 1.0 - (1.0 - progress) * (1.0 - progress)
    // Each ring kind maps to its own palette colour. The when lists every kind.
    val baseColor = when (ring.kind) {
        RingKind.SHOT -> GamePalette.shotRing
        RingKind.WALL -> GamePalette.wallRing
        RingKind.BALL -> GamePalette.ballRing
        RingKind.BUMPER -> GamePalette.bumperRing
        RingKind.TELEPORT -> GamePalette.teleportRing
        RingKind.EXPLOSION -> GamePalette.explosionRing
    }
    drawCircle(
        color = baseColor.copy(alpha = baseColor.alpha * (1.0 - progress).toFloat()),
        radius = (ring.maxRadius * (0.3 + 0.7 * eased)).toFloat(),
        center = ring.center.toOffset(),
        style = Stroke(width = (1.5 + 4.0 * (1.0 - progress)).toFloat()),
    )
}

private fun DrawScope.drawWater(shape: Shape) {
    val path = shape.toPath()
    drawPath(path, GamePalette.water)
    // Wellenmuster (innerhalb des Shapes)
    clipPath(path) {
        val b = shape.bounds
        // Wave rows start 28 units below minY and are 33.6 units apart (spacing × 1.2).
        val spacing = 28.0
        var y = b.minY + spacing
        var row = 0
        while (y < b.maxY) {
            val waveLen = 28.0
            // Odd rows are shifted by one wavelength, so their waves fill the gaps left in the
            // rows above and below.
            val phase = if (row % 2 == 0) 0.0 else waveLen
            var x = b.minX + phase
            while (x < b.maxX) {
                // One period, 28 units long: the curve rises 5 units (negative y is up), then dips
                // 5, and the next wave starts 56 units later.
                val wave = Path().apply {
                    moveTo(x.toFloat(), y.toFloat())
                    quadraticTo((x + waveLen * 0.25).toFloat(), (y - 5.0).toFloat(),
                        (x + waveLen * 0.5).toFloat(), y.toFloat())
                    quadraticTo((x + waveLen * 0.75).toFloat(), (y + 5.0).toFloat(),
                        (x + waveLen).toFloat(), y.toFloat())
                }
                drawPath(wave, GamePalette.waterWave, style = Stroke(2.5f, cap = StrokeCap.Round))
                x += waveLen * 2
            }
            y += spacing * 1.2
            row++
        }
    }
}

/** Säure: Fläche mit Blasenringen. */
private fun DrawScope.drawAcid(shape: Shape) {
    val path = shape.toPath()
    drawPath(path, GamePalette.acid)
    clipPath(path) {
        val b = shape.bounds
        val spacing = 20.0
        var y = b.minY + spacing
        var row = 0
        while (y < b.maxY) {
            // Rows alternate their start offset between about 13.3 and 32 units. Bubbles are 40
            // units apart within a row, and rows are 28 units apart.
            var x = b.minX + (if (row % 2 == 0) spacing * 2 / 3 else spacing * 1.6)
            while (x < b.maxX) {
                // statische Blasenringe, Größe variiert
                val size = 3 + ((x.toInt() / 7 + row) % 3)
                drawCircle(GamePalette.acidBubble, size.toFloat(), Offset(x.toFloat(), y.toFloat()),
                    style = Stroke(2f))
                x += spacing * 2
            }
            y += 28.0
            row++
        }
    }
}

/** Spritzeffekt: expandierende Ringe + abspritzende Tropfen. */
private fun DrawScope.drawSplash(center: Vec2, progress: Double, color: Color) {
    val fade = (1.0 - progress).toFloat()
    // Primärring + verzögerter Sekundärring
    listOf(0.0, 0.25).forEach { delay ->
        val t = ((progress - delay) / (1.0 - delay)).coerceIn(0.0, 1.0)
        // Before its delay the second ring's t is clamped to 0, and it is skipped.
        if (t <= 0.0) return@forEach
        drawCircle(
            color = color.copy(alpha = color.alpha * (1f - t.toFloat())),
            radius = (30.0 * t + 8.0).toFloat(),
            center = center.toOffset(),
            style = Stroke((3.0 * (1.0 - t) + 1.5).toFloat()),
        )
    }
    // Tropfen fliegen nach außen und schrumpfen
    val droplets = SPLASH_DROPLETS
    repeat(droplets) { i ->
        val angle = i * 2 * PI / droplets + 0.4
        val distance = 6.0 + progress * 26.0
        val drop = center + Vec2(cos(angle), sin(angle)) * distance
        drawCircle(
            color = color.copy(alpha = color.alpha * fade),
            radius = (3.0 * (1.0 - progress) + 1.0).toFloat(),
            center = drop.toOffset(),
        )
    }
}

/**
 * Sandwolke: wenige Körner, die auseinanderstreben und verblassen; die
 * Streuung ist aus dem Mittelpunkt abgeleitet und damit deterministisch.
 */
private fun DrawScope.drawSandPuff(center: Vec2, progress: Double) {
    val fade = (1.0 - progress).toFloat()
    val grains = SAND_GRAINS
    // Masking with 0xFFFF keeps the seed non-negative even for negative centres, so the remainders
    // below stay non-negative.
    val seed = (center.x * 31 + center.y * 17).toInt() and 0xFFFF
    repeat(grains) { i ->
        val angle = ((i * 137 + seed) % 360) * PI / 180
        // Each grain's spread is scaled by a factor from 0.6 to 0.96, derived from the seed. At
        // progress 1 the distance is at most 4 + 14 × 0.96 ≈ 17.4 units.
        val distance = 4.0 + 14.0 * progress * (((i * 53 + seed) % 10) * 0.4 / 10.0 + 0.6)
        val at = center + Vec2(cos(angle), sin(angle)) * distance
        drawCircle(
            GamePalette.sandPuff.copy(alpha = GamePalette.sandPuff.alpha * fade),
            radius = (2.5 + 2.0 * progress).toFloat(),
            center = at.toOffset(),
        )
    }
}

/** Zielhilfe: gestrichelte Linie in Schussrichtung, Länge nach Schlagstärke. */
private fun DrawScope.drawAim(aim: AimPreview) {
    // The cue is drawn first, so the aim line and its tip lie over it.
    drawCue(aim)
    val ball = aim.ballPosition
    // Length grows from 40 at power 0 to 260 at power 1. The same power blends the colour from
    // weak to strong.
    val length = AIM_MIN_LENGTH + AIM_EXTRA_LENGTH * aim.shot.power
    val end = ball + aim.shot.direction.normalized() * length
    val color = lerp(GamePalette.aimWeak, GamePalette.aimStrong, aim.shot.power.toFloat())
    drawLine(
        color = color,
        start = ball.toOffset(),
        end = end.toOffset(),
        strokeWidth = 5f,
        cap = StrokeCap.Round,
        pathEffect = PathEffect.dashPathEffect(floatArrayOf(10f, 12f)),
    )
    // Richtungsspitze
    val dir = aim.shot.direction.normalized()
    val perp = dir.perpendicular()
    // The tip is a triangle whose point is 14 units past the line end, with an 18-unit-wide base
    // across the end.
    val tip = Path().apply {
        val p = end + dir * 14.0
        val a = end + perp * 9.0
        val b = end - perp * 9.0
        moveTo(p.x.toFloat(), p.y.toFloat()); lineTo(a.x.toFloat(), a.y.toFloat()); lineTo(b.x.toFloat(), b.y.toFloat())
        close()
    }
    drawPath(tip, color)
}

/** Queue: Schaft liegt hinter dem Ball; der Abstand zeigt die Schlagstärke. */
private fun DrawScope.drawCue(aim: AimPreview) {
    val dir = aim.shot.direction.normalized()
    // Effet verschiebt den Queue quer zur Schussachse.
    val across = Vec2(-dir.y, dir.x)
    // stick is the cue's front end, pulled back from the ball centre by 14 + 70 × power. At power
    // 0.5 it sits 49 units behind the ball.
    val stick = aim.ballPosition - dir * (14.0 + aim.shot.power * CUE_MAX_PULL) +
        across * (aim.shot.english.x * 10.0 * 0.8)
    // Going back from stick: 4 units of chalk, 8 of ferrule, shaft up to 180 units, then butt up
    // to 300 units.
    val tip = stick - dir * CUE_CHALK
    val ferrule = tip - dir * CUE_FERRULE
    val butt = stick - dir * CUE_LENGTH
    val diamond = stick - dir * 180.0
    // Schatten
    drawLine(GamePalette.ballShadow, (stick + Vec2(3.0, 4.0)).toOffset(),
        (butt + Vec2(3.0, 4.0)).toOffset(), strokeWidth = 7f, cap = StrokeCap.Round)
    // The shadow line is offset by (3, 4) and drawn first. The shaft and butt come before the
    // ferrule and chalk, which are painted over the shaft's rounded front cap.
    drawLine(GamePalette.cueShaft, ferrule.toOffset(), diamond.toOffset(), strokeWidth = 5f, cap = StrokeCap.Round)
    drawLine(GamePalette.cueButt, diamond.toOffset(), butt.toOffset(), strokeWidth = 8f, cap = StrokeCap.Round)
    drawLine(GamePalette.cueFerrule, tip.toOffset(), ferrule.toOffset(), strokeWidth = 5f)
    drawLine(GamePalette.cueChalk, stick.toOffset(), tip.toOffset(), strokeWidth = 5f, cap = StrokeCap.Round)
}

/**
 * Schuss-Vorschau: gestrichelte, wandernde Spur, Marker am Endpunkt und ein
 * Ghost-Ball, der die Spur abläuft und nach einer Pause von vorn beginnt.
 */
private fun DrawScope.drawShotPreview(preview: ShotPreview, nowNanos: Long) {
    val points = preview.path
    // A path with fewer than two points draws nothing at all, not even the ghost ball.
    if (points.size < 2) return
    // Water and out-of-bounds endings use the warning colour. A mine ending draws its own
    // light-coloured marker.
    val color = if (preview.end == PreviewEnd.WATER || preview.end == PreviewEnd.OUT_OF_BOUNDS)
        GamePalette.previewBad else GamePalette.preview
    val now = nowNanos / 1e9

    // gestrichelte Spur, die Striche wandern mit der Zeit
    val trail = Path().apply {
        moveTo(points.first().position.x.toFloat(), points.first().position.y.toFloat())
        points.drop(1).forEach { lineTo(it.position.x.toFloat(), it.position.y.toFloat()) }
    }
    val dash = PREVIEW_DASH; val gap = PREVIEW_GAP
    // The dash offset grows by 60 units per second, wrapping at 22. The phase passed below shrinks
    // as the offset grows, so the dashes move from the start of the path toward the end.
    val offset = (now * PREVIEW_FLOW % (dash + gap)).toFloat()
    drawPath(trail, color, style = Stroke(3f, cap = StrokeCap.Round,
        pathEffect = PathEffect.dashPathEffect(floatArrayOf(dash, gap), dash + gap - offset)))

    // Marker am Endpunkt
    val end = points.last().position.toOffset()
    when (preview.end) {
        PreviewEnd.HOLED -> drawCircle(color, 16f, end, style = Stroke(3f))
        PreviewEnd.MINE -> {
            // Gefahrenzone: warnender Ring + X
            drawCircle(GamePalette.mineLight, 16f, end, style = Stroke(3f))
            drawLine(GamePalette.mineLight, end + Offset(-6f, -6f), end + Offset(6f, 6f), strokeWidth = 3f, cap = StrokeCap.Round)
            drawLine(GamePalette.mineLight, end + Offset(6f, -6f), end + Offset(-6f, 6f), strokeWidth = 3f, cap = StrokeCap.Round)
        }
        else -> {
            drawCircle(color, 10f, end, style = Stroke(2f, pathEffect = PathEffect.dashPathEffect(floatArrayOf(5f, 5f))))
        }
    }

    // Ghost-Ball: läuft einen Spurpunkt pro Tick ab, pausiert am Ende und
    // beginnt dann von vorn.
    val pause = PREVIEW_PAUSE_TICKS
    // The clock runs at 60 ticks per second. One cycle is the number of points plus 45 ticks; any
    // step past the last index shows the ghost held at the end. With 100 points, a cycle is 145
    // ticks and the ghost rests at the end for 46 of them.
    val step = ((now * 60).toLong() % (points.size + pause)).toInt()
    val ghostIndex = step.coerceAtMost(points.lastIndex)

    // Rollwinkel aus der Oberflächengeschwindigkeit aufsummieren, die
    // Rollrichtung folgt dem letzten Bahnsegment.
    var rolled = 0.0
    var spinDir = Vec2(1.0, 0.0)
    for (i in 1..ghostIndex) {
        val velocity = points[i].surfaceVelocity
        val speed = velocity.length
        if (speed <= 0.0) continue
        val segment = points[i].position - points[i - 1].position
        val sign = if (segment != Vec2.ZERO && velocity.dot(segment) < 0.0) -1.0 else 1.0
        rolled += sign * speed * (1.0 / 60.0)
        // The roll direction follows the last non-zero segment. It stays (1, 0) until the ghost
        // has moved.
        if (segment != Vec2.ZERO) spinDir = segment.normalized()
    }
    val radius = 10f
    // Turns are the distance divided by the circumference of a radius-10 ball (about 62.83). Only
    // the fractional part is used as the phase: 94.2 units give 1.5 turns, so the phase is 0.5.
    val turns = rolled / (2.0 * PI * radius)
    val spin = Roll(turns - floor(turns), spinDir, 0.0)
    val ghostCenter = points[ghostIndex].position.toOffset()
    drawCircle(GamePalette.previewGhost, radius, ghostCenter)
    drawRollPattern(ghostCenter, radius, spin)
    drawCircle(GamePalette.ballOutline, radius, ghostCenter, style = Stroke(1.5f))
}

/**
 * Polygons become a closed outline through their points. Circles become an oval in the square
 * around centre and radius.
 */
private fun Shape.toPath(): Path = when (this) {
    is PolygonShape -> Path().apply {
        moveTo(points.first().x.toFloat(), points.first().y.toFloat())
        points.drop(1).forEach { lineTo(it.x.toFloat(), it.y.toFloat()) }
        close()
    }
    is CircleShape -> Path().apply {
        addOval(Rect(center.toOffset(), radius.toFloat()))
    }
}

private fun Vec2.toOffset(): Offset = Offset(x.toFloat(), y.toFloat())

/**
 * Converts radians to degrees, the unit that Compose's rotate and the drawing helpers expect.
 */
private fun Double.toDegrees(): Float = Math.toDegrees(this).toFloat()
