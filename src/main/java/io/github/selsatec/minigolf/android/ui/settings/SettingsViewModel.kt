/*
 * Reads every setting from the SettingsStore once, at construction, and exposes them as a
 * StateFlow. Each toggle writes the store at once and then mirrors the value into state. The name
 * stays an unsaved draft until save normalizes and persists it. Every name edit clears saved, so
 * that flag reflects only whether the current text was stored.
 */
package io.github.selsatec.minigolf.android.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import io.github.selsatec.minigolf.android.settings.SettingsStore
import io.github.selsatec.minigolf.android.settings.SharedPreferencesSettingsStore
import io.github.selsatec.minigolf.protocol.PlayerNames

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** Loads saved settings, validates and persists edits. */
class SettingsViewModel(
  private val settings: SettingsStore,
) : ViewModel() {

  /**
   * The store is read only here, so later changes reach the UI only through the handlers below.
   */
  private val _uiState =
    MutableStateFlow(
      SettingsUiState(
        name = settings.playerName,
        soundEnabled = settings.soundEnabled,
        shotPreview = settings.shotPreview,
        englishPadOnRight = settings.englishPadOnRight,
        shotCameraOverview = settings.shotCameraOverview,
      )
    )
  val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

  fun onNameChange(value: String) {
    // The input is cut to its first 25 characters, so a 30-character paste keeps 25.
    _uiState.update { it.copy(name = value.take(25), saved = false) }
  }

  fun onSoundChange(enabled: Boolean) {
    // The store is written before the state, so the UI never shows a toggle value that has not
    // been persisted.
    settings.soundEnabled = enabled
    _uiState.update { it.copy(soundEnabled = enabled) }
  }

  fun onShotPreviewChange(enabled: Boolean) {
    settings.shotPreview = enabled
    _uiState.update { it.copy(shotPreview = enabled) }
  }

  fun onEnglishPadSideChange(onRight: Boolean) {
    settings.englishPadOnRight = onRight
    _uiState.update { it.copy(englishPadOnRight = onRight) }
  }

  fun onShotCameraChange(overview: Boolean) {
    settings.shotCameraOverview = overview
    _uiState.update { it.copy(shotCameraOverview = overview) }
  }

  /** Validates the name; persists and flips [saved] when valid, otherwise leaves state untouched. */
  fun save(): Boolean {
    // A null from normalize returns false, and neither the store nor the saved flag changes.
    val normalized = PlayerNames.normalize(_uiState.value.name) ?: return false
    settings.playerName = normalized
    // State takes the normalized form so the field shows exactly what was stored.
    _uiState.update { it.copy(name = normalized, saved = true) }
    return true
  }

  companion object {
    val Factory: ViewModelProvider.Factory = viewModelFactory {
      initializer {
        // checkNotNull throws when the creation extras lack APPLICATION_KEY, so this factory needs
        // an owner that supplies the application.
        SettingsViewModel(
          SharedPreferencesSettingsStore(checkNotNull(this[APPLICATION_KEY]))
        )
      }
    }
  }
}
