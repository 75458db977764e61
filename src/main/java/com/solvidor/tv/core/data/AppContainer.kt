/*
 * Builds and holds the app's shared stores, repositories and coroutine scope from one Context.
 * Properties and the init block run top to bottom, so the API factory's cache and client identity
 * are set up before any repository below is built. Several consumers share the single
 * installationIdStore, and the catalog and live sports repositories read its id through lambdas at
 * call time.
 */
package com.solvidor.tv.core.data

import android.content.Context
import com.solvidor.tv.core.network.MobileApiFactory
import com.solvidor.tv.core.notifications.AppNotificationManager
import com.solvidor.tv.core.notifications.InstallationIdStore
import com.solvidor.tv.core.notifications.NotificationInboxStore
import com.solvidor.tv.core.notifications.NotificationsRepository
import com.solvidor.tv.core.notifications.PushNavigationCoordinator
import com.solvidor.tv.core.preferences.ContentPreferencesStore
import com.solvidor.tv.core.preferences.FavoritesStore
import com.solvidor.tv.core.support.ContentRequestsRepository
import com.solvidor.tv.core.support.SupportRepository
import com.solvidor.tv.core.update.AppUpdateRepository
import com.solvidor.tv.feature.livesports.LiveSportsCacheStore
import com.solvidor.tv.feature.livesports.LiveSportsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class AppContainer(context: Context) {
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling its siblings, and the work
     * runs on the IO dispatcher.
     */
    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val installationIdStore = InstallationIdStore(context)
    /**
     * This block must stay below installationIdStore, because the identity lambda captures it and
     * initializers run in declaration order.
     */
    init {
        MobileApiFactory.configureCache(context)
        MobileApiFactory.configureClientIdentity { installationIdStore.installationId }
    }
    val contentPreferencesStore = ContentPreferencesStore(context)
    val favoritesStore = FavoritesStore(context)
    val notificationInboxStore = NotificationInboxStore(context)
    val pushNavigationCoordinator = PushNavigationCoordinator()
    val appNotificationManager = AppNotificationManager(context).apply { ensureChannel() }
    val appUpdateRepository = AppUpdateRepository(context)
    val notificationsRepository = NotificationsRepository(context, installationIdStore, notificationInboxStore)
    val supportRepository = SupportRepository(installationIdStore)
    val contentRequestsRepository = ContentRequestsRepository(installationIdStore)
    /**
     * The ratings provider reads the current preference value on each call, so a changed selection
     * takes effect without rebuilding the repository.
     */
    val catalogRepository = CatalogRepository(
        cacheStore = CatalogCacheStore(context),
        installationIdProvider = { installationIdStore.installationId },
        preferredContentRatingsProvider = { contentPreferencesStore.selectedContentRatings.value },
    )
    val liveSportsRepository = LiveSportsRepository(
        cacheStore = LiveSportsCacheStore(context),
        installationIdProvider = { installationIdStore.installationId },
    )
}
