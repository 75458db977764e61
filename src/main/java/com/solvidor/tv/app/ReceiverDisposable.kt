/*
 * Unregisters a broadcast receiver from its Context when the Compose effect returning this object
 * is disposed.
 */
package com.solvidor.tv.app

import android.content.BroadcastReceiver
import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

internal class ReceiverDisposable(
    private val scope: DisposableEffectScope,
    private val context: Context,
    private val receiver: BroadcastReceiver,
) : DisposableEffectResult {
    override fun dispose() {
        // runCatching discards any exception, such as the one raised for a receiver that is not
        // registered, so disposal does not throw.
        runCatching { context.unregisterReceiver(receiver) }
    }
}
