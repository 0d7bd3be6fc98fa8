package io.github.selsatec.minigolf.android.settings

import io.github.selsatec.minigolf.core.physics.SideSpinMode

/** The settings the app needs across launches. */
interface SettingsStore {
    /** The player's chosen display name, or "" if none was set. */
    var playerName: String

    /** The player's chosen server, or null for the default (the official server). */
    var server: ServerChoice?

    /** Whether gameplay sound effects play. Defaults to true. */
    var soundEnabled: Boolean

    /** The side-spin input mode. Defaults to [SideSpinMode.FULL]. */
    var sideSpin: SideSpinMode

    /** Whether the live ball-bounce preview is drawn while aiming. Defaults to true. */
    var shotPreview: Boolean

    /** Whether the English pad sits on the right. */
    var englishPadOnRight: Boolean

    /** Whether to show the whole hole during a shot (true) or follow the ball (false). */
    var shotCameraOverview: Boolean
}
