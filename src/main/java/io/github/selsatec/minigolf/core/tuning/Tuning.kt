/*
 * Bundles physics constants, a surface for every material and the game rules into one immutable
 * tuning set that is validated when it is built, while rules.sideSpin overrides physics.sideSpin
 * on each read of effectivePhysics.
 */
package io.github.selsatec.minigolf.core.tuning

import io.github.selsatec.minigolf.core.course.Material
import io.github.selsatec.minigolf.core.game.GameRules
import io.github.selsatec.minigolf.core.physics.PhysicsConfig
import io.github.selsatec.minigolf.core.physics.SideSpinMode
import io.github.selsatec.minigolf.core.physics.Surface

data class Tuning(
    val physics: PhysicsConfig,
    val materials: Map<Material, Surface>,
    val rules: GameRules,
) {
    /**
     * This also runs on copy, so results of withSideSpin are rechecked; a map lacking any Material
     * entry throws IllegalArgumentException naming the missing ones.
     */
    init {
        val missing = Material.entries.filterNot { it in materials.keys }
        require(missing.isEmpty()) { "tuning is missing materials: $missing" }
    }

    /**
     * Never throws for a constructed Tuning, because init guarantees that every Material key
     * exists.
     */
    fun surfaceOf(material: Material): Surface = materials.getValue(material)

    /** PhysicsConfig der Simulation: Basis-physics plus aktiver sideSpin-Modus. */
    val effectivePhysics: PhysicsConfig
        get() = physics.copy(sideSpinMode = rules.sideSpin)

    /** sideSpin überschreiben, alles andere bleibt. */
    fun withSideSpin(mode: SideSpinMode): Tuning =
        copy(rules = rules.copy(sideSpin = mode))

    companion object {
        // Decoded from the bundled resource on first access and reused afterwards.
        val DEFAULT: Tuning by lazy { TuningCodec.loadBundled() }
    }
}
