/*
 * Holds four reusable composable lambdas, each of which renders a single Text label from a string
 * resource. Two take no receiver: a name label and a plural name hint. The back and save labels
 * have a RowScope receiver, so they can be passed as row-shaped content such as button bodies.
 */
package io.github.selsatec.minigolf.android.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource

import io.github.selsatec.minigolf.android.R

@Suppress("ObjectPropertyName", "ObjectPropertyNaming")
object `ComposableSingletons$SettingsScreenKt` {
  internal val `lambda$-2143454256` =
      @Composable {
        Text(
            text = stringResource(id = R.string.mp_name),
        )
      }

  /**
   * The 20 is used both as the plural count, which picks the plural form, and as the format
   * argument shown in the text.
   */
  internal val `lambda$-1205643491` =
      @Composable {
        Text(
            text =
                pluralStringResource(
                    id = R.plurals.settings_name_hint,
                    count = 20,
                    20,
                ),
        )
      }

  /**
   * The RowScope receiver lets this lambda be used where a row content slot is expected.
   */
  internal val `lambda$1317305606`: @Composable RowScope.() -> Unit =
      {
        Text(
            text = stringResource(id = R.string.action_back),
        )
      }

  internal val `lambda$-2067304188`: @Composable RowScope.() -> Unit =
      {
        Text(
            text = stringResource(id = R.string.action_save),
        )
      }
}
