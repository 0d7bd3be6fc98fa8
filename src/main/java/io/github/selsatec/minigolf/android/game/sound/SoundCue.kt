package io.github.selsatec.minigolf.android.game.sound

/** One sound to play. [volume] is 0..1, [rate] is the playback speed. */
data class SoundCue(val sound: Sound, val volume: Double, val rate: Double = 1.0)
