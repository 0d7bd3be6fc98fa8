/*
 * Turns a MultiplayerViewModel receiver into a no-argument callback that calls startGame.
 */
package io.github.selsatec.minigolf.android.ui.multiplayer

import kotlin.jvm.internal.FunctionReferenceImpl

private class StartGameReference(
  receiver: Any?,
) : FunctionReferenceImpl(0, receiver, MultiplayerViewModel::class.java, "startGame",
    "startGame()V", 0),
    () -> Unit {
  /**
   * The cast throws if the receiver is null or of another type.
   */
  public override operator fun invoke() {
    (this.receiver as MultiplayerViewModel).startGame()
  }
}
