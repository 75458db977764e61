/*
 * Three outcomes of a launch attempt: launched, a requirement blocking it, or plain failure.
 */
package com.solvidor.tv.core.player

sealed interface ExternalPlayerLaunchResult {
    data object Launched : ExternalPlayerLaunchResult

    data class ActionRequired(
        val requirement: ExternalPlayerRequirement,
    ) : ExternalPlayerLaunchResult

    data object LaunchFailed : ExternalPlayerLaunchResult
}
