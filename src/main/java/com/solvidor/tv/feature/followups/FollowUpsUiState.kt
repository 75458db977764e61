/*
 * Follow-ups screen state, whose defaults describe the first load before any result.
 */
package com.solvidor.tv.feature.followups

import com.solvidor.tv.core.model.FollowUpsResponse

data class FollowUpsUiState(val loading: Boolean = true, val error: String? = null, val response: FollowUpsResponse? = null)
