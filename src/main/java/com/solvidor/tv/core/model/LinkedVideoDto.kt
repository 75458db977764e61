/*
 * Serializable record of a linked video; only id is required, and omitted fields decode as null.
 */
package com.solvidor.tv.core.model

import kotlinx.serialization.Serializable

@Serializable
data class LinkedVideoDto(
    val id: Int,
    val title: String? = null,
    val sourceDisplayName: String? = null,
    val channelUsername: String? = null,
    val duration: Int? = null,
    val originalFileSize: Long? = null,
)
