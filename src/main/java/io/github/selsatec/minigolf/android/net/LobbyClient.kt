/*
 * Manages one online session over a ServerTransport. connect launches run in the given scope; run
 * opens the link, sends Hello and passes each incoming text to onMessage, which decodes it and
 * updates the state, match, snapshot and errors flows. Room and game commands go through send,
 * which encodes them and sends them without waiting, but only while a link is open. The
 * closingOnPurpose flag is shared by disconnect, the pre-auth error path and the end of run, so
 * that a deliberate close is not reported as a lost connection.
 */
package io.github.selsatec.minigolf.android.net

import io.github.selsatec.minigolf.core.physics.Shot
import io.github.selsatec.minigolf.core.physics.SideSpinMode
import io.github.selsatec.minigolf.core.tuning.SideSpinData
import io.github.selsatec.minigolf.protocol.ClientMessage
import io.github.selsatec.minigolf.protocol.ErrorCode
import io.github.selsatec.minigolf.protocol.GameSnapshot
import io.github.selsatec.minigolf.protocol.PROTOCOL_VERSION
import io.github.selsatec.minigolf.protocol.ServerMessage
import io.github.selsatec.minigolf.protocol.ShotData
import io.github.selsatec.minigolf.protocol.decodeServerMessage
import io.github.selsatec.minigolf.protocol.encode

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.serialization.SerializationException

/**
 * Online client. Owns a single [ServerLink] at a time.
 *
 * Dropped sockets just surface [LobbyState.Failed]; nothing is retried.
 */
class LobbyClient(
    private val transport: ServerTransport,
    private val scope: CoroutineScope,
) {
    private val _state = MutableStateFlow<LobbyState>(LobbyState.Disconnected)
    val state: StateFlow<LobbyState> = _state.asStateFlow()

    /**
     * tryEmit never suspends: when collectors fall behind, the oldest codes beyond the 16 buffered
     * are dropped, and codes emitted while nobody collects are lost.
     */
    private val _errors = MutableSharedFlow<ErrorCode>(
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val errors: Flow<ErrorCode> = _errors.asSharedFlow()

    /** Last game the server started for us; overwritten when the next one starts. */
    private val _match = MutableStateFlow<MatchInfo?>(null)
    val match: StateFlow<MatchInfo?> = _match.asStateFlow()

    /** Latest snapshot of the running match (null before [match] arrives). */
    private val _snapshot = MutableStateFlow<GameSnapshot?>(null)
    val snapshot: StateFlow<GameSnapshot?> = _snapshot.asStateFlow()

    /**
     * link is non-null only between a successful transport.connect and the end of run; connection
     * is the job running run.
     */
    private var link: ServerLink? = null
    private var connection: Job? = null
    private var closingOnPurpose = false

    /** Connect and authenticate. Returns the first state past [LobbyState.Connecting]. */
    suspend fun connect(url: String, playerName: String): LobbyState {
        // An existing connection is returned as is, even if url or playerName differ; a Failed or
        // Disconnected state starts a new attempt.
        if (_state.value is LobbyState.Connected) return _state.value
        connection?.cancel()
        closingOnPurpose = false
        _state.value = LobbyState.Connecting
        connection = scope.launch { run(url, playerName) }
        // State is set to Connecting before the launch, so first always waits for the result:
        // Connected from Welcome, Failed from run or a pre-auth error, or Disconnected if
        // disconnect runs in the meantime.
        return _state.first { it !is LobbyState.Connecting }
    }

    /**
     * Like every command, this is silently dropped when no link is open.
     */
    fun createRoom(courseId: String, sideSpin: SideSpinMode = SideSpinMode.FULL) {
        send(ClientMessage.CreateRoom(courseId, SideSpinData.of(sideSpin)))
    }

    fun joinRoom(code: String) = send(ClientMessage.JoinRoom(code))

    fun leaveRoom() = send(ClientMessage.LeaveRoom)

    fun startGame() = send(ClientMessage.StartGame)

    fun shoot(shot: Shot) = send(ClientMessage.Shoot(ShotData.of(shot)))

    fun disconnect() {
        // The flag is set before anything is torn down, so a socket that ends through its normal
        // path during teardown does not become CONNECTION_LOST.
        closingOnPurpose = true
        val oldLink = link
        connection?.cancel()
        link = null
        _state.value = LobbyState.Disconnected
        // The old link is captured before it is cleared and closed on the scope, because
        // disconnect does not suspend; close errors are swallowed.
        oldLink?.let { scope.launch { runCatching { it.close() } } }
    }

    private suspend fun run(url: String, playerName: String) {
        val open = try {
            // Cancellation is rethrown so that a job cancelled by connect or disconnect is never
            // reported as UNREACHABLE.
            transport.connect(url)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            _state.value = LobbyState.Failed(LobbyFailure.UNREACHABLE)
            return
        }
        // The link is published only after the transport connects, so commands sent earlier are
        // dropped.
        link = open
        try {
            open.send(encode(ClientMessage.Hello(PROTOCOL_VERSION, playerName)))
            // collect suspends until the incoming stream ends or throws; both cases continue to
            // the cleanup below.
            open.incoming.collect { onMessage(it) }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // fall through to the fail-fast transition below
        }
        link = null
        // The socket ended. Planned closes keep the terminal state the deciding
        // path already forced; anything else is a lost connection — mark it,
        // fail fast, and retry nothing.
        if (!closingOnPurpose && _state.value !is LobbyState.Failed) {
            _state.value = LobbyState.Failed(LobbyFailure.CONNECTION_LOST)
        }
    }

    /**
     * A text that cannot be decoded is ignored, and the connection stays open.
     */
    private suspend fun onMessage(text: String) {
        val message = try {
            decodeServerMessage(text)
        } catch (_: SerializationException) {
            return
        } catch (_: IllegalArgumentException) {
            return
        }
        val current = _state.value
        // Welcome sets Connected with no room whatever the current state; room updates are ignored
        // unless already Connected.
        when (message) {
            is ServerMessage.Welcome ->
                _state.value = LobbyState.Connected(message.playerId, message.playerName, room = null)
            is ServerMessage.RoomUpdated ->
                if (current is LobbyState.Connected) {
                    _state.value = current.copy(room = message.room)
                }
            ServerMessage.LeftRoom ->
                if (current is LobbyState.Connected) {
                    _state.value = current.copy(room = null)
                }
            is ServerMessage.GameStarted ->
                // Reset the snapshot BEFORE exposing the new match so a session
                // observing both flows never pairs a fresh match with stale state.
                _match.value =
                    MatchInfo(message.matchId, message.courseJson, message.tuningJson, message.players).also {
                        _snapshot.value = null
                    }
            is ServerMessage.Snapshot ->
                _snapshot.value = message.snapshot
            is ServerMessage.Pong -> Unit
            is ServerMessage.Error ->
                if (current is LobbyState.Connected) {
                    // After authentication, errors go only to the errors flow, and the state is
                    // unchanged.
                    _errors.tryEmit(message.code)
                } else {
                    // Pre-auth errors (invalid name, protocol mismatch) make
                    // the connection pointless — fail fast and don't retry.
                    _state.value = LobbyState.Failed(
                        when (message.code) {
                            // Before Welcome, INVALID_NAME maps to its own failure; any other code
                            // becomes PROTOCOL_MISMATCH.
                            ErrorCode.INVALID_NAME -> LobbyFailure.INVALID_NAME
                            else -> LobbyFailure.PROTOCOL_MISMATCH
                        },
                    )
                    // Both this flag and the Failed state stop run's cleanup from overwriting the
                    // failure reason with CONNECTION_LOST.
                    closingOnPurpose = true
                    link?.close()
                }
        }
    }

    private fun send(message: ClientMessage) {
        val open = link ?: return
        // The link is captured when send is called, and the send itself runs later; failures are
        // swallowed, so callers never see them.
        scope.launch { runCatching { open.send(encode(message)) } }
    }
}
