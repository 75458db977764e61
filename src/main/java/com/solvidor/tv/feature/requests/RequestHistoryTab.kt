package com.solvidor.tv.feature.requests

/**
 * History has exactly two tabs.
 */
internal enum class RequestHistoryTab {
    Fulfilled,
    Active
}
