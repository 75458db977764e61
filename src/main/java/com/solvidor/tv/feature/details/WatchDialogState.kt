/*
 * Defines a closed set of dialog states, so an exhaustive when over them must handle the message,
 * verification-progress and player-requirement cases.
 */
package com.solvidor.tv.feature.details

import com.solvidor.tv.core.player.ExternalPlayerRequirement

internal sealed interface WatchDialogState {
    data class Message(val title: String, val message: String) : WatchDialogState
    data class VerifyingSource(val currentIndex: Int, val total: Int) : WatchDialogState
    data class PlayerRequired(val requirement: ExternalPlayerRequirement) : WatchDialogState
}
