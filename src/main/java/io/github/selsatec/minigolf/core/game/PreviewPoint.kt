/*
 * Pairs a sampled position with the surface velocity there.
 */
package io.github.selsatec.minigolf.core.game

import io.github.selsatec.minigolf.core.math.Vec2

data class PreviewPoint(val position: Vec2, val surfaceVelocity: Vec2)
