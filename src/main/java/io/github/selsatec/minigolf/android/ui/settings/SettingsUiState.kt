/*
 * Holds one immutable snapshot of the settings screen. The name is raw input, and nameValid checks
 * it again on every read.
 */
package io.github.selsatec.minigolf.android.ui.settings

import io.github.selsatec.minigolf.protocol.PlayerNames

/** UI state for the settings screen. */
data class SettingsUiState(
  val name: String,
  val saved: Boolean = false,
  val soundEnabled: Boolean = true,
  val shotPreview: Boolean = true,
  /**
   * Shows the English pad on the right instead of the left.
   * Mirrors [SettingsStore.englishPadOnRight].
   */
  val englishPadOnRight: Boolean = false,
  /**
   * Shot camera uses the overview. Mirrors [SettingsStore.shotCameraOverview].
   */
  val shotCameraOverview: Boolean = true,
) {
  /**
   * This is true when PlayerNames.normalize returns non-null for the current name, which is the
   * same test save applies before persisting.
   */
  val nameValid: Boolean
    get() = PlayerNames.normalize(name) != null
}
