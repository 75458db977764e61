/*
 * Gives a Compose disposable effect a cleanup step that does nothing when disposed.
 */
package com.solvidor.tv.app

import androidx.compose.runtime.DisposableEffectResult

private class NoopDisposableEffect2 : DisposableEffectResult {
    override fun dispose() {
        // No-op.
    }
}
