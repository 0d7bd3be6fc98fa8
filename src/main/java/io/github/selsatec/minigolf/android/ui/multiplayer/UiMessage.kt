/*
 * Models the one feedback message the screen shows as a closed set of cases, so a when over it can
 * be exhaustive without an else branch.
 */
package io.github.selsatec.minigolf.android.ui.multiplayer

import io.github.selsatec.minigolf.android.net.LobbyFailure
import io.github.selsatec.minigolf.protocol.ErrorCode

/**
 * One line of feedback the screen shows. [Failure] wraps a [LobbyFailure];
 * [Rejected] carries the server's [ErrorCode].
 */
sealed interface UiMessage {
    data class Failure(val reason: LobbyFailure) : UiMessage

    data class Rejected(val code: ErrorCode) : UiMessage

    /** A match the client cannot read. */
    data object UnreadableMatch : UiMessage
}
