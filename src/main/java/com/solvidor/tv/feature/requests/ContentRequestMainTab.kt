/*
 * Lists the two main tabs: a new request and the user's existing requests.
 */
package com.solvidor.tv.feature.requests

internal enum class ContentRequestMainTab {
    NewRequest,
    MyRequests,
}
