/*
 * Copies gameplay toggles from the settings store into an immutable value for the game screen, so
 * later settings changes leave an existing instance unchanged.
 */
package io.github.selsatec.minigolf.android.ui.game

import io.github.selsatec.minigolf.android.settings.SettingsStore

/** The player's gameplay toggles. */
data class GameOptions(
    val sound: Boolean = false,
    val shotPreview: Boolean = false,
    val englishPadOnRight: Boolean = false,
    val shotCameraOverview: Boolean = true,
) {
    /**
     * The arguments are positional and all Boolean, so their order must match the constructor or
     * values land in the wrong fields without a compile error.
     */
    companion object {
        /** Snapshot the relevant settings from [settings] for the game screen to read. */
        fun from(settings: SettingsStore) = GameOptions(
            settings.soundEnabled,
            settings.shotPreview,
            settings.englishPadOnRight,
            settings.shotCameraOverview,
        )
    }
}
