/*
 * Renders each Sound as 16-bit samples at 44.1 kHz. render picks a recipe, and buffer runs that
 * recipe's tone and noise calls on one double-precision Buffer, with each call adding into the
 * same sample array. buffer then fades the first and last 32 samples and scales the loudest sample
 * to PEAK of full scale. Because that scaling happens once over the summed parts, the parts keep
 * their relative levels.
 */
package io.github.selsatec.minigolf.android.game.sound

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.sin
import kotlin.random.Random

/**
 * Procedural sound effects: additive sine/triangle partials, noise bursts,
 * pitch sweeps, short fades at both ends and peak normalization
 * ([PEAK]) — independent pieces of a sound keep their relative level.
 */
internal object SoundSynth {

    const val SAMPLE_RATE = 44_100
    const val PEAK = 0.85

    private const val EDGE_SAMPLES = 32
    private const val SEED = 7
    private const val RELEASE_SAMPLES = 220.0

    /**
     * Each branch fixes the buffer length in seconds, and any part that runs past it is cut at the
     * end. Calls without at start at sample 0. Amplitudes are only relative, since buffer rescales
     * the sum.
     */
    fun render(sound: Sound): ShortArray = when (sound) {
        Sound.SHOT -> buffer(0.09) {
            noise(at = 0.0, duration = 0.003, amplitude = 0.7, decay = 900.0)
            tone(2_900.0, amplitude = 0.55, decay = 140.0)
            tone(4_300.0, amplitude = 0.30, decay = 190.0)
            tone(820.0, amplitude = 0.25, decay = 70.0)
        }

        Sound.WALL -> buffer(0.18) {
            noise(at = 0.0, duration = 0.015, amplitude = 0.5, decay = 200.0, smoothing = 0.75)
            tone(180.0, amplitude = 0.70, decay = 30.0)
            tone(410.0, amplitude = 0.40, decay = 45.0)
            tone(920.0, amplitude = 0.20, decay = 70.0)
        }

        Sound.BALL -> buffer(0.09) {
            noise(at = 0.0, duration = 0.003, amplitude = 0.3, decay = 600.0)
            tone(2_600.0, amplitude = 0.60, decay = 90.0)
            tone(3_900.0, amplitude = 0.35, decay = 120.0)
        }

        Sound.BUMPER -> buffer(0.35) {
            // Quick upward "boing".
            tone(pitch = 260.0, sweepTo = 620.0, amplitude = 0.70, decay = 9.0, wave = Wave.TRIANGLE)
            tone(pitch = 520.0, sweepTo = 1_240.0, amplitude = 0.20, decay = 12.0)
        }

        Sound.CUP -> buffer(0.5) {
            // Descending chime + short "clonk" at the bottom.
            listOf(0.000 to 1_900.0, 0.070 to 1_700.0, 0.120 to 1_500.0, 0.155 to 1_350.0).forEachIndexed { i, (at, pitch) ->
                tone(pitch, at = at, duration = 0.04, amplitude = 0.5 - i * 0.08, decay = 120.0)
            }
            // A duration of MAX_VALUE is capped at 60 s, so count becomes the rest of the buffer.
            // 0.170 s is sample 7497 of 22050, which leaves 14553 samples ending in the linear
            // release.
            tone(140.0, at = 0.170, duration = Double.MAX_VALUE, amplitude = 0.60, decay = 14.0)
            tone(280.0, at = 0.170, duration = Double.MAX_VALUE, amplitude = 0.20, decay = 20.0)
        }

        Sound.SPLASH -> buffer(0.4) {
            noise(at = 0.0, duration = 0.35, amplitude = 0.7, decay = 12.0, smoothing = 0.85)
            tone(pitch = 600.0, sweepTo = 1_300.0, at = 0.03, duration = 0.07, amplitude = 0.30, decay = 25.0)
            tone(pitch = 450.0, sweepTo = 1_000.0, at = 0.12, duration = 0.06, amplitude = 0.20, decay = 30.0)
        }

        Sound.TELEPORT -> buffer(0.3) {
            // Sweep up — sine plus a triangle at a higher pitch, over soft noise.
            tone(pitch = 300.0, sweepTo = 1_600.0, duration = 0.28, amplitude = 0.50, decay = 6.0)
            tone(pitch = 450.0, sweepTo = 2_400.0, duration = 0.28, amplitude = 0.25, decay = 8.0, wave = Wave.TRIANGLE)
            noise(at = 0.0, duration = 0.25, amplitude = 0.15, decay = 10.0, smoothing = 0.60)
        }

        Sound.EXPLOSION -> buffer(0.6) {
            // Low boom (pitch sweeps down) plus noise burst with slow tail.
            noise(at = 0.0, duration = 0.55, amplitude = 0.9, decay = 7.0, smoothing = 0.92)
            tone(pitch = 70.0, sweepTo = 40.0, duration = 0.5, amplitude = 0.70, decay = 6.0)
        }

        Sound.CRACK -> buffer(0.25) {
            // Two fast pops.
            noise(at = 0.0, duration = 0.05, amplitude = 0.8, decay = 60.0, smoothing = 0.30)
            noise(at = 0.06, duration = 0.12, amplitude = 0.5, decay = 30.0, smoothing = 0.50)
            tone(300.0, duration = 0.10, amplitude = 0.30, decay = 40.0)
        }

        Sound.HOLE_GOOD -> buffer(0.85) {
            // Happy rising arpeggio C5-E5-G5 + held C6, soft triangle tones.
            val notes = listOf(523.25, 659.25, 783.99)
            for (i in notes.indices) {
                tone(notes[i], at = i * 0.10, duration = 0.18, amplitude = 0.45, decay = 8.0, wave = Wave.TRIANGLE)
            }
            tone(1_046.5, at = 0.30, duration = 0.5, amplitude = 0.45, decay = 5.0, wave = Wave.TRIANGLE)
            tone(523.25, at = 0.30, duration = 0.5, amplitude = 0.25, decay = 5.0) // Octave below, filler.
        }

        Sound.HOLE_OK -> buffer(0.65) {
            // Two-part melody G4-E4 (descending), joined.
            tone(392.00, duration = 0.20, amplitude = 0.5, decay = 6.0, wave = Wave.TRIANGLE)
            tone(329.63, at = 0.18, duration = 0.40, amplitude = 0.5, decay = 6.0, wave = Wave.TRIANGLE)
        }
    }

    private enum class Wave { SINE, TRIANGLE }

    /** Mixing buffer in double precision (summed parts never clip), later scaled to [PEAK]. */
    private class Buffer(seconds: Double) {
        /**
         * The sample count is truncated, so 0.09 s gives 3969 samples.
         */
        val samples = DoubleArray((seconds * SAMPLE_RATE).toInt())
        /**
         * The seed is fixed for each Buffer, so every render of a sound gives the same noise, and
         * successive noise calls in one buffer continue a single sequence.
         */
        private val random = Random(SEED)

        /**
         * A (pitch-swept) tone up to here. Envelope: exponential decay
         * plus linear fade-out over the last [RELEASE_SAMPLES] — short
         * sustained notes never end on a hard cut.
         *
         * @param duration Seconds, capped at 60; [Double.MAX_VALUE] = until the buffer end.
         */
        fun tone(
            pitch: Double,
            at: Double = 0.0,
            duration: Double = Double.MAX_VALUE,
            amplitude: Double,
            decay: Double,
            sweepTo: Double = pitch,
            wave: Wave = Wave.SINE,
        ) {
            val rate = SAMPLE_RATE.toDouble()
            val start = (at * rate).toInt()
            // A start past the buffer end makes count negative, and the loop then adds nothing.
            val count = minOf(samples.size - start, (duration.coerceAtMost(60.0) * rate).toInt())
            var phase = 0.0
            for (i in 0 until count) {
                val t = i / rate
                val progress = i.toDouble() / count
                // Phase adds up the instantaneous frequency in cycles. This keeps a linear sweep
                // from pitch toward sweepTo continuous, where computing t times frequency would
                // make it jump.
                phase += (pitch + (sweepTo - pitch) * progress) / rate
                val frac = phase - floor(phase)
                val value = when (wave) {
                    Wave.SINE -> sin(2 * PI * frac)
                    // Maps frac 0 to 1, frac 0.5 to -1, and rises back to 1 as frac nears 1.
                    Wave.TRIANGLE -> 4 * abs(frac - 0.5) - 1
                }
                // Stays 1 until the last 220 samples, then falls linearly to 1/220 at the final
                // sample.
                val release = ((count - i) / RELEASE_SAMPLES).coerceAtMost(1.0)
                // Decay uses time since this tone's own start, so a tone placed late still begins
                // at full amplitude.
                samples[start + i] += value * amplitude * exp(-decay * t) * release
            }
        }

        /** Filtered noise (one-pole low-pass; smoothing 0 = white, 1 = dull). */
        fun noise(at: Double, duration: Double, amplitude: Double, decay: Double, smoothing: Double = 0.0) {
            val rate = SAMPLE_RATE.toDouble()
            val start = (at * rate).toInt()
            val count = minOf(samples.size - start, (duration * rate).toInt())
            var state = 0.0
            for (i in 0 until count) {
                // One-pole low-pass. With smoothing 0.85, each step keeps 85% of the previous
                // value and adds 15% of a fresh uniform value, so the noise gets quieter and
                // duller as smoothing rises.
                state = state * smoothing + random.nextDouble(-1.0, 1.0) * (1 - smoothing)
                samples[start + i] += state * amplitude * exp(i * -decay / rate)
            }
        }
    }

    private fun buffer(seconds: Double, build: Buffer.() -> Unit): ShortArray {
        val buffer = Buffer(seconds).apply(build)
        // Fade the edges against clicks at the start and end of the buffer.
        val edge = minOf(EDGE_SAMPLES, buffer.samples.size)
        for (i in 0 until edge) {
            // Ramps from 0 at the very first and last samples up to 31/32 at index 31.
            val fade = i.toDouble() / EDGE_SAMPLES
            buffer.samples[i] *= fade
            buffer.samples[buffer.samples.size - 1 - i] *= fade
        }
        // Normalize the overall sound to the target peak.
        val peak = buffer.samples.maxOf(::abs).takeIf { it > 0.0 } ?: 1.0
        // The loudest sample lands at 0.85 × 32767, which truncates to 27851 and leaves headroom
        // below full scale.
        return ShortArray(buffer.samples.size) { (buffer.samples[it] / peak * PEAK * Short.MAX_VALUE).toInt().toShort() }
    }
}
