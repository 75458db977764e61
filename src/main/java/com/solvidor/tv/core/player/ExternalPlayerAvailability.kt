/*
 * Two outcomes: the external player is ready, or a requirement must be resolved first.
 */
package com.solvidor.tv.core.player

sealed interface ExternalPlayerAvailability {
    data object Ready : ExternalPlayerAvailability

    data class RequiresAction(
        val requirement: ExternalPlayerRequirement,
    ) : ExternalPlayerAvailability
}
