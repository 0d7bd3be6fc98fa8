/*
 * Wraps 16-bit samples in a 44-byte RIFF/WAVE header for one channel and returns the complete file
 * bytes, with every field little-endian.
 */
package io.github.selsatec.minigolf.android.game.sound

import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Minimal 16-bit mono PCM WAV encoding. */
internal object Wav {

    private const val HEADER_SIZE = 44

    fun encode(samples: ShortArray, sampleRate: Int = SoundSynth.SAMPLE_RATE): ByteArray {
        val dataSize = samples.size * 2
        val buffer = ByteBuffer.allocate(HEADER_SIZE + dataSize).order(ByteOrder.LITTLE_ENDIAN)
        // The RIFF size counts everything after this field, which is 36 header bytes plus the
        // data. For example, 3969 samples give 7938 data bytes and a 7982-byte file.
        buffer.put("RIFF".toByteArray()).putInt(36 + dataSize).put("WAVE".toByteArray())
        buffer.put("fmt ".toByteArray()).putInt(16).putShort(1) // PCM
            .putShort(1) // Mono.
            .putInt(sampleRate)
            .putInt(sampleRate * 2) // Byte rate.
            .putShort(2) // Block align.
            .putShort(16) // Bits per sample.
        buffer.put("data".toByteArray()).putInt(dataSize)
        for (sample in samples) buffer.putShort(sample)
        return buffer.array()
    }
}
