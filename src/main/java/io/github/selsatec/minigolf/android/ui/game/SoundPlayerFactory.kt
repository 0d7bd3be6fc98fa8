/*
 * Supplies the sound player through a suspending factory, building it on the application context
 * instead of the context it was given, which may be shorter-lived.
 */
package io.github.selsatec.minigolf.android.ui.game

import android.content.Context
import io.github.selsatec.minigolf.android.game.sound.SoundPlayer
import kotlinx.coroutines.CoroutineScope

/** Creates the [SoundPlayer] on the application context. */
internal class SoundPlayerFactory(
    private val context: Context,
) : suspend (CoroutineScope) -> SoundPlayer {
    override suspend fun invoke(scope: CoroutineScope): SoundPlayer =
        SoundPlayer(context.applicationContext)
}
