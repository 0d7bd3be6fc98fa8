/*
 * Holds shared composable lambdas that draw the localized text for the multiplayer screen's
 * buttons and field labels, each one a single Text reading a string resource. Because every lambda
 * lives in a field of one object, reading a field always returns the same instance rather than
 * building a new lambda.
 */
package io.github.selsatec.minigolf.android.ui.multiplayer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import io.github.selsatec.minigolf.android.R

internal object ComposableSingletonsMultiplayerScreenKt {
  /**
   * The RowScope receiver matches the content slot of Material 3 buttons; stringResource resolves
   * against the current configuration, so the text follows the locale.
   */
  internal val okButtonText: @Composable() (RowScope.() -> Unit) = @Composable() {
      Text(stringResource(R.string.action_ok))
  }

  internal val nameLabel: @Composable() (() -> Unit) = @Composable() {
      Text(stringResource(R.string.mp_name))
  }

  internal val createRoomButtonText: @Composable() (RowScope.() -> Unit) = @Composable() {
      Text(stringResource(R.string.mp_create_room))
  }

  internal val roomCodeLabel: @Composable() (() -> Unit) = @Composable() {
      Text(stringResource(R.string.mp_room_code))
  }

  internal val joinButtonText: @Composable() (RowScope.() -> Unit) = @Composable() {
      Text(stringResource(R.string.mp_join))
  }

  internal val backButtonText: @Composable() (RowScope.() -> Unit) = @Composable() {
      Text(stringResource(R.string.action_back))
  }

  internal val courseLabel: @Composable() (() -> Unit) = @Composable() {
      Text(stringResource(R.string.mp_course))
  }

  /**
   * Like the other labels, this takes no receiver, matching the plain composable label slot of
   * Material 3 text fields.
   */
  internal val serverLabel: @Composable() (() -> Unit) = @Composable() {
      Text(stringResource(R.string.mp_server))
  }

  internal val inviteButtonText: @Composable() (RowScope.() -> Unit) = @Composable() {
      Text(stringResource(R.string.lobby_invite))
  }

  internal val leaveButtonText: @Composable() (RowScope.() -> Unit) = @Composable() {
      Text(stringResource(R.string.lobby_leave))
  }

  internal val startButtonText: @Composable() (RowScope.() -> Unit) = @Composable() {
      Text(stringResource(R.string.lobby_start))
  }
}
