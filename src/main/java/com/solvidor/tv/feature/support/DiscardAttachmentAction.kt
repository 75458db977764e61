/*
 * Wraps the discard step as a no-argument callback that can be handed to any code expecting () ->
 * Unit; it holds state holders rather than values and forwards them on each call.
 */
package com.solvidor.tv.feature.support

import android.media.MediaPlayer
import androidx.compose.runtime.MutableState
import com.solvidor.tv.core.model.CreateSupportAttachmentDto
import java.io.File

internal class DiscardAttachmentAction(
    val player: MutableState<MediaPlayer?>,
    val isPlayingPreview: MutableState<Boolean>,
    val selectedAttachment: MutableState<CreateSupportAttachmentDto?>,
    val selectedAttachmentLabel: MutableState<String?>,
    val selectedVoiceDurationSeconds: MutableState<Int?>,
    val attachmentMessage: MutableState<String?>,
    val recordedVoiceFile: MutableState<File?>,
) : () -> Unit {
    override fun invoke() {
        // Passing the MutableState holders lets discardAttachment see the values current at call
        // time and assign new ones.
        discardAttachment(player, isPlayingPreview, selectedAttachment, selectedAttachmentLabel, selectedVoiceDurationSeconds, attachmentMessage, recordedVoiceFile)
    }
}
