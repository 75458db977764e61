package com.solvidor.tv.app

import androidx.navigation.NavHostController

import com.solvidor.tv.core.data.AppContainer
import com.solvidor.tv.core.notifications.PushNavigationTarget

import kotlinx.coroutines.flow.FlowCollector

internal class PushTargetCollector(
    private val container: AppContainer,
    private val navController: NavHostController,
) : FlowCollector<PushNavigationTarget> {
    /**
     * Each target is handled as one collected after start (fromPendingTarget false). The flow
     * waits until handling returns.
     */
    override suspend fun emit(value: PushNavigationTarget) {
        handlePushTarget(
            container,
            navController,
            value,
            false,
        )
    }
}
