/*
 * Zero-argument callback bound to one channel; invoking it asks the view model to open that
 * channel.
 */
package com.solvidor.tv.feature.livesports

import com.solvidor.tv.core.model.LiveSportsChannelDto

internal class LiveSportsScreenChannelClick(
    private val viewModel: LiveSportsViewModel,
    private val channel: LiveSportsChannelDto,
) : () -> Unit {
    override fun invoke() {
        viewModel.openChannel(channel)
    }
}
