/*
 * Hosts the whole Compose UI in one activity and forwards a picture-in-picture play/pause
 * broadcast to whichever player callback is registered. onCreate registers the receiver, asks for
 * notification permission on Android 13+, then sets the content. KorindoTheme picks a color scheme
 * from two settings flows. KorindoMain builds the drawer, bars and dialogs around the current
 * route, and KorindoNavHost maps each route to a screen, passing string arguments through. One
 * NavController, created in KorindoMain, is shared by the drawer, the bottom bar and the NavHost.
 */
package com.telriro.korindo

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.material3.rememberDrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.telriro.korindo.core.model.Drama
import com.telriro.korindo.core.util.UpdateChecker
import com.telriro.korindo.ui.components.KorindoDrawerSheet
import com.telriro.korindo.ui.navigation.Screen
import com.telriro.korindo.ui.screens.details.DetailsScreen
import com.telriro.korindo.ui.screens.explore.ExploreScreen
import com.telriro.korindo.ui.screens.library.LibraryScreen
import com.telriro.korindo.ui.screens.ongoing.OngoingScreen
import com.telriro.korindo.ui.screens.player.PlayerScreen
import com.telriro.korindo.ui.screens.schedule.ScheduleScreen
import com.telriro.korindo.ui.screens.schedule.ScheduleViewModel
import com.telriro.korindo.ui.screens.settings.SettingsScreen
import com.telriro.korindo.ui.screens.settings.SettingsViewModel
import com.telriro.korindo.ui.screens.settings.SupportDialog
import com.telriro.korindo.ui.screens.settings.UpdateResultDialog
import com.telriro.korindo.ui.screens.supporter.SupporterWallScreen
import kotlinx.coroutines.launch

/**
 * The app's single activity: theme, navigation drawer, top and bottom bars, and the NavHost.
 * The player registers a play/pause handler here for the picture-in-picture action.
 */
class MainActivity : ComponentActivity() {

    /**
     * Set through setPlayerActionHandler. While it is null, a play/pause broadcast does nothing.
     */
    private var playerActionHandler: (() -> Unit)? = null

    /**
     * Receives ACTION_PIP_PLAY_PAUSE and only forwards it to the current handler, so the receiver
     * needs no reference to the player itself.
     */
    private val pipActionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            playerActionHandler?.invoke()
        }
    }

    /**
     * Only the last handler set is kept. Passing null detaches it, and later broadcasts are
     * ignored until a new handler is set.
     */
    fun setPlayerActionHandler(handler: (() -> Unit)?) {
        playerActionHandler = handler
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before setContent, so the receiver already exists once the UI is up.
        // RECEIVER_NOT_EXPORTED limits it to broadcasts sent from this app. Each activity instance
        // registers once here and unregisters once in onDestroy.
        ContextCompat.registerReceiver(
            this, pipActionReceiver, IntentFilter(ACTION_PIP_PLAY_PAUSE), ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // Android 13+ shows the release and download notifications only once this is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
        // KorindoTheme wraps KorindoMain so that every screen, bar and dialog below reads the
        // chosen MaterialTheme.
        setContent { KorindoTheme { KorindoMain() } }
    }

    override fun onDestroy() {
        // Undoes the registration from onCreate before the activity is torn down.
        unregisterReceiver(pipActionReceiver)
        super.onDestroy()
    }

    companion object {
        /**
         * The receiver's filter in onCreate matches this exact action string, so a sender must use
         * the same constant.
         */
        const val ACTION_PIP_PLAY_PAUSE = "com.telriro.korindo.PIP_PLAY_PAUSE"
    }
}

/** Follows the appTheme ("light", "dark", "amoled", "system") and dynamicColor settings. */
@Composable
private fun KorindoTheme(content: @Composable () -> Unit) {
    // Both settings are collected as Compose state, so changing either one recomposes the theme at
    // once.
    val settings = KorindoApp.instance.settingsManager
    val appTheme by settings.appTheme.collectAsState()
    val dynamicColor by settings.dynamicColor.collectAsState()
    // Any value other than "light", "dark" or "amoled", including "system", follows the device
    // setting.
    val dark = when (appTheme) {
        "light" -> false
        "dark", "amoled" -> true
        else -> isSystemInDarkTheme()
    }
    val context = LocalContext.current
    // Dynamic colors need Android 12 (S). Below that, or with dynamicColor off, the static
    // Material light or dark scheme is used.
    var scheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
            if (dark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        dark -> darkColorScheme()
        else -> lightColorScheme()
    }
    // The amoled override runs after the scheme is chosen, so it also blackens a dynamic scheme.
    // For example, appTheme "amoled" with dynamicColor on Android 12 gives dynamicDarkColorScheme
    // with background and surface forced to black.
    if (appTheme == "amoled") scheme = scheme.copy(background = Color.Black, surface = Color.Black)
    MaterialTheme(colorScheme = scheme, content = content)
}

/**
 * Route, label and icon of each bottom-bar tab, in display order. A route found here counts as a
 * main tab, which turns on the bottom bar, the top bar and the drawer gesture.
 */
private val mainTabs = listOf(
    Triple(Screen.Ongoing.route, "Ongoing", Icons.Default.PlayCircle),
    Triple(Screen.Explore.route, "Explore", Icons.Default.Explore),
    Triple(Screen.Library.route, "Library", Icons.Default.VideoLibrary),
)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun KorindoMain() {
    val navController = rememberNavController()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Both ViewModels are created here rather than inside a NavHost destination, so they are
    // scoped to the activity. The drawer's update check and schedule reload therefore act on the
    // same instances the screens use.
    val settingsViewModel: SettingsViewModel = viewModel()
    val scheduleViewModel: ScheduleViewModel = viewModel()
    // Observed as state, so every navigation recomposes the drawer and bars with the new route.
    val backStackEntry by navController.currentBackStackEntryAsState()
    // Before the first back-stack entry exists, the route falls back to Ongoing, the start
    // destination, so the bars already show on the first frame.
    val currentRoute = backStackEntry?.destination?.route ?: Screen.Ongoing.route
    var showAbout by remember { mutableStateOf(false) }
    var showSupport by remember { mutableStateOf(false) }
    // Decides bar and gesture visibility for the whole Scaffold. Details, player, settings and
    // supporter routes are not in mainTabs.
    val isMainTab = mainTabs.any { it.first == currentRoute }

    // The drawer can be swiped open only on the main tabs and the schedule. Elsewhere it stays
    // closed unless it is opened in code.
    ModalNavigationDrawer(
        drawerState = drawerState,
        gesturesEnabled = isMainTab || currentRoute == Screen.Schedule.route,
        drawerContent = {
            KorindoDrawerSheet(
                currentRoute = currentRoute,
                onNavigate = { route -> navController.navigate(route) { launchSingleTop = true } },
                onCloseDrawer = { scope.launch { drawerState.close() } },
                onCheckScheduleUpdate = {
                    scheduleViewModel.reload()
                    Toast.makeText(context, "Memuat ulang jadwal...", Toast.LENGTH_SHORT).show()
                },
                onCheckOta = { settingsViewModel.checkForAppUpdates() },
                onShowAbout = { showAbout = true },
                onShowSupport = { showSupport = true },
            )
        },
    ) {
        // The top bar with the menu button shows on the same routes as the drawer gesture. The
        // bottom bar shows only on the three main tabs, so the schedule has a drawer but no tab
        // bar.
        Scaffold(
            topBar = {
                if (isMainTab || currentRoute == Screen.Schedule.route) {
                    TopAppBar(
                        title = { Text("Korindo") },
                        navigationIcon = {
                            IconButton(onClick = { scope.launch { drawerState.open() } }) {
                                Icon(Icons.Default.Menu, contentDescription = "Menu")
                            }
                        },
                    )
                }
            },
            bottomBar = {
                if (isMainTab) {
                    NavigationBar {
                        mainTabs.forEach { (route, label, icon) ->
                            NavigationBarItem(
                                selected = currentRoute == route,
                                onClick = {
                                    navController.navigate(route) {
                                        // Popping to Ongoing with saveState keeps the back stack
                                        // at Ongoing plus at most one other tab and saves the
                                        // state of the tab being left. restoreState brings that
                                        // state back when the tab is picked again. For example,
                                        // Ongoing → Explore → Library leaves the stack as Ongoing,
                                        // Library, and Back returns to Ongoing.
                                        popUpTo(Screen.Ongoing.route) { saveState = true }
                                        launchSingleTop = true
                                        restoreState = true
                                    }
                                },
                                icon = { Icon(icon, contentDescription = null) },
                                label = { Text(label) },
                            )
                        }
                    }
                }
            },
        ) { padding ->
            KorindoNavHost(navController, scheduleViewModel, Modifier.padding(padding)) { showSupport = true }
        }
    }

    // These dialogs are composed after the drawer, so they draw above it and the bars.
    // UpdateResultDialog is given settingsViewModel and is composed on every pass.
    UpdateResultDialog(settingsViewModel)
    if (showSupport) SupportDialog(onDismiss = { showSupport = false })
    // showAbout and showSupport are remembered local state, so they reset if KorindoMain leaves
    // composition. The version text comes from UpdateChecker.CURRENT_VERSION_TAG.
    if (showAbout) {
        AlertDialog(
            onDismissRequest = { showAbout = false },
            title = { Text("Korindo") },
            text = { Text("Versi ${UpdateChecker.CURRENT_VERSION_TAG}\nLisensi: CC BY-NC-SA 4.0") },
            confirmButton = { TextButton(onClick = { showAbout = false }) { Text("OK") } },
        )
    }
}

@Composable
private fun KorindoNavHost(
    navController: NavHostController,
    scheduleViewModel: ScheduleViewModel,
    modifier: Modifier,
    onShowSupport: () -> Unit,
) {
    // Opens details from a Drama. A null posterUrl becomes an empty string because every route
    // argument is a non-null string.
    val openDrama = { drama: Drama ->
        navController.navigate(
            Screen.Details.createRoute(drama.url, drama.id, drama.title, drama.posterUrl ?: "", drama.provider)
        )
    }
    // For callers that hold only a URL. The id is passed empty, so DetailsScreen receives an empty
    // dramaId from these routes.
    val openDramaByUrl = { url: String, title: String, poster: String, provider: String ->
        navController.navigate(Screen.Details.createRoute(url, "", title, poster, provider))
    }
    // Shared by the library and details screens, so both open the player with the same four
    // arguments.
    val playEpisode = { streamUrl: String, episodeTitle: String, episodeUrl: String, referer: String ->
        navController.navigate(Screen.Player.createRoute(streamUrl, episodeTitle, episodeUrl, referer))
    }
    // Declares every argument as an optional string defaulting to "", so a route missing a value
    // still opens instead of failing. The screens below then read each one with orEmpty.
    val stringArgs = { names: List<String> ->
        names.map { navArgument(it) { type = NavType.StringType; defaultValue = "" } }
    }
    NavHost(navController, startDestination = Screen.Ongoing.route, modifier = modifier) {
        composable(Screen.Ongoing.route) { OngoingScreen(onDramaClick = openDrama) }
        composable(Screen.Explore.route) { ExploreScreen(onDramaClick = openDrama) }
        composable(Screen.Library.route) { LibraryScreen(onDramaClick = openDramaByUrl, onPlayEpisode = playEpisode) }
        // The schedule screen passes no provider, so its entries always open with provider
        // "dramaid".
        composable(Screen.Schedule.route) {
            ScheduleScreen(scheduleViewModel) { url, title, poster -> openDramaByUrl(url, title, poster, "dramaid") }
        }
        composable(Screen.Settings.route) {
            // Settings navigates with whatever route string it is given, for example the supporter
            // wall registered just below.
            SettingsScreen(onBack = { navController.popBackStack() }, onNavigate = { navController.navigate(it) })
        }
        composable(Screen.SupporterWall.route) { SupporterWallScreen(onBack = { navController.popBackStack() }) }
        composable(
            Screen.Details.route,
            arguments = stringArgs(listOf("dramaUrl", "dramaId", "title", "posterUrl", "providerName")),
        ) { entry ->
            val args = entry.arguments
            // Blank values get fallbacks here: an empty title shows "Detail Drama", and an empty
            // provider becomes "dramaid", the same default the schedule passes.
            DetailsScreen(
                dramaUrl = args?.getString("dramaUrl").orEmpty(),
                dramaId = args?.getString("dramaId").orEmpty(),
                title = args?.getString("title").orEmpty().ifBlank { "Detail Drama" },
                posterUrl = args?.getString("posterUrl").orEmpty(),
                providerName = args?.getString("providerName").orEmpty().ifBlank { "dramaid" },
                onBackClick = { navController.popBackStack() },
                onPlayEpisode = playEpisode,
                onSupportClick = onShowSupport,
            )
        }
        composable(
            Screen.Player.route,
            arguments = stringArgs(listOf("streamUrl", "episodeTitle", "episodeUrl", "referer")),
        ) { entry ->
            val args = entry.arguments
            // All four player arguments pass through as given, and are empty when absent. Back
            // simply pops the player off the stack.
            PlayerScreen(
                streamUrl = args?.getString("streamUrl").orEmpty(),
                episodeTitle = args?.getString("episodeTitle").orEmpty(),
                episodeUrl = args?.getString("episodeUrl").orEmpty(),
                referer = args?.getString("referer").orEmpty(),
                onBack = { navController.popBackStack() },
            )
        }
    }
}
