/*
 * Serializable update-status record; every property but available has a default.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

/**
 * Input may omit defaulted properties, but decoding fails without available.
 */
@Serializable
data class MobileAppUpdateDto(
    val available: Boolean,
    val latestVersionCode: Int? = null,
    val latestVersionName: String? = null,
    val apkUrl: String? = null,
    val releaseNotes: String? = null,
    val forceUpdate: Boolean = false,
)
