/*
 * Renders the whole multiplayer flow as one composable that picks one of three views from the view
 * model's collected UI state: a running match, the lobby of a joined room, or a panel for entering
 * a name, choosing server, course and side spin, and creating or joining a room. A match wins over
 * a room, and a room wins over the join panel, so the state's match and room fields alone decide
 * which view shows. Every user action goes straight to MultiplayerViewModel as a method reference.
 * The only local state is whether each dropdown is open. Error messages from the view model show
 * below the lobby or join panel until the user dismisses them.
 */
package io.github.selsatec.minigolf.android.ui.multiplayer

import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import io.github.selsatec.minigolf.android.BuildConfig
import io.github.selsatec.minigolf.android.R
import io.github.selsatec.minigolf.android.game.content.CourseCatalog
import io.github.selsatec.minigolf.android.game.content.CourseSummary
import io.github.selsatec.minigolf.android.net.KeepWifiLowLatency
import io.github.selsatec.minigolf.android.net.LobbyFailure
import io.github.selsatec.minigolf.android.net.LobbyState
import io.github.selsatec.minigolf.android.settings.ServerChoice
import io.github.selsatec.minigolf.android.ui.game.GameScreen
import io.github.selsatec.minigolf.android.ui.game.GameViewModel
import io.github.selsatec.minigolf.android.ui.game.SideSpinSelector
import io.github.selsatec.minigolf.android.ui.game.label
import io.github.selsatec.minigolf.android.ui.game.render.GamePalette
import io.github.selsatec.minigolf.android.ui.menu.courseDetails
import io.github.selsatec.minigolf.protocol.ErrorCode
import io.github.selsatec.minigolf.protocol.JoinLinks
import io.github.selsatec.minigolf.protocol.RoomInfo
import io.github.selsatec.minigolf.protocol.RoomPhase

/** Multiplayer root: hosts the join/create panel, the lobby and the running match. */
@Composable
fun MultiplayerScreen(viewModel: MultiplayerViewModel, onBack: () -> Unit) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the UI
    // stops reading state in the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val room = state.room
    // Wi-Fi schon ab der Lobby im Niedriglatenz-Modus halten.
    KeepWifiLowLatency()

    // KeepWifiLowLatency is composed before this check, so it is part of every view, including the
    // match.
    val match = state.match
    if (match != null) {
        // The key includes matchId, so each new match gets its own GameViewModel. For matchId 7
        // the key is "match-7". The factory, and with it createSession, runs only when no view
        // model with that key exists yet, so recompositions reuse the same session.
        val game = viewModel<GameViewModel>(
            key = "match-${match.matchId}",
            factory = GameViewModel.factory { scope -> viewModel.createSession(match, scope) },
        )
        // Leaving from the game screen leaves the room entirely, while finishing a match returns
        // to the lobby of the same room.
        GameScreen(
            viewModel = game,
            onExit = viewModel::leaveRoom,
            onPlayAgain = viewModel::backToLobby,
            playAgainLabel = R.string.action_back_to_lobby,
        )
        // Returning here means this function registers no BackHandler and draws no card while a
        // match runs.
        return
    }

    // In a lobby, system back leaves the room instead of closing the screen. Only on the join
    // panel does it call onBack.
    BackHandler(onBack = if (room != null) viewModel::leaveRoom else onBack)
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(GamePalette.background)
            .safeDrawingPadding()
            .padding(16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The card is capped at 640dp on wide screens. The column scrolls so the panel still fits
        // short or landscape screens.
        Card(modifier = Modifier.widthIn(max = 640.dp)) {
            Column(
                modifier = Modifier
                    .padding(24.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // A non-null room always shows the lobby, even while the view model is busy with
                // something else.
                when {
                    room != null -> LobbyContent(
                        room = room,
                        courseName = CourseCatalog.nameOf(room.courseId, state.courses),
                        ownId = state.ownPlayerId,
                        onLeave = viewModel::leaveRoom,
                        onStart = viewModel::startGame,
                    )
                    else -> JoinContent(state, viewModel, onBack)
                }
                // The message sits below whichever content is shown and stays until dismissMessage
                // clears it in the view model.
                state.message?.let {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f) gives the text the remaining width, so a long message wraps
                        // instead of pushing the OK button off the row.
                        Text(messageText(it), color = MaterialTheme.colorScheme.error, modifier = Modifier.weight(1f))
                        TextButton(onClick = viewModel::dismissMessage) { Text(stringResource(R.string.action_ok)) }
                    }
                }
            }
        }
    }
}

/**
 * Emits straight into the caller's Column without its own container, so its rows get the parent's
 * 12dp spacing and scrolling.
 */
@Composable
private fun JoinContent(state: MultiplayerUiState, viewModel: MultiplayerViewModel, onBack: () -> Unit) {
    Text(stringResource(R.string.mp_title), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        // isError requires a non-empty name, so an empty field is not shown as an error before the
        // user types.
        OutlinedTextField(
            value = state.name,
            onValueChange = viewModel::onNameChange,
            label = { Text(stringResource(R.string.mp_name)) },
            singleLine = true,
            isError = state.name.isNotEmpty() && !state.nameValid,
            modifier = Modifier.weight(1f),
        )
        // When shown, the server dropdown and the name field each take weight 1f and split the row
        // evenly.
        if (state.showServerSelection) {
            ServerDropdown(
                selected = state.server,
                options = state.servers,
                onSelect = viewModel::onServerChange,
                modifier = Modifier.weight(1f),
            )
        }
    }
    // Neu anlegen: Parcours-Auswahl + Anlegen.
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // With one course or none, no dropdown is shown, and createRoom uses whatever course the
        // state already holds.
        if (state.courses.size > 1) {
            CourseDropdown(
                selected = state.course,
                courses = state.courses,
                onSelect = viewModel::onCourseChange,
                modifier = Modifier.width(220.dp),
            )
        }
        // canCreate and canJoin come from the view model, so the rules for enabling these buttons
        // live there, not here.
        Button(onClick = viewModel::createRoom, enabled = state.canCreate) { Text(stringResource(R.string.mp_create_room)) }
    }
    // Seitendrall-Auswahl.
    SideSpinSelector(state.sideSpin, viewModel::onSideSpinChange)
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(R.string.mp_or))
        // The keyboard options only ask for an ASCII, all-capitals keyboard. onCodeChange still
        // receives whatever text is entered.
        OutlinedTextField(
            value = state.code,
            onValueChange = viewModel::onCodeChange,
            label = { Text(stringResource(R.string.mp_room_code)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Ascii,
                capitalization = KeyboardCapitalization.Characters,
            ),
            modifier = Modifier.width(150.dp),
        )
        Button(onClick = viewModel::joinRoom, enabled = state.canJoin) { Text(stringResource(R.string.mp_join)) }
        // The spinner covers both the view model's own busy flag and a lobby connection still
        // being set up.
        if (state.busy || state.lobby is LobbyState.Connecting) CircularProgressIndicator(Modifier.size(24.dp))
    }
    Spacer(Modifier.height(4.dp))
    // This button calls onBack directly, just like system back does while no room exists.
    OutlinedButton(onClick = onBack) { Text(stringResource(R.string.action_back)) }
}

/** Auswahl des Serverziels für Raum-Anlegen und -Beitritt: offizieller Server oder ein lokaler. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ServerDropdown(
    selected: ServerChoice,
    options: List<ServerChoice>,
    onSelect: (ServerChoice) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The open flag is remembered per dropdown and resets to closed when the dropdown leaves the
    // composition.
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }, modifier = modifier) {
        // The field is read-only with a no-op change handler. The PrimaryNotEditable anchor makes
        // a tap on it open the menu rather than start text entry.
        OutlinedTextField(
            value = stringResource(selected.label()),
            onValueChange = {},
            readOnly = true,
            label = { Text(stringResource(R.string.mp_server)) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
            modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
        )
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Picking an entry reports the choice first and then closes the menu.
            options.forEach { choice ->
                DropdownMenuItem(
                    text = { Text(stringResource(choice.label())) },
                    onClick = {
                        onSelect(choice)
                        expanded = false
                    },
                )
            }
        }
    }
}

/**
 * The when has no else branch, so a new ServerChoice value must be mapped here before this
 * compiles.
 */
private fun ServerChoice.label() = when (this) {
    ServerChoice.OFFICIAL -> R.string.server_official
    ServerChoice.LOCAL -> R.string.server_local
}

/** Parcours-Auswahl fürs Anlegen, mit Bahndetails je Eintrag. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CourseDropdown(
    selected: String?,
    courses: List<CourseSummary>,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }, modifier = modifier) {
        // selected may be null, and CourseCatalog.nameOf turns it into display text using the same
        // course list as the menu.
        OutlinedTextField(
            value = CourseCatalog.nameOf(selected, courses),
            onValueChange = {},
            readOnly = true,
            label = { Text(stringResource(R.string.mp_course)) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
            singleLine = true,
            modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
        )
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            courses.forEach { course ->
                DropdownMenuItem(
                    text = { Text("${course.name} – ${courseDetails(course)}") },
                    onClick = {
                        onSelect(course.id)
                        expanded = false
                    },
                )
            }
        }
    }
}

/**
 * Shows the room code, a share action, the player list and the start or waiting row for the
 * current room.
 */
@Composable
private fun LobbyContent(
    room: RoomInfo,
    courseName: String,
    ownId: Int?,
    onLeave: () -> Unit,
    onStart: () -> Unit,
) {
    Text(stringResource(R.string.lobby_title), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
    Text(stringResource(R.string.lobby_course, courseName), style = MaterialTheme.typography.titleMedium)
    // The room's side spin is converted with toMode so it can reuse the label mapping from the
    // game UI.
    Text(stringResource(R.string.lobby_sidespin, stringResource(room.sideSpin.toMode().label())))
    val context = LocalContext.current
    // The invite text and chooser title are resolved here because stringResource can only run
    // during composition, not inside onClick.
    val inviteText = stringResource(R.string.invite_text, room.code, JoinLinks.build(BuildConfig.PUBLIC_BASE_URL, room.code))
    val chooserTitle = stringResource(R.string.invite_chooser)
    Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(room.code, fontSize = 44.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace, letterSpacing = 8.sp, color = MaterialTheme.colorScheme.primary)
        Text(stringResource(R.string.lobby_share_code), modifier = Modifier.weight(1f))
        // createChooser always shows the system share sheet with the given title, even if the user
        // has a default app for plain text.
        FilledTonalButton(onClick = {
            val send = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, inviteText)
            context.startActivity(Intent.createChooser(send, chooserTitle))
        }) { Text(stringResource(R.string.lobby_invite)) }
    }
    // Shows the current count against the room limit, such as 3 of 4 players.
    Text(stringResource(R.string.lobby_players, room.players.size, room.maxPlayers), style = MaterialTheme.typography.titleMedium)
    room.players.forEach { player ->
        val tags = mutableListOf<String>()
        // A player can get both tags. The host who is also the local player appears as their name
        // followed by both tags, comma-separated, in parentheses.
        if (player.id == room.hostId) tags.add(stringResource(R.string.lobby_host))
        // While ownId is null, no player is tagged or bolded as the local player.
        if (ownId != null && player.id == ownId) tags.add(stringResource(R.string.lobby_you))
        val line = if (tags.isEmpty()) player.name else "${player.name} (${tags.joinToString()})"
        Text(line, fontWeight = if (ownId != null && player.id == ownId) FontWeight.Bold else FontWeight.Normal)
    }
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        OutlinedButton(onClick = onLeave) { Text(stringResource(R.string.lobby_leave)) }
        // Only the player whose id equals hostId sees the start button. It is enabled only while
        // the room is in the LOBBY phase.
        if (ownId == room.hostId) {
            Button(onClick = onStart, enabled = room.phase == RoomPhase.LOBBY) { Text(stringResource(R.string.lobby_start)) }
        } else {
            Text(stringResource(R.string.lobby_waiting_for_host), color = Color.Gray)
        }
    }
}

/**
 * Composable because it resolves strings with stringResource, so it can only be called from
 * composition.
 */
@Composable
private fun messageText(message: UiMessage): String = when (message) {
    UiMessage.UnreadableMatch -> stringResource(R.string.mp_error_match_content)
    is UiMessage.Failure -> stringResource(
        when (message.reason) {
            LobbyFailure.UNREACHABLE -> R.string.mp_error_unreachable
            LobbyFailure.CONNECTION_LOST -> R.string.mp_error_connection_lost
            LobbyFailure.PROTOCOL_MISMATCH -> R.string.mp_error_version
            LobbyFailure.INVALID_NAME -> R.string.mp_error_invalid_name
        },
    )
    is UiMessage.Rejected -> stringResource(
        when (message.code) {
            ErrorCode.ROOM_NOT_FOUND -> R.string.mp_error_room_not_found
            ErrorCode.ROOM_FULL -> R.string.mp_error_room_full
            ErrorCode.GAME_IN_PROGRESS -> R.string.mp_error_game_in_progress
            ErrorCode.START_FAILED -> R.string.mp_error_start_failed
            ErrorCode.PROTOCOL_MISMATCH -> R.string.mp_error_version
            ErrorCode.INVALID_NAME -> R.string.mp_error_invalid_name
            else -> R.string.mp_error_generic
        },
    )
}
