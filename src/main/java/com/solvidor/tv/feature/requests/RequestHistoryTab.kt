package com.solvidor.tv.feature.requests

/**
 * Private to this file; history has exactly two tabs.
 */
private enum class RequestHistoryTab {
    Fulfilled,
    Active
}
