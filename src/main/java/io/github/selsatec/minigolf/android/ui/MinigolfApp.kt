/*
 * Builds the app's single navigation graph, starting at the main menu. From the menu the user can
 * go to courses, then to a game, or to multiplayer or settings. A pending join code is consumed by
 * an effect that jumps straight to multiplayer and then reports back through the callback.
 * Settings, multiplayer and game keep their state in view models tied to their back stack entries.
 * The menu and courses screens read the shared-preferences store directly.
 */
package io.github.selsatec.minigolf.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import io.github.selsatec.minigolf.android.R
import io.github.selsatec.minigolf.android.game.content.CourseCatalog
import io.github.selsatec.minigolf.android.settings.SharedPreferencesSettingsStore
import io.github.selsatec.minigolf.android.ui.game.GameScreen
import io.github.selsatec.minigolf.android.ui.game.GameViewModel
import io.github.selsatec.minigolf.android.ui.menu.CourseSelectScreen
import io.github.selsatec.minigolf.android.ui.menu.MainMenuScreen
import io.github.selsatec.minigolf.android.ui.multiplayer.MultiplayerScreen
import io.github.selsatec.minigolf.android.ui.multiplayer.MultiplayerViewModel
import io.github.selsatec.minigolf.android.ui.settings.SettingsScreen
import io.github.selsatec.minigolf.android.ui.settings.SettingsViewModel
import io.github.selsatec.minigolf.protocol.PlayerNames

/** Course used when the game route carries no course id. */
private const val DEFAULT_COURSE = "starter"

/**
 * Top-level navigation host for the Android UI. Starts at the main menu.
 *
 * An optional [pendingJoinCode] opens the multiplayer screen with that code;
 * [onJoinHandled] is called once that navigation has happened.
 */
@Composable
fun MinigolfApp(pendingJoinCode: String? = null, onJoinHandled: () -> Unit = {}) {
    val navController = rememberNavController()
    // Resolved once at the top level and captured by the game route as the single-player ball
    // name.
    val playBallName = stringResource(R.string.default_player_name)
    // A pending join code leads straight to the multiplayer screen.
    LaunchedEffect(pendingJoinCode) {
        if (pendingJoinCode != null) {
            // popUpTo(Routes.MENU) is not inclusive, so the menu stays below the multiplayer screen
            // and back returns to it.
            navController.navigate(Routes.multiplayer(pendingJoinCode)) {
                popUpTo(Routes.MENU)
            }
            // The effect only runs again when pendingJoinCode changes, so the caller is told after
            // the navigate call has been issued.
            onJoinHandled()
        }
    }
    NavHost(navController = navController, startDestination = Routes.MENU) {
        composable(Routes.MENU) { entry ->
            // Stored player name, re-read for each back stack entry.
            val context = LocalContext.current
            // The stored name goes through PlayerNames.normalize before it is shown, so the menu
            // never displays the raw stored value.
            val playName = remember(entry) {
                PlayerNames.normalize(SharedPreferencesSettingsStore(context).playerName)
            }
            MainMenuScreen(
                onSingleplayer = { navController.navigate(Routes.COURSES) },
                onMultiplayer = { navController.navigate(Routes.multiplayer()) },
                onSettings = { navController.navigate(Routes.SETTINGS) },
                playerName = playName,
            )
        }
        composable(Routes.COURSES) {
            // Side-spin choice is written through to the store.
            val context = LocalContext.current
            val store = remember { SharedPreferencesSettingsStore(context) }
            // Local state mirrors the store so that the screen recomposes at once when the mode
            // changes.
            var sideSpin by remember { mutableStateOf(store.sideSpin) }
            // onSideSpinChange writes the store before the local state, so the stored value and the
            // displayed value stay the same.
            CourseSelectScreen(
                courses = CourseCatalog.all,
                sideSpin = sideSpin,
                onSideSpinChange = { mode ->
                    store.sideSpin = mode
                    sideSpin = mode
                },
                onSelect = { navController.navigate(Routes.game(it)) },
                onBack = { navController.popBackStack() },
            )
        }
        composable(Routes.SETTINGS) {
            // The view model is scoped to this back stack entry and is reused across
            // recompositions while the entry stays on the stack.
            val viewModel: SettingsViewModel = viewModel(factory = SettingsViewModel.Factory)
            SettingsScreen(viewModel = viewModel, onBack = { navController.popBackStack() })
        }
        composable(
            route = Routes.MULTIPLAYER,
            arguments = listOf(
                navArgument(Routes.CODE_ARG) {
                    // Nullable with a null default lets a plain "multiplayer" route match, and the
                    // factory then receives null.
                    type = NavType.StringType
                    nullable = true
                    defaultValue = null
                },
            ),
        ) { entry ->
            val viewModel: MultiplayerViewModel = viewModel(
                factory = MultiplayerViewModel.factory(entry.arguments?.getString(Routes.CODE_ARG)),
            )
            MultiplayerScreen(viewModel = viewModel, onBack = { navController.popBackStack() })
        }
        composable(
            route = Routes.GAME,
            arguments = listOf(navArgument(Routes.COURSE_ARG) { type = NavType.StringType }),
        ) { entry ->
            val courseId = entry.arguments?.getString(Routes.COURSE_ARG) ?: DEFAULT_COURSE
            // The factory only runs when this entry first creates its view model, so it captures
            // courseId and playBallName at that moment.
            val viewModel: GameViewModel = viewModel(
                factory = GameViewModel.singleplayerFactory(courseId, playBallName),
            )
            // Back pops everything above the menu, for example menu, courses, game becomes menu.
            // Play again pops down to courses and pushes a new game entry, so menu, courses,
            // game(starter) becomes the same shape with a fresh GameViewModel instead of a growing
            // stack.
            GameScreen(
                viewModel = viewModel,
                onExit = { navController.popBackStack(Routes.MENU, inclusive = false) },
                onPlayAgain = { navController.navigate(Routes.game(courseId)) { popUpTo(Routes.COURSES) } },
            )
        }
    }
}
