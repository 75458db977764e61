/*
 * Wraps voice-preview playback as a no-argument function object, so it can be passed wherever a ()
 * -> Unit callback is expected; each call hands the captured states to playVoicePreview.
 */
package com.solvidor.tv.feature.support

import android.media.MediaPlayer
import androidx.compose.runtime.MutableState
import com.solvidor.tv.core.ui.AppStrings
import java.io.File

internal class VoicePreviewAction(
    private val recordedVoiceFile: MutableState<File?>,
    private val isPlayingPreview: MutableState<Boolean>,
    private val player: MutableState<MediaPlayer?>,
    private val strings: AppStrings,
    private val attachmentMessage: MutableState<String?>,
) : () -> Unit {
        override fun invoke() {
            // The MutableState holders themselves are passed rather than their values, so
            // playVoicePreview sees the file and player current at click time.
            playVoicePreview(
                recordedVoiceFile = recordedVoiceFile,
                isPlayingPreview = isPlayingPreview,
                player = player,
                strings = strings,
                attachmentMessage = attachmentMessage,
            )
        }
}
