/*
 * Holds the state of the online-multiplayer screen and turns user input into lobby actions. The
 * user's typing and picks live in a private form flow. That flow is combined with the lobby
 * client's connection state, the newest decoded match and the dismissed match id into one screen
 * state. Create and join go through connectThen, which saves the name, connects to the chosen
 * backend and runs the room action only once the lobby reports Connected. Background collectors
 * turn client errors, failed states and new matches into form messages and the latest match.
 */
package io.github.selsatec.minigolf.android.ui.multiplayer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import io.github.selsatec.minigolf.android.game.content.CourseCatalog
import io.github.selsatec.minigolf.android.game.content.CourseSummary
import io.github.selsatec.minigolf.android.game.session.GameSession
import io.github.selsatec.minigolf.android.game.session.MatchContent
import io.github.selsatec.minigolf.android.game.session.RemoteGameSession
import io.github.selsatec.minigolf.android.net.KtorServerTransport
import io.github.selsatec.minigolf.android.net.LobbyClient
import io.github.selsatec.minigolf.android.net.LobbyState
import io.github.selsatec.minigolf.android.net.MatchInfo
import io.github.selsatec.minigolf.android.settings.ServerCatalog
import io.github.selsatec.minigolf.android.settings.ServerChoice
import io.github.selsatec.minigolf.android.settings.SettingsStore
import io.github.selsatec.minigolf.android.settings.SharedPreferencesSettingsStore
import io.github.selsatec.minigolf.core.game.PlayerId
import io.github.selsatec.minigolf.core.physics.SideSpinMode
import io.github.selsatec.minigolf.protocol.PlayerNames
import io.github.selsatec.minigolf.protocol.RoomCodes
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * All state behind the online-multiplayer screen.
 *
 * It owns a single [LobbyClient] for the screen's lifetime, remembers the name
 * and chosen backend, and reports problems as [UiMessage] values. Everything the
 * screen needs is one [uiState] flow.
 */
class MultiplayerViewModel internal constructor(
    clientFactory: (CoroutineScope) -> LobbyClient,
    private val settings: SettingsStore,
    private val servers: ServerCatalog,
    private val courses: List<CourseSummary> = CourseCatalog.all,
    initialCode: String? = null,
) : ViewModel() {

    /**
     * The client is built with viewModelScope, whose coroutines are cancelled when this view model
     * is cleared.
     */
    private val client = clientFactory(viewModelScope)

    // Everything the user types or picks, pre-filled from saved preferences.
    private data class Form(
        val name: String,
        val server: ServerChoice,
        val code: String,
        val busy: Boolean,
        val message: UiMessage?,
        val course: String,
        val sideSpin: SideSpinMode,
    )

    /**
     * Seeded from saved settings. With no initialCode the code field starts empty, and an empty
     * course list falls back to DEFAULT_COURSE.
     */
    private val form = MutableStateFlow(
        Form(
            name = settings.playerName,
            server = servers.resolve(settings.server),
            code = initialCode.orEmpty(),
            busy = false,
            message = null,
            course = courses.firstOrNull()?.id ?: DEFAULT_COURSE,
            sideSpin = settings.sideSpin,
        ),
    )

    // Only the newest match is kept.
    private val latestMatch = MutableStateFlow<ActiveMatch?>(null)
    // The match the player chose to leave. A different match supersedes the dismissal.
    private val dismissedMatch = MutableStateFlow<Int?>(null)

    /**
     * Any change in the four sources rebuilds the whole state. The match is dropped unless the
     * lobby is Connected with a room and its id differs from the dismissed one: after dismissing
     * match 3, a new match 4 shows again. Sharing starts eagerly with a seed value, so
     * uiState.value can be read straight away, including in init.
     */
    val uiState: StateFlow<MultiplayerUiState> = combine(
        form,
        client.state,
        latestMatch,
        dismissedMatch,
    ) { f, lobby, match, dismissed ->
        val connected = lobby as? LobbyState.Connected
        // A match only shows while we are still in its room and the player has
        // not backed out of it.
        val active = match?.takeIf { connected?.room != null && it.matchId != dismissed }
        // Only the filtered match goes out, so the screen never sees a match that was hidden by
        // the rules above.
        MultiplayerUiState(
            name = f.name,
            server = f.server,
            servers = servers.options,
            code = f.code,
            busy = f.busy,
            lobby = lobby,
            message = f.message,
            match = active,
            course = f.course,
            courses = courses,
            sideSpin = f.sideSpin,
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        MultiplayerUiState(
            name = form.value.name,
            server = form.value.server,
            servers = servers.options,
            code = form.value.code,
            busy = false,
            lobby = client.state.value,
            message = null,
            course = form.value.course,
            courses = courses,
            sideSpin = form.value.sideSpin,
        ),
    )

    /**
     * Property initializers run before this block, so uiState already exists when the invite join
     * below reads it.
     */
    init {
        // Surface server rejections as messages.
        viewModelScope.launch {
            // Each rejection overwrites whatever message is showing, so only the latest one is
            // kept.
            client.errors.collect { code ->
                form.update { it.copy(message = UiMessage.Rejected(code)) }
            }
        }
        viewModelScope.launch {
            client.state.collect { lobby ->
                // Out of a room the last match is over, so a later room does not show it again.
                if ((lobby as? LobbyState.Connected)?.room == null) latestMatch.value = null
                if (lobby is LobbyState.Failed) {
                    // Only Failed states write a message; other states leave the current message
                    // alone.
                    form.update { it.copy(message = UiMessage.Failure(lobby.reason)) }
                }
            }
        }
        // Null matches are skipped; every new MatchInfo is decoded in onMatchStarted.
        viewModelScope.launch {
            // Keep the newest countdown.
            client.match.filterNotNull().collect { match -> onMatchStarted(match) }
        }
        // A room opened from an invite joins right away.
        if (initialCode != null && uiState.value.canJoin) joinRoom()
    }

    fun onNameChange(value: String) {
        // Only the length is capped here; the name is normalized when connecting.
        form.update { it.copy(name = value.take(25)) }
    }

    fun onServerChange(choice: ServerChoice) {
        val resolved = servers.resolve(choice)
        // Picking the backend already in use saves nothing and keeps the connection.
        if (resolved == form.value.server) return
        // The choice is saved even when a room is open and the connection is kept.
        settings.server = resolved
        // Pointing at another backend invalidates the old connection, but not
        // while a room is open.
        if (uiState.value.room == null) client.disconnect()
        // With a room open, the new server is used only by the next connectThen.
        form.update { it.copy(server = resolved) }
    }

    /** Pick the next round's track. */
    fun onCourseChange(courseId: String) {
        // Ids not in the catalogue are ignored, so the form always holds a known course.
        if (courses.none { it.id == courseId }) return
        form.update { it.copy(course = courseId) }
    }

    /** Set the side-spin physics for the next round. */
    fun onSideSpinChange(mode: SideSpinMode) {
        settings.sideSpin = mode
        form.update { it.copy(sideSpin = mode) }
    }

    fun onCodeChange(value: String) {
        form.update {
            // Locale.ROOT keeps the uppercasing independent of the device language. Longer input
            // is cut to six characters.
            it.copy(code = value.uppercase(Locale.ROOT).take(6))
        }
    }

    fun dismissMessage() {
        form.update { it.copy(message = null) }
    }

    fun createRoom() {
        // Course and side spin are read now, before the connection coroutine runs.
        if (!uiState.value.canCreate) return
        val course = form.value.course
        val sideSpin = form.value.sideSpin
        connectThen { client.createRoom(course, sideSpin) }
    }

    fun joinRoom() {
        // A code that RoomCodes rejects stops the join silently, before the canJoin check.
        val code = RoomCodes.normalize(form.value.code) ?: return
        if (!uiState.value.canJoin) return
        connectThen { client.joinRoom(code) }
    }

    fun leaveRoom() = client.leaveRoom()

    /** Host only: begin the match. */
    fun startGame() {
        // Calls from non-hosts do nothing.
        if (uiState.value.isHost) client.startGame()
    }

    /**
     * Return from the game to the lobby of the same room.
     * The room stays; [leaveRoom] is what actually leaves it.
     */
    fun backToLobby() {
        // Hides the match the client currently holds, or clears the dismissal if it holds none. A
        // later match with another id is not affected.
        dismissedMatch.value = client.match.value?.matchId
    }

    /** The game session for [match], run on [scope]. */
    fun createSession(match: ActiveMatch, scope: CoroutineScope): GameSession =
        RemoteGameSession(
            client = client,
            matchId = match.matchId,
            content = match.content,
            localPlayer = PlayerId(uiState.value.ownPlayerId ?: error("not connected")),
            scope = scope,
        )

    // --- Internals -------------------------------------------------------------------

    private fun onMatchStarted(match: MatchInfo) {
        // A null result means the match content could not be decoded.
        val content = MatchContent.decode(match)
        if (content == null) {
            // This build cannot read the match: tell the player and leave the room.
            form.update { it.copy(message = UiMessage.UnreadableMatch) }
            client.leaveRoom()
            return
        }
        // Replaces any earlier match, so only the newest countdown is kept.
        latestMatch.value = ActiveMatch(matchId = match.matchId, content = content)
    }

    /**
     * Remember the name, make sure we are connected to the chosen backend, then
     * [action].
     */
    private fun connectThen(action: () -> Unit) {
        val current = form.value
        // An invalid name ends here: nothing is saved and busy stays false.
        val name = PlayerNames.normalize(current.name) ?: return
        settings.playerName = name
        // Busy is set and the old message is cleared before the coroutine starts, so a double tap
        // meets the busy state.
        form.update { it.copy(name = name, busy = true, message = null) }
        viewModelScope.launch {
            try {
                val url = servers.urlOf(current.server)
                // Suspends until the client settles on a lobby state for this URL and name.
                val lobby = client.connect(url, name)
                // A connection failure is already on the screen via uiState.
                if (lobby is LobbyState.Connected) action()
            } finally {
                // Runs on success, failure, exception or cancellation, so busy never sticks.
                form.update { it.copy(busy = false) }
            }
        }
    }

    /**
     * Closes the connection when the screen's view model goes away.
     */
    override fun onCleared() = client.disconnect()

    companion object {
        // Course used when the catalogue has none.
        const val DEFAULT_COURSE = "starter"

        // initialCode is passed through, so a screen opened from an invite joins in init.
        fun factory(initialCode: String? = null): ViewModelProvider.Factory =
            viewModelFactory {
                initializer {
                    // Throws if the creation extras carry no Application.
                    val application = checkNotNull(this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                    MultiplayerViewModel(
                        clientFactory = { scope -> LobbyClient(KtorServerTransport(), scope) },
                        settings = SharedPreferencesSettingsStore(application),
                        servers = ServerCatalog.fromBuildConfig(),
                        initialCode = initialCode,
                    )
                }
            }
    }
}
