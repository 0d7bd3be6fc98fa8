/*
 * Checks that TuningCodec writes a Tuning to JSON and reads it back equal, and that decoding
 * refuses bad files by throwing InvalidTuningException. The bad files are built from the good
 * output through kotlinx.serialization's JSON tree, so each differs from a valid file in one
 * place. Those places are the version, a missing material, an unknown physics key and a rule out
 * of range; one further case is not JSON at all.
 */
package io.github.selsatec.minigolf.core.tuning

import io.github.selsatec.minigolf.core.course.Material
import io.github.selsatec.minigolf.core.game.GameRules
import io.github.selsatec.minigolf.core.physics.PhysicsConfig
import io.github.selsatec.minigolf.core.physics.SideSpinMode
import io.github.selsatec.minigolf.core.physics.Surface
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class TuningCodecTest {
    /** Every stored value differs, so a value written into the wrong field shows. */
    private val tuning = Tuning(
        PhysicsConfig(
            maxShotSpeed = 901.0, maxBallSpeed = 1802.0, stopSpeed = 3.0, wallFriction = 0.04, ballRestitution = 0.85,
            cupPullRange = 31.0, cupPullStrength = 205.0, spinStrength = 0.33, sideSpinStrength = 0.22,
            slipFriction = 777.0, cushionSpinRetain = 0.45, curveStrength = 0.66, sideSpinDecay = 1.3,
            cushionSideTransfer = 0.27, bouncyLaunch = 1.45, spinGripSpeed = 610.0, spinGripMin = 0.55,
        ),
        Material.entries.associateWith { Surface(100.0 + it.ordinal, 0.1 * (it.ordinal + 1)) },
        GameRules(maxStrokesPerHole = 8, outOfBoundsPenalty = 2, outOfBoundsMargin = 40.0, sideSpin = SideSpinMode.CUSHION),
    )

    @Test
    fun `tuning round-trips through JSON and bad files fail as InvalidTuningException`() {
        val text = TuningCodec.encode(tuning)
        // Equality over the whole Tuning covers every physics field, every material's Surface and
        // the rules.
        assertEquals(tuning, TuningCodec.decode(text))

        val file = Json.parseToJsonElement(text).jsonObject
        // Returns a new object with the key added or replaced; JsonObject is a read-only map, so
        // each edit builds a copy.
        fun JsonObject.with(key: String, value: JsonElement) = JsonObject(this + (key to value))
        // Replaces the nested object under key with the result of change; getValue throws if the
        // key is absent.
        fun JsonObject.edit(key: String, change: JsonObject.() -> JsonObject) = with(key, getValue(key).jsonObject.change())
        val bad = listOf(
            "{ not json",
            file.with("formatVersion", JsonPrimitive(2)).toString(),
            file.edit("materials") { JsonObject(this - "mud") }.toString(),
            file.edit("physics") { with("unknown", JsonPrimitive(1)) }.toString(),
            file.edit("rules") { with("maxStrokesPerHole", JsonPrimitive(0)) }.toString(),
        )
        // The bad text is the assertion message, so a failure names the file that decoded.
        for (text in bad) assertThrows(text, InvalidTuningException::class.java) { TuningCodec.decode(text) }
    }
}
