/*
 * Parses incoming intents into navigation targets and broadcasts each one through targets. It also
 * keeps the latest as pendingTarget, so it can be read later via peekPendingTarget until
 * markHandled clears it.
 */
package com.solvidor.tv.core.notifications

import android.content.Intent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class PushNavigationCoordinator {
    private val _targets = MutableSharedFlow<PushNavigationTarget>(
        replay = 0,
        extraBufferCapacity = 1
    )

    val targets: SharedFlow<PushNavigationTarget> = _targets.asSharedFlow()

    private var pendingTarget: PushNavigationTarget? = null

    fun handleIntent(intent: Intent?) {
        val target = NotificationIntentParser.parseIntent(intent) ?: return
        pendingTarget = target
        // With no replay, collectors absent at emission miss it; pendingTarget covers that.
        _targets.tryEmit(target)
    }

    fun peekPendingTarget(): PushNavigationTarget? = pendingTarget

    fun markHandled(target: PushNavigationTarget) {
        if (pendingTarget == target) {
            pendingTarget = null
        }
    }
}
