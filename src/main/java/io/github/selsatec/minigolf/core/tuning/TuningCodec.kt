/*
 * Converts tuning sets to and from versioned JSON. decode parses text into the file model, rejects
 * any format version other than CURRENT_FORMAT_VERSION, and then maps the result to a Tuning.
 * Parse and validation failures become InvalidTuningException. encode goes the other way and
 * always stamps the current version. loadBundled reads the JSON resource from the classpath and
 * feeds it to decode, and Tuning.DEFAULT relies on it.
 */
package io.github.selsatec.minigolf.core.tuning

import io.github.selsatec.minigolf.core.course.format.toData
import io.github.selsatec.minigolf.core.course.format.toMaterial
import io.github.selsatec.minigolf.core.game.GameRules
import io.github.selsatec.minigolf.core.physics.PhysicsConfig
import io.github.selsatec.minigolf.core.physics.Surface
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

object TuningCodec {
    const val CURRENT_FORMAT_VERSION = 1

    /**
     * Strict parser: unknown keys make decoding fail instead of being dropped, and encoded output
     * is indented.
     */
    private val json = Json {
        prettyPrint = true
        ignoreUnknownKeys = false
    }

    /**
     * A missing resource raises IllegalStateException through error rather than
     * InvalidTuningException; bad content fails later in decode.
     */
    fun loadBundled(): Tuning {
        val text = TuningCodec::class.java.getResourceAsStream(RESOURCE)
            ?.bufferedReader()?.use { it.readText() }
            ?: error("tuning resource '$RESOURCE' is missing")
        return decode(text)
    }

    fun decode(text: String): Tuning {
        val file = try {
            json.decodeFromString(TuningFile.serializer(), text)
        } catch (e: SerializationException) {
            throw InvalidTuningException("invalid tuning file: ${e.message}", e)
        }
        // Checked only after parsing, so a file with formatVersion 2 is refused even when all its
        // fields parse.
        if (file.formatVersion != CURRENT_FORMAT_VERSION) {
            throw InvalidTuningException("unsupported tuning format version ${file.formatVersion}")
        }
        // IllegalArgumentException from the conversion is rewrapped, so callers handle only
        // InvalidTuningException for bad content.
        return try {
            file.toDomain()
        } catch (e: IllegalArgumentException) { // z. B. fehlende Materialien im Tuning-init
            throw InvalidTuningException("invalid tuning value: ${e.message}", e)
        }
    }

    /**
     * The output carries CURRENT_FORMAT_VERSION, so decode accepts it.
     */
    fun encode(tuning: Tuning): String = json.encodeToString(TuningFile.serializer(), tuning.toFile())

    /**
     * Starts from PhysicsConfig.DEFAULT and overrides only the listed fields, so any PhysicsConfig
     * field not stored in the file keeps its default value after loading.
     */
    private fun TuningFile.toDomain() = Tuning(
        physics = PhysicsConfig.DEFAULT.copy(
            maxShotSpeed = physics.maxShotSpeed,
            maxBallSpeed = physics.maxBallSpeed,
            stopSpeed = physics.stopSpeed,
            wallFriction = physics.wallFriction,
            ballRestitution = physics.ballRestitution,
            cupPullRange = physics.cupPullRange,
            cupPullStrength = physics.cupPullStrength,
            spinStrength = physics.spinStrength,
            sideSpinStrength = physics.sideSpinStrength,
            slipFriction = physics.slipFriction,
            cushionSpinRetain = physics.cushionSpinRetain,
            curveStrength = physics.curveStrength,
            sideSpinDecay = physics.sideSpinDecay,
            cushionSideTransfer = physics.cushionSideTransfer,
            bouncyLaunch = physics.bouncyLaunch,
            spinGripSpeed = physics.spinGripSpeed,
            spinGripMin = physics.spinGripMin,
        ),
        materials = materials.entries.associate { (materialData, surfaceData) ->
            materialData.toMaterial() to Surface(surfaceData.rollingResistance, surfaceData.linearDamping)
        },
        rules = GameRules(
            maxStrokesPerHole = rules.maxStrokesPerHole,
            outOfBoundsPenalty = rules.outOfBoundsPenalty,
            outOfBoundsMargin = rules.outOfBoundsMargin,
            sideSpin = rules.sideSpin.toMode(),
        ),
    )

    /**
     * PhysicsData takes positional arguments here, so their order must match its parameters;
     * values of the same type in swapped places would still compile.
     */
    private fun Tuning.toFile() = TuningFile(
        formatVersion = CURRENT_FORMAT_VERSION,
        physics = PhysicsData(
            physics.maxShotSpeed, physics.maxBallSpeed, physics.stopSpeed,
            physics.wallFriction, physics.ballRestitution,
            physics.cupPullRange, physics.cupPullStrength,
            physics.spinStrength, physics.sideSpinStrength, physics.slipFriction,
            physics.cushionSpinRetain, physics.curveStrength, physics.sideSpinDecay,
            physics.cushionSideTransfer, physics.bouncyLaunch,
            physics.spinGripSpeed, physics.spinGripMin,
        ),
        materials = materials.entries.associate { (material, surface) ->
            material.toData() to SurfaceData(surface.rollingResistance, surface.linearDamping)
        },
        rules = RulesData(
            maxStrokesPerHole = rules.maxStrokesPerHole,
            outOfBoundsPenalty = rules.outOfBoundsPenalty,
            outOfBoundsMargin = rules.outOfBoundsMargin,
            sideSpin = SideSpinData.of(rules.sideSpin),
        ),
    )

    /**
     * The leading slash makes getResourceAsStream resolve from the classpath root instead of this
     * class's package.
     */
    private const val RESOURCE = "/tuning.json"
}
