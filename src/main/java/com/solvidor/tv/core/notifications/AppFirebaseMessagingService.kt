/*
 * Receives Firebase messaging callbacks and passes them to the application container. New tokens
 * are refreshed on the app scope, and messages that parse into a foreground notification are
 * shown.
 */
package com.solvidor.tv.core.notifications

import com.solvidor.tv.SolviDorTvApplication
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.launch

class AppFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Returns quietly when the application is not SolviDorTvApplication.
        val container = (application as? SolviDorTvApplication)?.container ?: return
        container.appScope.launch {
            // runCatching swallows refresh failures, so they do not reach the app scope.
            runCatching { container.notificationsRepository.refreshCurrentToken(token) }
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        // Messages the parser rejects with null are dropped before the container is looked up.
        val parsed = NotificationIntentParser.parseForegroundNotification(
            title = message.notification?.title,
            body = message.notification?.body,
            data = message.data,
        ) ?: return
        val container = (application as? SolviDorTvApplication)?.container ?: return
        container.appNotificationManager.showForegroundNotification(parsed)
    }
}
