/*
 * Display text plus navigation target for a notification shown in the foreground.
 */
package com.solvidor.tv.core.notifications

data class ParsedForegroundNotification(
    val title: String,
    val body: String,
    val target: PushNavigationTarget
)
