/*
 * Serves as the DisposableEffect result that releases the recorder and player held in Compose
 * state once the effect leaves composition.
 */
package com.solvidor.tv.feature.support

import android.media.MediaPlayer
import android.media.MediaRecorder
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

internal class ReleaseMediaOnDispose(
    private val scope: DisposableEffectScope,
    private val recorder: MutableState<MediaRecorder?>,
    private val player: MutableState<MediaPlayer?>,
) : DisposableEffectResult {
        override fun dispose() {
            // Each release runs in its own runCatching, so an exception from the recorder still
            // lets the player be released; a null state value skips its call.
            runCatching { recorder.value?.release() }
            runCatching { player.value?.release() }
        }
}
