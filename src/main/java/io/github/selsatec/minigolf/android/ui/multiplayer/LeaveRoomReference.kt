/*
 * Adapts a MultiplayerViewModel into a no-argument callback that calls its leaveRoom.
 */
package io.github.selsatec.minigolf.android.ui.multiplayer

import kotlin.jvm.internal.FunctionReferenceImpl

private class LeaveRoomReference(
  receiver: Any?,
) : FunctionReferenceImpl(0, receiver, MultiplayerViewModel::class.java, "leaveRoom",
    "leaveRoom()V", 0),
    () -> Unit {
  /**
   * A receiver of any other type, or null, makes this cast throw.
   */
  public override operator fun invoke() {
    (this.receiver as MultiplayerViewModel).leaveRoom()
  }
}
