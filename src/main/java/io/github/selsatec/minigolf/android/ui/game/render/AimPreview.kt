package io.github.selsatec.minigolf.android.ui.game.render

import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.Shot

/**
 * A request to draw the aiming preview for [shot] played from [ballPosition].
 */
data class AimPreview(val ballPosition: Vec2, val shot: Shot)
