/*
 * Pairs a backend base URL with the BackendSource it came from.
 */
package com.solvidor.tv.core.network

data class ResolvedBackend(
    val baseUrl: String,
    val source: BackendSource,
)
