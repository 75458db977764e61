/*
 * Wraps the view model's refresh call as a no-argument function value.
 */
package com.solvidor.tv.feature.requests

internal class ContentRequestRefreshCallback(
    private val receiver: ContentRequestViewModel,
) : () -> Unit {
    override fun invoke(): Unit = receiver.refresh()
}
