/*
 * Wraps the view model's clearError call as a no-argument function value.
 */
package com.solvidor.tv.feature.requests

internal class ContentRequestClearErrorCallback(
    private val receiver: ContentRequestViewModel,
) : () -> Unit {
    override fun invoke(): Unit = receiver.clearError()
}
