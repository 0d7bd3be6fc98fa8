/*
 * Wraps a MultiplayerViewModel as a no-argument callback whose invocation calls dismissMessage.
 */
package io.github.selsatec.minigolf.android.ui.multiplayer

import kotlin.jvm.internal.FunctionReferenceImpl

private class DismissMessageReference(
  receiver: Any?,
) : FunctionReferenceImpl(0, receiver, MultiplayerViewModel::class.java, "dismissMessage",
    "dismissMessage()V", 0),
    () -> Unit {
  /**
   * Fails with an exception unless the stored receiver is a non-null MultiplayerViewModel.
   */
  public override operator fun invoke() {
    (this.receiver as MultiplayerViewModel).dismissMessage()
  }
}
