/*
 * Builds the app's shell: one composable holds the navigation controller, drawer state and update
 * state, and hands them to the drawer, the bars and the NavHost that shows the screens. The update
 * flow runs through shared MutableState objects. A check writes pendingUpdate and showDialog, the
 * download status writes downloadId, readyToInstall and failureMessage, and AppUpdateDialogs reads
 * all of them to pick a single dialog. lifecycleEffect raises refreshTrigger on each resume, which
 * restarts the update observation and rereads the install right. Push targets wait until the back
 * stack has an entry; any pending target is handled first, then the stream, and handlePushTarget
 * turns each one into a navigation.
 */
package com.solvidor.tv.app

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.util.Log

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument

import com.solvidor.tv.feature.details.ContentDetailsScreen
import com.solvidor.tv.feature.home.HomeScreen
import com.solvidor.tv.feature.more.MoreScreen
import com.solvidor.tv.feature.requests.ContentRequestScreen
import com.solvidor.tv.feature.support.SupportScreen
import com.solvidor.tv.core.data.AppContainer
import com.solvidor.tv.core.model.MobileAppUpdateDto
import com.solvidor.tv.core.notifications.PushNavigationTarget
import com.solvidor.tv.core.preferences.LocalFavoritesStore
import com.solvidor.tv.core.ui.AppStrings
import com.solvidor.tv.core.ui.rememberAppStrings
import com.solvidor.tv.core.ui.runComposable
import com.solvidor.tv.core.update.AppUpdateDownloadStatus
import com.solvidor.tv.feature.browse.BrowseScreen
import com.solvidor.tv.feature.movies.MoviesTabsScreen
import com.solvidor.tv.feature.series.SeriesTabsScreen
import com.solvidor.tv.feature.favorites.FavoritesScreen
import com.solvidor.tv.feature.followups.FollowUpsScreen
import com.solvidor.tv.feature.search.SearchScreen
import com.solvidor.tv.feature.ai.AiAssistantScreen
import com.solvidor.tv.feature.livesports.LiveSportsEventDetailsScreen
import com.solvidor.tv.feature.livesports.LiveSportsScreen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

private const val LOG_TAG = "SolviDorTvApp"

/**
 * The whole app below the theme: drawer, bars and navigation, the in-app update dialogs, push
 * targets and the notification permission request.
 */
@Composable
fun SolviDorTvApp(container: AppContainer) {
    val strings = rememberAppStrings()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    val controller = rememberNavController()
    val backStack = controller.currentBackStackEntryAsState()
    val destination = backStack.value?.destination
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val currentTab = rememberSaveable { mutableStateOf<String?>(null) }
    val configuration = LocalConfiguration.current
    // Widths under 600 dp count as compact; drawerContent then caps the drawer sheet at 300 dp
    // instead of 360 dp.
    val isCompact = configuration.screenWidthDp < 600
    // Either check is enough. The UI mode says television, or the device reports the leanback
    // feature; a TV gets no bottom bar.
    val isTv = (configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION ||
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
    // Before the graph is set, destination is null and so is route. That gives an empty title, no
    // back button and an enabled drawer.
    val route = AppRoute.of(destination?.route)
    val title = route?.title?.invoke(strings)
    // Home has no way back; the drawer opens from every screen that is one of its items.
    val showBack = route != null && route != AppRoute.HOME
    // Unknown routes keep the drawer. DETAILS and LIVE_SPORTS_EVENT have no icon, so they lose the
    // menu button and the swipe gesture.
    val showDrawer = route == null || route.icon != null

    // Update state shared by the effects and dialogs below. Each is a remembered MutableState
    // passed by reference, so a write from a callback, receiver or coroutine recomposes whatever
    // reads it.
    val downloadId = remember { mutableStateOf<Long?>(null) }
    val showDialog = remember { mutableStateOf(false) }
    val pendingUpdate = remember { mutableStateOf<MobileAppUpdateDto?>(null) }
    val readyToInstall = remember { mutableStateOf<ReadyToInstallState?>(null) }
    val failureMessage = remember { mutableStateOf<String?>(null) }
    // Raised on every resume, so the update check runs again when the user comes back, e.g. from
    // the install permission settings.
    val refreshTrigger = remember { mutableStateOf(0) }

    // Keyed on the counter. Each increment cancels the running block and starts
    // observeAppUpdateState again with the same state objects.
    LaunchedEffect(refreshTrigger.value) {
        observeAppUpdateState(container, strings, downloadId, showDialog, pendingUpdate, readyToInstall, failureMessage)
    }
    // Keyed on the lifecycle owner, so a new owner disposes the old effect before a new one is
    // created.
    DisposableEffect(
        lifecycleOwner,
        effect = AppLifecycleEffect(
            lifecycleOwner,
            downloadId,
            container,
            scope,
            strings,
            showDialog,
            pendingUpdate,
            readyToInstall,
            failureMessage,
            refreshTrigger,
        ),
    )
    // Keyed on the context, so the download receiver is re-created only when the context changes
    // or the composition leaves.
    DisposableEffect(
        context,
        effect = DownloadReceiverEffect(
            context,
            downloadId,
            container,
            showDialog,
            strings,
            pendingUpdate,
            readyToInstall,
            failureMessage,
            refreshTrigger,
        ),
    )

    // A target that opened the app arrived before anything collected the flow, so it is read first,
    // once the NavHost (laid out inside the scaffold) has set the graph.
    LaunchedEffect(controller) {
        // first() suspends until the back stack holds an entry, which happens only once the
        // NavHost has set the graph and pushed the start destination.
        controller.currentBackStackEntryFlow.first()
        // handlePushTarget marks this target handled, so the pending target is not left behind
        // after it has been opened.
        container.pushNavigationCoordinator.peekPendingTarget()?.let { target ->
            handlePushTarget(container, controller, target, true)
        }
        // collect does not return while the effect is active. The collector lives until the
        // controller changes or the composition leaves.
        container.pushNavigationCoordinator.targets.collect(PushTargetCollector(container, controller))
    }

    // The callback ignores the granted flag. It is launched on container.appScope rather than the
    // scope from rememberCoroutineScope, which is cancelled when the composition leaves.
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) {
        // Granted or not, the backend learns the new permission state.
        container.appScope.launch {
            // runCatching keeps a failing sync from escaping the launched coroutine; the failure
            // is only logged.
            runCatching { syncInstallationOnPermission(container) }
                .onFailure { Log.w(LOG_TAG, "Notification permission sync failed", it) }
        }
    }
    // Keyed on Unit, so the check runs once each time this composable enters the composition.
    // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so earlier versions
    // skip the request.
    LaunchedEffect(Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // Makes container.favoritesStore the value of LocalFavoritesStore for everything composed
    // inside this block.
    CompositionLocalProvider(LocalFavoritesStore provides container.favoritesStore) {
        AppDrawerContent(
            drawerState,
            strings,
            destination,
            controller,
            scope,
            isCompact,
            AppRoute.drawerItems,
            title,
            showBack,
            showDrawer,
            isTv,
            currentTab,
            container,
            backStack,
            context,
        )(currentComposer, 0)
    }

    AppUpdateDialogs(container, strings, downloadId, showDialog, pendingUpdate, readyToInstall, failureMessage, refreshTrigger)
}

/**
 * The drawer with its items, and inside it the top bar, the bottom bar and the screens.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal fun drawerContent(
    drawerState: DrawerState,
    strings: AppStrings,
    destination: NavDestination?,
    controller: NavHostController,
    drawerScope: CoroutineScope,
    isCompact: Boolean,
    items: List<AppRoute>,
    title: String?,
    showBack: Boolean,
    showDrawer: Boolean,
    isTv: Boolean,
    currentTab: MutableState<String?>,
    container: AppContainer,
    backStack: State<NavBackStackEntry?>,
    context: Context,
    composer: Composer,
    changed: Int,
) = runComposable(composer, changed) {
    val appName = context.applicationInfo.loadLabel(context.packageManager).toString().ifBlank { strings.appNameFallback }
    // getPackageInfo can throw NameNotFoundException, and versionName may be null. Either way the
    // about line ends with an empty version after the label.
    val versionName = runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }
        .getOrNull()
        .orEmpty()
    // Four fixed bottom-bar tabs, each borrowing its entry's drawer icon. None of them has a query
    // argument, so route and path are the same string.
    val bottomDestinations = listOf(
        AppRoute.HOME to strings.home,
        AppRoute.BROWSE to strings.browse,
        AppRoute.SEARCH to strings.search,
        AppRoute.MORE to strings.more,
    ).map { (item, label) ->
        BottomDestination(item.route, label) { item.icon?.let { Icon(it, contentDescription = null) } }
    }
    // gesturesEnabled follows showDrawer, so on details and event screens the drawer neither
    // swipes open nor shows its menu button.
    ModalNavigationDrawer(
        drawerState = drawerState,
        gesturesEnabled = showDrawer,
        drawerContent = {
            ModalDrawerSheet(modifier = Modifier.widthIn(max = if (isCompact) 300.dp else 360.dp)) {
                Column(modifier = Modifier.verticalScroll(rememberScrollState()).padding(12.dp)) {
                    Text(appName, style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(12.dp))
                    // The two sections come in turn: first the entries with isService false under
                    // the navigation label, then the rest under services. Order within each
                    // section follows items.
                    listOf(strings.navigation to false, strings.services to true).forEach { (label, isService) ->
                        Text(label, style = MaterialTheme.typography.labelLarge, modifier = Modifier.padding(12.dp))
                        // A click closes the drawer in a coroutine and navigates at once to
                        // item.path. LIVE_SPORTS therefore opens as live-sports with no tab, and
                        // the last chosen tab stays. selected compares patterns, which also
                        // matches the live sports destination.
                        items.filter { it.isService == isService }.forEach { item ->
                            NavigationDrawerItem(
                                label = { Text(item.title(strings)) },
                                icon = { item.icon?.let { Icon(it, contentDescription = null) } },
                                selected = destination?.route == item.route,
                                onClick = {
                                    drawerScope.launch { drawerState.close() }
                                    navigateToTopLevel(controller, item.path)
                                },
                            )
                        }
                    }
                    // The about section closes the sheet. With a versionName of 2.3, the line
                    // reads the app name, a dot, the version label and 2.3.
                    Text(strings.aboutTitle, style = MaterialTheme.typography.labelLarge, modifier = Modifier.padding(12.dp))
                    Text(
                        "$appName · ${strings.versionLabel} $versionName",
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.padding(horizontal = 12.dp),
                    )
                }
            }
        },
    ) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(title.orEmpty()) },
                    navigationIcon = {
                        if (showBack) {
                            // Shown on every known route except HOME.
                            IconButton(onClick = NavigateBackOrHomeAction(controller)) {
                                Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null)
                            }
                        }
                    },
                    actions = {
                        if (showDrawer) {
                            // Launches drawerState.open() in drawerScope; opening animates, so it
                            // cannot run inside the click itself.
                            IconButton(onClick = OpenDrawerAction(drawerScope, drawerState)) {
                                Icon(Icons.Outlined.Menu, contentDescription = strings.navigation)
                            }
                        }
                    },
                )
            },
            bottomBar = {
                // A TV remote moves through the drawer; the bar is for touch screens.
                if (!isTv) {
                    // A click replaces the whole stack with the tab. Selection compares the tab's
                    // route with the destination's pattern.
                    NavigationBar {
                        bottomDestinations.forEach { item ->
                            NavigationBarItem(
                                selected = destination?.route == item.route,
                                onClick = { navigateToTopLevel(controller, item.route) },
                                icon = item.icon,
                                label = { Text(item.title) },
                            )
                        }
                    }
                }
            },
        ) { padding ->
            // What the screens take from the shell.
            val selectedContentRatings by container.contentPreferencesStore.selectedContentRatings.collectAsStateWithLifecycle()
            // Screens get a plain setter for the ratings. The ratings read above come back as
            // lifecycle-aware state, so a change recomposes the screens that take them.
            val setSelectedContentRatings: (Set<String>) -> Unit = SetSelectedContentRatingsFunction(container.contentPreferencesStore)
            // Pushes a details entry on top, so back returns to the screen that opened it.
            // AppRoute.details encodes the slug first.
            val openDetails: (String) -> Unit = { slug -> controller.navigate(AppRoute.details(slug)) }
            // startDestination is HOME's pattern. Setting the graph here is what the push
            // LaunchedEffect waits for through currentBackStackEntryFlow.
            NavHost(
                navController = controller,
                startDestination = AppRoute.HOME.route,
                modifier = Modifier.padding(padding),
            ) {
                composable(AppRoute.HOME.route) {
                    // The live link passes a null tab, so it opens live-sports bare and the last
                    // chosen tab stays.
                    HomeScreen(container.catalogRepository, container.liveSportsRepository, openDetails, onOpenLive = { controller.navigate(AppRoute.liveSports(null)) })
                }
                composable(AppRoute.BROWSE.route) { BrowseScreen(repository = container.catalogRepository, onOpenDetails = openDetails) }
                composable(AppRoute.MOVIES.route) { MoviesTabsScreen(repository = container.catalogRepository, onOpenDetails = openDetails) }
                composable(AppRoute.SERIES.route) { SeriesTabsScreen(repository = container.catalogRepository, onOpenDetails = openDetails) }
                composable(AppRoute.SEARCH.route) { SearchScreen(container.catalogRepository, openDetails, selectedContentRatings) }
                composable(AppRoute.FAVORITES.route) { FavoritesScreen(container.favoritesStore, openDetails) }
                composable(AppRoute.FOLLOW_UPS.route) { FollowUpsScreen(container.catalogRepository, NavigateBackOrHomeAction(controller), openDetails) }
                composable(AppRoute.AI.route) { AiAssistantScreen(container.catalogRepository, openDetails, NavigateBackOrHomeAction(controller)) }
                composable(
                    AppRoute.LIVE_SPORTS.route,
                    arguments = listOf(navArgument(ROUTE_ARG_TAB) { type = NavType.StringType; nullable = true }),
                ) { entry ->
                    // The tab a link asked for; without one the last chosen tab stays.
                    entry.arguments?.getString(ROUTE_ARG_TAB)?.let { currentTab.value = it }
                    // currentTab comes from rememberSaveable in SolviDorTvApp and is shared with
                    // the screen. The chosen tab therefore outlives leaving this screen and a
                    // configuration change, and a tab argument from a link or push target
                    // overwrites it on composition.
                    LiveSportsScreen(container.liveSportsRepository, currentTab)
                }
                // The event id is declared IntType and not nullable, so it always reaches the
                // screen as an Int. liveSportsEvent() builds the matching path, such as
                // live-sports/event/42.
                composable(
                    AppRoute.LIVE_SPORTS_EVENT.route,
                    arguments = listOf(navArgument(ROUTE_ARG_EVENT_ID) { type = NavType.IntType }),
                ) { entry -> LiveSportsEventDetailsScreen(checkNotNull(entry.arguments).getInt(ROUTE_ARG_EVENT_ID), container.liveSportsRepository) }
                // Each callback pushes onto the stack rather than resetting it. The shortcut list
                // pairs the titles of AI, MOVIES, SERIES and LIVE_SPORTS with navigation to their
                // paths, so LIVE_SPORTS opens without a tab.
                composable(AppRoute.MORE.route) {
                    MoreScreen(container.catalogRepository, container.notificationsRepository, NavigateBackOrHomeAction(controller), { controller.navigate(AppRoute.SEARCH.path) }, { controller.navigate(AppRoute.FAVORITES.path) }, { controller.navigate(AppRoute.FOLLOW_UPS.path) }, listOf(AppRoute.AI, AppRoute.MOVIES, AppRoute.SERIES, AppRoute.LIVE_SPORTS).map { screen -> screen.title(strings) to { controller.navigate(screen.path) } }, { controller.navigate(AppRoute.SUPPORT.path) }, { controller.navigate(AppRoute.CONTENT_REQUESTS.path) }, selectedContentRatings, setSelectedContentRatings)
                }
                composable(AppRoute.SUPPORT.route) { SupportScreen(container.supportRepository) }
                composable(AppRoute.CONTENT_REQUESTS.route) { ContentRequestScreen(container.contentRequestsRepository, openDetails, NavigateBackOrHomeAction(controller)) }
                // A missing slug argument becomes an empty string rather than an exception; the
                // screen receives it as is.
                composable(
                    AppRoute.DETAILS.route,
                    arguments = listOf(navArgument(ROUTE_ARG_SLUG) { type = NavType.StringType }),
                ) { entry ->
                    ContentDetailsScreen(
                        slug = entry.arguments?.getString(ROUTE_ARG_SLUG).orEmpty(),
                        repository = container.catalogRepository,
                        favoritesStore = container.favoritesStore,
                        notificationsRepository = container.notificationsRepository,
                        onOpenDetails = openDetails,
                        onBack = NavigateBackOrHomeAction(controller),
                    )
                }
            }
            // The stack holds one screen that is not home: back leaves it for home instead of the app.
            BackHandler(
                enabled = backStack.value != null && controller.previousBackStackEntry == null && showBack,
                onBack = NavigateBackOrHomeAction(controller),
            )
        }
    }
}

/**
 * Opens a drawer or bottom bar destination as the only screen on the stack.
 */
internal fun navigateToTopLevel(navController: NavHostController, route: String) {
    // The stack is reset, so back from a non-home screen reaches the shell's BackHandler and home
    // rather than the previous screen. For example, Home tapped from details over browse leaves
    // home alone on the stack.
    navController.navigate(route) {
        // popUpTo the graph id with inclusive removes every entry, the start destination included,
        // before the new one is pushed.
        popUpTo(navController.graph.id) { inclusive = true }
        // Keeps a second copy of the same destination off the top when it is already shown.
        launchSingleTop = true
    }
}

/**
 * Pops when an entry lies below. Otherwise the screen is alone on the stack, for example after
 * navigateToTopLevel or a push, and it is replaced by home as the only entry.
 */
internal fun navigateBackOrHome(navController: NavHostController) {
    if (navController.previousBackStackEntry != null) {
        navController.popBackStack()
    } else {
        navigateToTopLevel(navController, AppRoute.HOME.path)
    }
}

internal fun openDrawer(drawerScope: CoroutineScope, drawerState: DrawerState) {
    // drawerState.open() suspends until the drawer has opened, so it runs in drawerScope.
    drawerScope.launch { drawerState.open() }
}

/**
 * Opens the screen that a push target or deep link names, marks the target handled and reports
 * the notification event as opened. [fromPendingTarget] tells a target read at start from one
 * collected later.
 */
internal fun handlePushTarget(
    container: AppContainer,
    navController: NavHostController,
    target: PushNavigationTarget,
    fromPendingTarget: Boolean,
) {
    Log.d(LOG_TAG, "Push target ${target.destination} from ${target.source}, pending=$fromPendingTarget")
    // HOME resets the stack; CONTENT, LIVE_SPORTS and SUPPORT push on top of the current screen. A
    // CONTENT target without a slug navigates nowhere but is still marked handled.
    when (target.destination) {
        PushNavigationTarget.Destination.HOME -> navigateToTopLevel(navController, AppRoute.HOME.path)
        PushNavigationTarget.Destination.CONTENT -> target.contentSlug?.let { navController.navigate(AppRoute.details(it)) }
        // An event id takes precedence over a tab. With id 42 the path is live-sports/event/42;
        // without one it is live-sports, plus the target's tab if it has one.
        PushNavigationTarget.Destination.LIVE_SPORTS -> navController.navigate(
            target.liveSportsEventId?.let(AppRoute::liveSportsEvent) ?: AppRoute.liveSports(target.tab),
        )
        PushNavigationTarget.Destination.SUPPORT -> navController.navigate(AppRoute.SUPPORT.path)
    }
    // Runs after every branch, whether or not a navigation happened, and for the pending target as
    // well as for collected ones.
    container.pushNavigationCoordinator.markHandled(target)
    // Only targets carrying an event id are reported. The report runs on appScope, and a failure
    // is logged, not thrown.
    val eventId = target.eventId ?: return
    container.appScope.launch {
        runCatching { container.notificationsRepository.recordNotificationOpened(eventId) }
            .onFailure { Log.w(LOG_TAG, "Recording the opened notification failed", it) }
    }
}

/**
 * Asks the backend for an update and shows it unless it was put off; then reflects the download
 * that may already be under way. A failed check leaves the states as they are.
 */
internal suspend fun refreshAppUpdateState(
    container: AppContainer,
    strings: AppStrings,
    downloadId: MutableState<Long?>,
    showDialog: MutableState<Boolean>,
    pendingUpdate: MutableState<MobileAppUpdateDto?>,
    readyToInstall: MutableState<ReadyToInstallState?>,
    failureMessage: MutableState<String?>,
) {
    val repository = container.appUpdateRepository
    // A null result means no update. shouldPrompt then decides whether this update is shown, so a
    // version put off earlier can stay hidden. A failed check writes no state at all.
    runCatching { repository.getAvailableUpdate() }
        .onSuccess { update ->
            if (update != null && repository.shouldPrompt(update)) {
                pendingUpdate.value = update
                showDialog.value = true
            }
        }
        .onFailure { Log.w(LOG_TAG, "App update check failed", it) }
    // Runs whether or not the check succeeded, so a finished or failed download is still reflected
    // while offline.
    handleAppUpdateDownloadStatus(container, strings, downloadId, showDialog, pendingUpdate, readyToInstall, failureMessage)
}

/**
 * Maps the pending download to the dialogs: running keeps its id, a finished one opens the
 * installer once per version and offers it again, a failed one shows its reason.
 */
internal fun handleAppUpdateDownloadStatus(
    container: AppContainer,
    strings: AppStrings,
    downloadId: MutableState<Long?>,
    showDialog: MutableState<Boolean>,
    pendingUpdate: MutableState<MobileAppUpdateDto?>,
    readyToInstall: MutableState<ReadyToInstallState?>,
    failureMessage: MutableState<String?>,
) {
    val repository = container.appUpdateRepository
    when (val status = repository.inspectPendingDownload()) {
        // None clears the id, so the download-started notice no longer applies.
        AppUpdateDownloadStatus.None -> downloadId.value = null
        // Running takes the stored id back from the repository. A download still under way, for
        // example after the app was restarted, then shows the started notice instead of the offer.
        AppUpdateDownloadStatus.Running -> downloadId.value = repository.getPendingDownloadId()
        is AppUpdateDownloadStatus.Successful -> {
            // Success closes the offer and keeps the file for the ready dialog. The installer
            // opens by itself only when the version is known and shouldPromptInstaller allows it,
            // and the version is marked before opening. If opening fails, the failure dialog takes
            // precedence over the ready one.
            downloadId.value = null
            showDialog.value = false
            readyToInstall.value = ReadyToInstallState(status.uri, status.versionCode)
            val versionCode = status.versionCode
            if (versionCode != null && repository.shouldPromptInstaller(versionCode)) {
                repository.markInstallerPrompted(versionCode)
                if (!repository.openDownloadedUpdate(status.uri)) {
                    failureMessage.value = strings.updateDownloadFailedMessage
                }
            }
        }
        is AppUpdateDownloadStatus.Failed -> {
            // Failure clears the id and the offer. The status's reason becomes the failure
            // dialog's text.
            downloadId.value = null
            showDialog.value = false
            failureMessage.value = status.reason
        }
    }
}

/**
 * Without the right to install packages, opens its settings page; otherwise starts the download.
 * An update without a version or APK URL fails here.
 */
internal fun startAppUpdate(
    container: AppContainer,
    downloadId: MutableState<Long?>,
    update: MobileAppUpdateDto,
    showDialog: MutableState<Boolean>,
    pendingUpdate: MutableState<MobileAppUpdateDto?>,
    readyToInstall: MutableState<ReadyToInstallState?>,
    strings: AppStrings,
    failureMessage: MutableState<String?>,
) {
    val repository = container.appUpdateRepository
    // Without the right, nothing is enqueued. The resume on return from the settings raises
    // refreshTrigger, and AppUpdateDialogs rereads the right.
    if (!repository.canInstallPackageUpdates()) {
        repository.openInstallPermissionSettings()
        return
    }
    try {
        // readyToInstall is cleared only after enqueueUpdate has returned an id, so an older ready
        // download stays offered if enqueueing throws.
        downloadId.value = repository.enqueueUpdate(update)
        readyToInstall.value = null
    } catch (error: IllegalStateException) {
        showDialog.value = false
        failureMessage.value = error.message ?: strings.updateDownloadFailedMessage
    } catch (error: IllegalArgumentException) {
        showDialog.value = false
        failureMessage.value = error.message ?: strings.updateDownloadFailedMessage
    }
}

internal fun lifecycleEffect(
    owner: LifecycleOwner,
    downloadId: MutableState<Long?>,
    container: AppContainer,
    scope: CoroutineScope,
    strings: AppStrings,
    showDialog: MutableState<Boolean>,
    pendingUpdate: MutableState<MobileAppUpdateDto?>,
    readyToInstall: MutableState<ReadyToInstallState?>,
    failureMessage: MutableState<String?>,
    refreshTrigger: MutableState<Int>,
    effectScope: DisposableEffectScope,
): DisposableEffectResult {
    // The counter only ever grows. Its exact value means nothing; only its change restarts the
    // effects keyed on it.
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) {
            refreshTrigger.value += 1
        }
    }
    // addObserver brings a new observer up to the current state. An owner that is already resumed
    // therefore delivers ON_RESUME at once, and the counter rises on registration too.
    owner.lifecycle.addObserver(observer)
    return LifecycleObserverDisposable(owner.lifecycle, observer)
}

/**
 * Listens for finished downloads while the app is shown. The completion broadcast comes from the
 * system's download provider, so the receiver is exported.
 */
internal fun downloadReceiverEffect(
    context: Context,
    downloadId: MutableState<Long?>,
    container: AppContainer,
    showDialog: MutableState<Boolean>,
    strings: AppStrings,
    pendingUpdate: MutableState<MobileAppUpdateDto?>,
    readyToInstall: MutableState<ReadyToInstallState?>,
    failureMessage: MutableState<String?>,
    refreshTrigger: MutableState<Int>,
    effectScope: DisposableEffectScope,
): DisposableEffectResult {
    // The receiver gets the same state objects, so a completion broadcast writes straight into
    // what the dialogs read.
    val receiver = AppUpdateDownloadReceiver(
        container,
        downloadId,
        strings,
        showDialog,
        pendingUpdate,
        readyToInstall,
        failureMessage,
    )
    // Only ACTION_DOWNLOAD_COMPLETE passes the filter. ReceiverDisposable is handed the context
    // and the receiver together.
    ContextCompat.registerReceiver(
        context,
        receiver,
        IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
        ContextCompat.RECEIVER_EXPORTED,
    )
    return ReceiverDisposable(effectScope, context, receiver)
}

/**
 * One dialog at a time: a failure first, then the ready download, then the offered update (or,
 * once its download started, the notice of it).
 */
@Composable
private fun AppUpdateDialogs(
    container: AppContainer,
    strings: AppStrings,
    downloadId: MutableState<Long?>,
    showDialog: MutableState<Boolean>,
    pendingUpdate: MutableState<MobileAppUpdateDto?>,
    readyToInstall: MutableState<ReadyToInstallState?>,
    failureMessage: MutableState<String?>,
    refreshTrigger: MutableState<Int>,
) {
    val repository = container.appUpdateRepository
    // Read again on every resume: the user may have just allowed installs in the settings.
    val canInstallUpdates = remember(refreshTrigger.value) { repository.canInstallPackageUpdates() }
    val failure = failureMessage.value
    val ready = readyToInstall.value
    val update = pendingUpdate.value
    // rememberSaveable keeps this across a trip to the settings and a configuration change. On
    // return, the permission dialog or, once installs are allowed, the offer shows again.
    val installPermissionAsked = rememberSaveable { mutableStateOf(false) }
    // Without a pending update, startUpdate is an empty lambda. Only branches reached with a
    // non-null update call it.
    val startUpdate = update?.let {
        AppUpdateStartAction(container, downloadId, it, showDialog, pendingUpdate, readyToInstall, strings, failureMessage)
    } ?: {}
    when {
        // The order of branches is the precedence. With a failure and a ready download both set,
        // only the failure shows; dismissing it reveals the ready dialog.
        failure != null -> AlertDialog(
            onDismissRequest = { failureMessage.value = null },
            confirmButton = { TextButton(onClick = { failureMessage.value = null }) { Text(strings.updateDismiss) } },
            title = { Text(strings.updateDownloadFailedTitle) },
            text = { Text(failure) },
        )
        // Install now leaves the dialog open; only dismissing clears readyToInstall. An installer
        // that cannot be opened sets a failure, which then covers this dialog.
        ready != null -> AlertDialog(
            onDismissRequest = { readyToInstall.value = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        if (!repository.openDownloadedUpdate(ready.uri)) {
                            failureMessage.value = strings.updateDownloadFailedMessage
                        }
                    },
                ) { Text(strings.updateInstallNow) }
            },
            dismissButton = { TextButton(onClick = { readyToInstall.value = null }) { Text(strings.updateDismiss) } },
            title = { Text(strings.updateReadyTitle) },
            text = { Text(strings.updateReadyMessage) },
        )
        // Past this branch, showDialog is true and update is not null, so the remaining branches
        // can read update.forceUpdate directly.
        !showDialog.value || update == null -> Unit
        // A known download id turns the offer into a notice. Closing the notice hides the offer
        // until a check shows it again.
        downloadId.value != null -> AlertDialog(
            onDismissRequest = { showDialog.value = false },
            confirmButton = { TextButton(onClick = { showDialog.value = false }) { Text(strings.updateDismiss) } },
            title = { Text(strings.updateDownloadStartedTitle) },
            text = { Text(strings.updateDownloadStartedMessage) },
        )
        // "Update now" without the right to install: the settings open from here, and back in the
        // app (a resume reads the right again) the update is offered once more.
        installPermissionAsked.value && !canInstallUpdates -> AlertDialog(
            onDismissRequest = { installPermissionAsked.value = false },
            confirmButton = { TextButton(onClick = startUpdate) { Text(strings.updateOpenSettings) } },
            dismissButton = {
                TextButton(onClick = { installPermissionAsked.value = false }) { Text(strings.updateDismiss) }
            },
            title = { Text(strings.updateInstallPermissionTitle) },
            text = { Text(strings.updateInstallPermissionMessage) },
        )
        else -> AlertDialog(
            // A forced update cannot be put off.
            onDismissRequest = { if (!update.forceUpdate) showDialog.value = false },
            confirmButton = {
                TextButton(
                    onClick = { if (canInstallUpdates) startUpdate() else installPermissionAsked.value = true },
                ) { Text(strings.updateNow) }
            },
            dismissButton = if (update.forceUpdate) {
                // A forced update has no Later button, and dismissing outside the dialog does
                // nothing, so the offer stays until the update starts.
                null
            } else {
                {
                    // Later passes the version to dismissVersion when the update carries one, then
                    // closes the offer. An update without a version only closes.
                    TextButton(
                        onClick = {
                            update.latestVersionCode?.let(repository::dismissVersion)
                            showDialog.value = false
                        },
                    ) { Text(strings.updateLater) }
                }
            },
            title = { Text(strings.updateAvailableTitle) },
            text = {
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    Text(strings.updateAvailableMessage)
                    // Missing or blank notes drop both the heading and the text.
                    update.releaseNotes?.takeIf { it.isNotBlank() }?.let { notes ->
                        Text(
                            strings.updateReleaseNotes,
                            style = MaterialTheme.typography.titleSmall,
                            modifier = Modifier.padding(top = 12.dp),
                        )
                        Text(notes)
                    }
                }
            },
        )
    }
}
