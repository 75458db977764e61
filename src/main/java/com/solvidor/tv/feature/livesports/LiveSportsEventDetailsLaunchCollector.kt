/*
 * Collects launch requests and hands each one's handoff and endpoint resolver to
 * ExternalPlayerLauncher.launchLiveSports, then routes any result other than Launched into screen
 * state.
 */
package com.solvidor.tv.feature.livesports

import android.content.Context

import androidx.compose.runtime.MutableState

import com.solvidor.tv.core.player.ExternalPlayerLaunchResult
import com.solvidor.tv.core.player.ExternalPlayerLauncher
import com.solvidor.tv.core.player.ExternalPlayerRequirement

import kotlinx.coroutines.flow.FlowCollector

internal class LiveSportsEventDetailsLaunchCollector(
    private val context: Context,
    private val viewModel: LiveSportsEventDetailsViewModel,
    private val copy: LiveSportsCopy,
    private val requiredPlayerAction: MutableState<ExternalPlayerRequirement?>,
) : FlowCollector<LiveSportsLaunchRequest> {
    override suspend fun emit(request: LiveSportsLaunchRequest) {
        // emit suspends until the launcher returns, so the flow producing requests waits for each
        // launch to finish.
        val result = ExternalPlayerLauncher.launchLiveSports(
            context = context,
            handoff = request.handoff,
            resolveEndpointUrl = request.resolveEndpointUrl,
        )
        if (result != ExternalPlayerLaunchResult.Launched) {
            when (result) {
                ExternalPlayerLaunchResult.Launched -> Unit
                is ExternalPlayerLaunchResult.ActionRequired ->
                    requiredPlayerAction.value = result.requirement
                // A failed launch is shown through the view model, using the launchFailed text
                // from copy.
                ExternalPlayerLaunchResult.LaunchFailed -> viewModel.reportLaunchError(copy.launchFailed)
            }
        }

    }
}
