/*
 * Renders every Sound once, writes each one as a WAV file in the cache directory and loads it into
 * a SoundPool, keeping the sample ID for each Sound. play looks up that ID and hands the cue's
 * volume and rate to the pool. All rendering and file writing happens in the constructor on the
 * calling thread, and close releases the pool.
 */
package io.github.selsatec.minigolf.android.game.sound

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import java.io.File

/**
 * Plays [Sound]s through a [SoundPool]. All sounds are synthesized and encoded
 * as WAV files at startup (written to a cache dir), then loaded into the pool.
 */
class SoundPlayer(context: Context) : AutoCloseable {
    /** Pool capped at [MAX_STREAMS] simultaneous voices. */
    private val pool = SoundPool.Builder()
        .setMaxStreams(MAX_STREAMS)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build(),
        ).build()

    private val ids: Map<Sound, Int>

    init {
        val dir = File(context.cacheDir, "sounds").apply { mkdirs() }
        // Every enum entry gets a sample ID, and files left by earlier runs are overwritten.
        ids = Sound.entries.associateWith { sound ->
            val file = File(dir, "${sound.name.lowercase()}.wav")
            file.writeBytes(Wav.encode(SoundSynth.render(sound)))
            pool.load(file.path, 1)
        }
    }

    fun play(cue: SoundCue) {
        val id = ids[cue.sound] ?: return
        val volume = cue.volume.toFloat()
        // Left and right get the same volume, priority 1 and no looping; the rate is clamped to
        // the 0.5..2 range that SoundPool accepts.
        pool.play(id, volume, volume, 1, 0, cue.rate.toFloat().coerceIn(0.5f, 2f))
    }

    override fun close() {
        pool.release()
    }

    private companion object {
        const val MAX_STREAMS = 8
    }
}
