/*
 * Bundles what a voice-recording request needs (a Context, app strings, the microphone permission
 * launcher, and the recording, attachment and preview-playback state) into a no-argument callback.
 * Each invoke forwards the same fourteen values to requestVoiceRecording, so the function works on
 * whatever the states hold at that moment.
 */
package com.solvidor.tv.feature.support

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.solvidor.tv.core.model.CreateSupportAttachmentDto
import com.solvidor.tv.core.ui.AppStrings
import java.io.File

/**
 * Recorder is a MutableState here, so requestVoiceRecording can replace the recorder instance as
 * well as read it.
 */
internal class RequestVoiceRecordingAction(
    val context: Context,
    val strings: AppStrings,
    val microphonePermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    val isRecording: MutableState<Boolean>,
    val recorder: MutableState<MediaRecorder?>,
    val recordingFile: MutableState<File?>,
    val selectedAttachment: MutableState<CreateSupportAttachmentDto?>,
    val selectedAttachmentLabel: MutableState<String?>,
    val recordedVoiceFile: MutableState<File?>,
    val recordingElapsedSeconds: MutableState<Int?>,
    val selectedVoiceDurationSeconds: MutableState<Int?>,
    val attachmentMessage: MutableState<String?>,
    val player: MutableState<MediaPlayer?>,
    val isPlayingPreview: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The call is positional, so the constructor properties and the function's parameters must
        // stay in step. Several pairs share a type (two File?, two Int?, two String? holders), so
        // a swap would still compile.
        requestVoiceRecording(context, strings, microphonePermissionLauncher, isRecording, recorder, recordingFile, selectedAttachment, selectedAttachmentLabel, recordedVoiceFile, recordingElapsedSeconds, selectedVoiceDurationSeconds, attachmentMessage, player, isPlayingPreview)
    }
}
