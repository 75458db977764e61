/*
 * Pairs a repository handoff with the repository's resolve endpoint URL.
 */
package com.solvidor.tv.feature.livesports

import com.solvidor.tv.core.model.LiveSportsHandoffDto

data class LiveSportsLaunchRequest(
    val handoff: LiveSportsHandoffDto,
    val resolveEndpointUrl: String,
)
