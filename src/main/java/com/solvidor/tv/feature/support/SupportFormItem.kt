/*
 * Gathers the state holders, both launchers and the context that the form item needs into an
 * object called with a lazy item scope, a composer and a changed value. supportListContent builds
 * one inside the form's list item and calls it there. Because the fields are holders, each call
 * reads current values, and the form's writes (picked image, recording state, attachment) go into
 * the holders that SupportScreen owns and that SupportListContent also carries.
 */
package com.solvidor.tv.feature.support

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.solvidor.tv.core.model.CreateSupportAttachmentDto
import com.solvidor.tv.core.ui.AppStrings
import java.io.File

/**
 * Mixes holders and direct references. Context and both launchers stay reachable while this
 * instance does.
 */
class SupportFormItem(
    val strings: AppStrings,
    val viewModel: SupportViewModel,
    val requestTypes: MutableState<List<SupportRequestType>?>,
    val attachments: MutableState<List<CreateSupportAttachmentDto>?>,
    val isSubmitting: MutableState<Boolean>,
    val selectedType: MutableState<String>,
    val subject: MutableState<String>,
    val details: MutableState<String>,
    val imagePickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    val voiceFile: MutableState<File>,
    val attachmentMessage: MutableState<String?>,
    val recordingPermissionMessage: MutableState<String>,
    val attachmentInputError: MutableState<String>,
    val selectedAttachmentLabel: MutableState<String?>,
    val context: Context,
    val isRecording: MutableState<Boolean>,
    val microphonePermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    val openMicrophoneSettingsAction: (Context) -> Unit,
    val recorder: MutableState<MediaRecorder?>,
    val recordingFile: MutableState<File?>,
    val selectedAttachment: MutableState<CreateSupportAttachmentDto?>,
    val recordedVoiceFile: MutableState<File?>,
    val recordingElapsedSeconds: MutableState<Int?>,
    val player: MutableState<MediaPlayer?>,
) : Function3<LazyItemScope?, Composer?, Int, Unit> {
    /**
     * Passes the fields in order, then scope, composer and changed, to supportFormItem. That
     * function never reads its scope parameter, so a null scope still draws the form.
     */
    override fun invoke(scope: LazyItemScope?, composer: Composer?, changed: Int) = supportFormItem(strings, viewModel, requestTypes, attachments, isSubmitting, selectedType, subject, details, imagePickerLauncher, voiceFile, attachmentMessage, recordingPermissionMessage, attachmentInputError, selectedAttachmentLabel, context, isRecording, microphonePermissionLauncher, openMicrophoneSettingsAction, recorder, recordingFile, selectedAttachment, recordedVoiceFile, recordingElapsedSeconds, player, scope, composer, changed)
}
