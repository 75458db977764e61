/*
 * Builds the support screen: a lazy list with a header, a request form that can carry one image or
 * recorded voice attachment, and the earlier requests from SupportViewModel. SupportScreen creates
 * the shared state holders and the two activity-result launchers, then passes them through
 * SupportListContent and SupportFormItem to the form, whose fields and footer are built as further
 * callable objects. A picked image or a stopped recording fills selectedAttachment, and a send
 * hands it to the view model. The submit callback then resets the form and discards the
 * attachment. MediaRecorder and MediaPlayer sit in holders so each action can release the previous
 * instance before it creates another.
 */
package com.solvidor.tv.feature.support

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.provider.Settings
import android.util.Base64
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.solvidor.tv.core.model.CreateSupportAttachmentDto
import com.solvidor.tv.core.model.MobileSupportRequestItemDto
import com.solvidor.tv.core.support.SupportRepository
import com.solvidor.tv.core.ui.AppScreenHeader
import com.solvidor.tv.core.ui.AppStrings
import com.solvidor.tv.core.ui.LoadingCardPlaceholder
import com.solvidor.tv.core.ui.Pill
import com.solvidor.tv.core.ui.ScreenStateCard
import com.solvidor.tv.core.ui.SectionTitle
import com.solvidor.tv.core.ui.SimpleViewModelFactory
import com.solvidor.tv.core.ui.rememberAppStrings
import com.solvidor.tv.core.ui.runComposable
import com.solvidor.tv.core.ui.toUserFacingMessage
import java.io.File
import kotlinx.coroutines.delay

/**
 * One fixed name in the cache directory, so each new recording writes over the previous one at the
 * same path.
 */
private const val VOICE_FILE_NAME = "support-voice.m4a"

/**
 * The support form with its image and voice attachments, then the earlier requests. The recorder
 * and the player are released when the screen leaves.
 */
@Composable
fun SupportScreen(repository: SupportRepository) {
    // State that several nested functions write is created here as holders. subject, details and
    // selectedType use rememberSaveable and survive recreation; the attachment and recording
    // holders use plain remember and start empty again.
    val strings = rememberAppStrings()
    val context = LocalContext.current
    // The factory runs only when no SupportViewModel exists yet for this owner, so the repository
    // given on later compositions is not used.
    val viewModel: SupportViewModel = viewModel(factory = SimpleViewModelFactory { SupportViewModel(repository) })
    // Keyed on strings, so a language change rebuilds the category list with new labels.
    val requestTypes = remember(strings) { mutableStateOf<List<SupportRequestType>?>(supportRequestTypes(strings)) }
    val attachments = remember { mutableStateOf<List<CreateSupportAttachmentDto>?>(null) }
    val isSubmitting = remember { mutableStateOf(false) }
    // Starts on the first category, the same default that resetSentForm restores. On recreation
    // the saved key is restored instead.
    val selectedType = rememberSaveable { mutableStateOf(supportRequestTypes(strings).first().key) }
    val subject = rememberSaveable { mutableStateOf("") }
    val details = rememberSaveable { mutableStateOf("") }
    // The fixed voice file, used as the recording target through recordingFile below.
    val voiceFile = remember { mutableStateOf(File(context.cacheDir, VOICE_FILE_NAME)) }
    val attachmentMessage = remember { mutableStateOf<String?>(null) }
    val recordingPermissionMessage = remember { mutableStateOf("") }
    val attachmentInputError = remember { mutableStateOf("") }
    val selectedAttachmentLabel = remember { mutableStateOf<String?>(null) }
    val isRecording = remember { mutableStateOf(false) }
    val recorder = remember { mutableStateOf<MediaRecorder?>(null) }
    // Seeded from voiceFile, so recording is possible from the start. requestVoiceRecording does
    // nothing while this holder is null.
    val recordingFile = remember { mutableStateOf<File?>(voiceFile.value) }
    val selectedAttachment = remember { mutableStateOf<CreateSupportAttachmentDto?>(null) }
    val recordedVoiceFile = remember { mutableStateOf<File?>(null) }
    val recordingElapsedSeconds = remember { mutableStateOf<Int?>(null) }
    val player = remember { mutableStateOf<MediaPlayer?>(null) }

    // A null uri means the picker was cancelled, and nothing changes. The whole file is read into
    // memory and Base64-encoded without line breaks into one string. A null input stream throws
    // inside runCatching and shows up as attachmentInputError.
    val imagePickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri ?: return@rememberLauncherForActivityResult
        runCatching { context.contentResolver.openInputStream(uri)!!.use { it.readBytes() } }
            .onSuccess { bytes ->
                // An image takes the place of a recorded voice note.
                runCatching { player.value?.release() }
                player.value = null
                recordedVoiceFile.value = null
                // Can be null. The DTO then carries a null name, and the label falls back to the
                // attach-image text at 453.
                val fileName = uri.lastPathSegment
                // Replaces any attachment, voice or image, and uses image/jpeg when the resolver
                // reports no type.
                selectedAttachment.value = CreateSupportAttachmentDto(
                    type = "image",
                    fileName = fileName,
                    mimeType = context.contentResolver.getType(uri) ?: "image/jpeg",
                    base64Data = Base64.encodeToString(bytes, Base64.NO_WRAP),
                )
                selectedAttachmentLabel.value = fileName ?: strings.supportAttachImage
                // A successful pick clears both the old status line and any earlier read error.
                attachmentMessage.value = null
                attachmentInputError.value = ""
            }
            .onFailure { attachmentInputError.value = it.toUserFacingMessage() }
    }
    // A grant only clears the message; it does not start recording, so the user presses record
    // again. A refusal sets the message, and that message opens the settings dialog in
    // supportFormItem.
    val microphonePermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        recordingPermissionMessage.value = if (granted) "" else strings.supportVoicePermissionMessage
    }
    // Keyed on Unit, so it is set up once for the screen's lifetime. It receives the recorder and
    // player holders, not their values, so it sees whatever they hold when the screen leaves.
    DisposableEffect(Unit) { ReleaseMediaOnDispose(this, recorder, player) }

    // 18 dp of vertical padding and spacing between the three items that supportListContent adds.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        content = SupportListContent(
            SupportScreenRefresh(viewModel),
            strings,
            viewModel,
            requestTypes,
            attachments,
            isSubmitting,
            selectedType,
            subject,
            details,
            imagePickerLauncher,
            voiceFile,
            attachmentMessage,
            recordingPermissionMessage,
            attachmentInputError,
            selectedAttachmentLabel,
            context,
            isRecording,
            microphonePermissionLauncher,
            ::openMicrophoneSettings,
            recorder,
            recordingFile,
            selectedAttachment,
            recordedVoiceFile,
            recordingElapsedSeconds,
            player,
        ),
    )
}

/**
 * The list: the header, the form and the earlier requests; [onRefresh] reloads the requests.
 */
internal fun supportListContent(
    onRefresh: () -> Unit,
    strings: AppStrings,
    viewModel: SupportViewModel,
    requestTypes: MutableState<List<SupportRequestType>?>,
    attachments: MutableState<List<CreateSupportAttachmentDto>?>,
    isSubmitting: MutableState<Boolean>,
    selectedType: MutableState<String>,
    subject: MutableState<String>,
    details: MutableState<String>,
    imagePickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    voiceFile: MutableState<File>,
    attachmentMessage: MutableState<String?>,
    recordingPermissionMessage: MutableState<String>,
    attachmentInputError: MutableState<String>,
    selectedAttachmentLabel: MutableState<String?>,
    context: Context,
    isRecording: MutableState<Boolean>,
    microphonePermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    openMicrophoneSettingsAction: (Context) -> Unit,
    recorder: MutableState<MediaRecorder?>,
    recordingFile: MutableState<File?>,
    selectedAttachment: MutableState<CreateSupportAttachmentDto?>,
    recordedVoiceFile: MutableState<File?>,
    recordingElapsedSeconds: MutableState<Int?>,
    player: MutableState<MediaPlayer?>,
    scope: LazyListScope?,
) {
    // LazyColumn always supplies a scope; with a null one nothing is added.
    val list = scope ?: return
    list.item {
        Column(modifier = Modifier.padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            AppScreenHeader(title = strings.supportTitle, subtitle = strings.supportSubtitle)
            Text(strings.supportIntro, style = MaterialTheme.typography.bodyMedium)
        }
    }
    list.item {
        // Built and called inside the item's content lambda, so currentComposer here belongs to
        // that list item.
        SupportFormItem(
            strings, viewModel, requestTypes, attachments, isSubmitting, selectedType, subject, details,
            imagePickerLauncher, voiceFile, attachmentMessage, recordingPermissionMessage, attachmentInputError,
            selectedAttachmentLabel, context, isRecording, microphonePermissionLauncher, openMicrophoneSettingsAction,
            recorder, recordingFile, selectedAttachment, recordedVoiceFile, recordingElapsedSeconds, player,
        )(this, currentComposer, 0)
    }
    list.item {
        // Collected in its own item, so a change in the request list recomposes this item alone.
        // Collection runs only while the lifecycle is at least STARTED.
        val state by viewModel.uiState.collectAsStateWithLifecycle()
        // A null type list becomes empty, and the cards then show raw category keys.
        SupportRequests(state, strings, requestTypes.value.orEmpty(), onRefresh)
    }
}

/**
 * The form with its attachments and its footer, and the microphone permission dialog.
 */
internal fun supportFormItem(
    strings: AppStrings,
    viewModel: SupportViewModel,
    requestTypes: MutableState<List<SupportRequestType>?>,
    attachments: MutableState<List<CreateSupportAttachmentDto>?>,
    isSubmitting: MutableState<Boolean>,
    selectedType: MutableState<String>,
    subject: MutableState<String>,
    details: MutableState<String>,
    imagePickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    voiceFile: MutableState<File>,
    attachmentMessage: MutableState<String?>,
    recordingPermissionMessage: MutableState<String>,
    attachmentInputError: MutableState<String>,
    selectedAttachmentLabel: MutableState<String?>,
    context: Context,
    isRecording: MutableState<Boolean>,
    microphonePermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    openMicrophoneSettingsAction: (Context) -> Unit,
    recorder: MutableState<MediaRecorder?>,
    recordingFile: MutableState<File?>,
    selectedAttachment: MutableState<CreateSupportAttachmentDto?>,
    recordedVoiceFile: MutableState<File?>,
    recordingElapsedSeconds: MutableState<Int?>,
    player: MutableState<MediaPlayer?>,
    scope: LazyItemScope?,
    composer: Composer?,
    changed: Int,
) = runComposable(composer, changed) {
    // The same uiState that the requests item collects, read here for the submitting flag and the
    // submit error.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // These holders belong to the form item, not to SupportScreen. resetSentForm receives them
    // through ResetSentFormAction after a send.
    val contactName = rememberSaveable { mutableStateOf("") }
    val requestMobile = rememberSaveable { mutableStateOf("") }
    val contactInfo = rememberSaveable { mutableStateOf("") }
    val nationalId = rememberSaveable { mutableStateOf("") }
    val selectedPriority = rememberSaveable { mutableStateOf("") }
    val termsAccepted = rememberSaveable { mutableStateOf(false) }
    val informationConfirmed = rememberSaveable { mutableStateOf(false) }
    val reviewVisible = rememberSaveable { mutableStateOf(false) }
    val submissionAcknowledged = rememberSaveable { mutableStateOf(false) }
    val isPlayingPreview = rememberSaveable { mutableStateOf(false) }
    val selectedVoiceDurationSeconds = rememberSaveable { mutableStateOf<Int?>(null) }
    // Copies the view model's flag into the screen-level holder. The copy happens when the effect
    // restarts after the flag changes, so isSubmitting trails state.submitting briefly.
    LaunchedEffect(state.submitting) { isSubmitting.value = state.submitting }
    // Restarted whenever isRecording flips. When it becomes false the running loop is cancelled,
    // and the loop condition also ends it. Each tick waits one second, so after 65 ticks the
    // counter reads 65, shown as 1:05. A null count is treated as 0.
    LaunchedEffect(isRecording.value) {
        while (isRecording.value) {
            delay(1_000)
            recordingElapsedSeconds.value = (recordingElapsedSeconds.value ?: 0) + 1
        }
    }

    // Only subject and message are required; whitespace alone counts as empty. Name and contact
    // are optional.
    val valid = subject.value.isNotBlank() && details.value.isNotBlank()
    // Its arguments match discardAttachment's parameters in order.
    val discard = DiscardAttachmentAction(
        player, isPlayingPreview, selectedAttachment, selectedAttachmentLabel, selectedVoiceDurationSeconds, attachmentMessage, recordedVoiceFile,
    )
    // Its holders are the ones resetSentForm clears after a successful send.
    val onSent = ResetSentFormAction(
        strings, viewModel, selectedType, subject, details, contactName, requestMobile, contactInfo,
        termsAccepted, informationConfirmed, reviewVisible, submissionAcknowledged, selectedPriority,
    )
    // The checks' message shows once a send was tried; only what the request has a field for is sent.
    val send = {
        reviewVisible.value = true
        if (valid && !isRecording.value) {
            // Clears the earlier "submitted" state so a failure or the sending text can take the
            // status line.
            submissionAcknowledged.value = false
            // Category is sent as its key. Subject and details are trimmed, but name and contact
            // are sent as typed.
            viewModel.submit(selectedType.value, subject.value.trim(), details.value.trim(), contactName.value, contactInfo.value, selectedAttachment.value) {
                // The form is reset first, which sets the acknowledged flag, and then the
                // attachment is discarded, which deletes a recorded voice file.
                onSent()
                discard()
            }
        }
    }
    // Empty until a send has been tried. After that it shows while a required field is empty and
    // clears as soon as both are filled.
    val inlineHelperMessage = if (reviewVisible.value && !valid) strings.supportValidationError else ""
    // First match wins. While sending, the sending text hides an old error. After a successful
    // send with no error, the submitted text shows.
    val primaryStatusMessage = when {
        state.submitting -> strings.supportSending
        state.submitError != null -> state.submitError.orEmpty()
        submissionAcknowledged.value -> strings.supportSubmitted
        else -> ""
    }
    // Step 1 exists only after an acknowledged send; it is the only step where the footer shows
    // the back button.
    val flowStepIndex = if (submissionAcknowledged.value) 1 else 0

    Column(modifier = Modifier.padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        SupportFormFields(
            requestTypes.value.orEmpty(),
            LocalConfiguration.current.screenWidthDp >= 600,
            selectedType.value,
            subject.value,
            details.value,
            contactName.value,
            selectedPriority.value,
            requestMobile.value,
            contactInfo.value,
            nationalId.value,
            primaryStatusMessage,
            submissionAcknowledged.value,
            flowStepIndex,
            details.value.length,
            termsAccepted.value,
            informationConfirmed.value,
            reviewVisible.value,
            inlineHelperMessage,
            strings,
            onRequestMobileChange = { requestMobile.value = contactInfo.value },
            onContactInfoChange = { contactInfo.value = it },
            onNationalIdChange = { nationalId.value = it },
            onSubjectChange = { subject.value = it },
            onDetailsChange = { details.value = it },
            onContactNameChange = { contactName.value = it },
            onPrioritySelected = { selectedPriority.value = selectedType.value },
            onPreviousReview = { reviewVisible.value = false },
            onTermsAcceptedChange = { termsAccepted.value = !termsAccepted.value },
            onInformationConfirmedChange = { informationConfirmed.value = !informationConfirmed.value },
            onSelectedTypeChange = { selectedType.value = it },
            onNextReview = send,
            flags = 0,
            flags1 = 0,
            flags2 = 0,
            flags3 = 0,
        )(currentComposer, 0)

        // Holds the same holders as the preview and discard actions, so starting or stopping a
        // recording updates what those show.
        val record = RequestVoiceRecordingAction(
            context, strings, microphonePermissionLauncher, isRecording, recorder, recordingFile, selectedAttachment,
            selectedAttachmentLabel, recordedVoiceFile, recordingElapsedSeconds, selectedVoiceDurationSeconds,
            attachmentMessage, player, isPlayingPreview,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // Disabled while recording, so an image cannot replace a recording that is under way.
            // The picker is limited to image MIME types.
            OutlinedButton(onClick = { imagePickerLauncher.launch("image/*") }, enabled = !isRecording.value) {
                Text(strings.supportAttachImage)
            }
            // Both buttons call the same action. requestVoiceRecording stops when isRecording is
            // true and starts otherwise.
            if (isRecording.value) {
                OutlinedButton(onClick = record) {
                    SupportScreenIcons.stopIcon()
                    Text(strings.supportStopRecording)
                }
            } else {
                OutlinedButton(onClick = record) { Text(strings.supportRecordVoice) }
            }
        }
        if (isRecording.value) {
            // The counter is formatted as minutes and seconds, so 125 reads 2:05.
            Text("${strings.supportRecordingInProgress} ${formatSeconds(recordingElapsedSeconds.value ?: 0)}", color = MaterialTheme.colorScheme.error)
        }
        // The attachment row shows only while a label is set, whether from an image, a recording
        // or the fallback text.
        selectedAttachmentLabel.value?.let { label ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                // The duration is added only when one was taken from a recording, as in
                // support-voice.m4a · 0:07 for seven seconds.
                Pill(text = selectedVoiceDurationSeconds.value?.let { "$label · ${formatSeconds(it)}" } ?: label, active = true)
                // Preview appears only for a recorded voice note. Picking an image clears
                // recordedVoiceFile, which hides it.
                if (recordedVoiceFile.value != null) {
                    TextButton(onClick = VoicePreviewAction(recordedVoiceFile, isPlayingPreview, player, strings, attachmentMessage)) {
                        Text(strings.supportPlayRecording)
                    }
                }
                TextButton(onClick = discard) { Text(strings.supportClearAttachment) }
            }
        }
        attachmentMessage.value?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
        if (attachmentInputError.value.isNotBlank()) {
            Text(attachmentInputError.value, color = MaterialTheme.colorScheme.error)
        }
        // Back clears the acknowledged state, which returns flowStepIndex to 0 and hides the back
        // button.
        SupportFormFooter(
            onPrevious = { submissionAcknowledged.value = false; viewModel.clearFeedback() },
            onNext = send,
            isSubmitting = isSubmitting.value,
            primaryStatusMessage = primaryStatusMessage,
            inlineHelperMessage = inlineHelperMessage,
            flowStepIndex = flowStepIndex,
            label = if (isSubmitting.value) strings.supportSending else strings.supportSend,
        )(this, currentComposer, 0)
    }

    // Shown whenever a refused permission has set a message. Every way out clears that message,
    // which hides the dialog; the confirm button also opens the app's settings page.
    if (recordingPermissionMessage.value.isNotBlank()) {
        AlertDialog(
            onDismissRequest = { recordingPermissionMessage.value = "" },
            confirmButton = {
                TextButton(
                    onClick = {
                        recordingPermissionMessage.value = ""
                        openMicrophoneSettingsAction(context)
                    },
                ) { Text(strings.updateOpenSettings) }
            },
            dismissButton = { TextButton(onClick = { recordingPermissionMessage.value = "" }) { Text(strings.close) } },
            title = { Text(strings.supportVoicePermissionTitle) },
            text = { Text(recordingPermissionMessage.value) },
        )
    }
}

/**
 * The category chips, then the fields.
 */
internal fun supportFormFields(
    types: List<SupportRequestType>,
    isWide: Boolean,
    selectedType: String,
    subject: String,
    details: String,
    contactName: String,
    selectedPriority: String,
    requestMobile: String,
    contactInfo: String,
    nationalId: String,
    primaryStatusMessage: String,
    submissionAcknowledged: Boolean,
    flowStepIndex: Int,
    detailsLength: Int,
    termsAccepted: Boolean,
    informationConfirmed: Boolean,
    reviewVisible: Boolean,
    inlineHelperMessage: String,
    strings: AppStrings,
    onRequestMobileChange: () -> Unit,
    onContactInfoChange: (String) -> Unit,
    onNationalIdChange: (String) -> Unit,
    onSubjectChange: (String) -> Unit,
    onDetailsChange: (String) -> Unit,
    onContactNameChange: (String) -> Unit,
    onPrioritySelected: () -> Unit,
    onPreviousReview: () -> Unit,
    onTermsAcceptedChange: () -> Unit,
    onInformationConfirmedChange: () -> Unit,
    onSelectedTypeChange: (String) -> Unit,
    onNextReview: () -> Unit,
    flags: Int,
    flags1: Int,
    flags2: Int,
    flags3: Int,
    composer: Composer?,
    changed: Int,
) = runComposable(composer, changed) {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        // With no categories the whole section, title included, is left out.
        if (types.isNotEmpty()) {
            SectionTitle(title = strings.supportCategory)
            // A wide screen holds every chip; a narrow one scrolls them.
            Row(
                modifier = if (isWide) Modifier else Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // A chip is selected when its key equals the stored key. Clicking passes the key,
                // not the label, back up.
                types.forEach { type ->
                    FilterChip(
                        selected = type.key == selectedType,
                        onClick = { onSelectedTypeChange(type.key) },
                        label = { Text(type.label) },
                    )
                }
            }
        }
        SupportTextFields(
            subject, details, contactName, selectedPriority, requestMobile, contactInfo, nationalId, primaryStatusMessage,
            submissionAcknowledged, flowStepIndex, detailsLength, termsAccepted, informationConfirmed, reviewVisible,
            inlineHelperMessage, strings, onContactInfoChange, onNationalIdChange, onSubjectChange, onDetailsChange, onContactNameChange,
            onRequestMobileChange, onPrioritySelected, onPreviousReview, onTermsAcceptedChange, onInformationConfirmedChange,
            flags, flags1, flags2,
        )(currentComposer, 0)
    }
}

/**
 * The fields: subject, message (details), contact name and contact info.
 */
internal fun supportTextFields(
    subject: String,
    details: String,
    contactName: String,
    selectedPriority: String,
    requestMobile: String,
    contactInfo: String,
    nationalId: String,
    primaryStatusMessage: String,
    submissionAcknowledged: Boolean,
    flowStepIndex: Int,
    detailsLength: Int,
    termsAccepted: Boolean,
    informationConfirmed: Boolean,
    reviewVisible: Boolean,
    inlineHelperMessage: String,
    strings: AppStrings,
    onContactInfoChange: (String) -> Unit,
    onNationalIdChange: (String) -> Unit,
    onSubjectChange: (String) -> Unit,
    onDetailsChange: (String) -> Unit,
    onContactNameChange: (String) -> Unit,
    onRequestMobileChange: () -> Unit,
    onPrioritySelected: () -> Unit,
    onPreviousReview: () -> Unit,
    onTermsAcceptedChange: () -> Unit,
    onInformationConfirmedChange: () -> Unit,
    flags: Int,
    flags1: Int,
    flags2: Int,
    composer: Composer?,
    changed: Int,
) = runComposable(composer, changed) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Marked as an error only after a send was tried and only while empty, the same test that
        // valid uses.
        OutlinedTextField(
            value = subject,
            onValueChange = onSubjectChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(strings.supportSubjectLabel) },
            placeholder = { Text(strings.supportExampleHint) },
            isError = reviewVisible && subject.isBlank(),
            singleLine = true,
        )
        // At least four lines tall. Its error mark follows the same rule as subject.
        OutlinedTextField(
            value = details,
            onValueChange = onDetailsChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(strings.supportMessageLabel) },
            placeholder = { Text(strings.supportMessagePlaceholder) },
            supportingText = {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    SupportScreenIcons.helpOutlineIcon()
                    Text(strings.supportMessageHint)
                }
            },
            isError = reviewVisible && details.isBlank(),
            minLines = 4,
        )
        // Optional, so it is never marked as an error.
        OutlinedTextField(
            value = contactName,
            onValueChange = onContactNameChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(strings.supportNameLabel) },
            singleLine = true,
        )
        // Optional and free-form; sent as typed alongside the name.
        OutlinedTextField(
            value = contactInfo,
            onValueChange = onContactInfoChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(strings.supportContactLabel) },
            singleLine = true,
        )
    }
}

/**
 * The footer: the checks' message, back from a sent request, send, and the send status.
 */
internal fun supportFormFooter(
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    isSubmitting: Boolean,
    primaryStatusMessage: String,
    inlineHelperMessage: String,
    flowStepIndex: Int,
    label: String,
    scope: ColumnScope,
    composer: Composer?,
    changed: Int,
) = runComposable(composer, changed) {
    // Brings the Column's scope into reach, which the align modifier below needs.
    with(scope) {
        if (inlineHelperMessage.isNotBlank()) {
            Text(inlineHelperMessage, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
        }
        Row(
            modifier = Modifier.align(Alignment.End),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (flowStepIndex > 0) {
                IconButton(onClick = onPrevious, content = SupportScreenIcons.arrowBackIcon)
            }
            // Disabled while a send is running, so a second press cannot start another submit.
            Button(onClick = onNext, enabled = !isSubmitting) { Text(label) }
        }
        // Drawn under the buttons in the primary colour: sending text, submit error or submitted
        // text.
        if (primaryStatusMessage.isNotBlank()) {
            Text(primaryStatusMessage, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/**
 * After a sent request: the form starts again empty and the sent state shows.
 */
internal fun resetSentForm(
    strings: AppStrings,
    model: SupportViewModel,
    selectedType: MutableState<String>,
    subject: MutableState<String>,
    details: MutableState<String>,
    contactName: MutableState<String>,
    requestMobile: MutableState<String>,
    contactInfo: MutableState<String>,
    termsAccepted: MutableState<Boolean>,
    informationConfirmed: MutableState<Boolean>,
    reviewVisible: MutableState<Boolean>,
    submissionAcknowledged: MutableState<Boolean>,
    selectedPriority: MutableState<String>,
) {
    // The first of the fixed list of four categories, the same default SupportScreen starts with.
    selectedType.value = supportRequestTypes(strings).first().key
    subject.value = ""
    details.value = ""
    contactName.value = ""
    requestMobile.value = ""
    contactInfo.value = ""
    selectedPriority.value = ""
    termsAccepted.value = false
    informationConfirmed.value = false
    reviewVisible.value = false
    // Set last. It moves the footer to step 1 and makes the status line show the submitted text.
    submissionAcknowledged.value = true
}

/**
 * Stops a recording under way and keeps it as the attachment; otherwise asks for the microphone
 * when it is not granted, or starts recording.
 */
internal fun requestVoiceRecording(
    context: Context,
    strings: AppStrings,
    microphonePermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    isRecording: MutableState<Boolean>,
    recorder: MutableState<MediaRecorder?>,
    recordingFile: MutableState<File?>,
    selectedAttachment: MutableState<CreateSupportAttachmentDto?>,
    selectedAttachmentLabel: MutableState<String?>,
    recordedVoiceFile: MutableState<File?>,
    recordingElapsedSeconds: MutableState<Int?>,
    selectedVoiceDurationSeconds: MutableState<Int?>,
    attachmentMessage: MutableState<String?>,
    player: MutableState<MediaPlayer?>,
    isPlayingPreview: MutableState<Boolean>,
) {
    // With no target file, neither branch runs.
    val file = recordingFile.value ?: return
    if (isRecording.value) {
        // Cleared before stopping, so the timer effect ends even when stopping fails.
        isRecording.value = false
        runCatching {
            // Stopped before release, because MediaRecorder needs stop to finish the file. stop
            // throws when no valid audio was captured, which lands in onFailure.
            recorder.value?.stop()
            recorder.value?.release()
            recorder.value = null
            // The finished file is read whole and sent as audio/mp4, matching the MPEG_4 container
            // it was recorded in.
            CreateSupportAttachmentDto(
                type = "audio",
                fileName = file.name,
                mimeType = "audio/mp4",
                base64Data = Base64.encodeToString(file.readBytes(), Base64.NO_WRAP),
            )
        }.onSuccess { attachment ->
            selectedAttachment.value = attachment
            selectedAttachmentLabel.value = file.name
            recordedVoiceFile.value = file
            // The duration comes from the on-screen timer, not from the file.
            selectedVoiceDurationSeconds.value = recordingElapsedSeconds.value
            attachmentMessage.value = strings.supportVoiceRecorded
        }.onFailure {
            recorder.value = null
            attachmentMessage.value = it.toUserFacingMessage()
        }
        // Stopping never goes on to start another recording in the same press.
        return
    }
    // Without permission it only asks. The result callback does not start recording, so the user
    // presses again.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
        microphonePermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        return
    }
    // A playing preview is released first so the recording does not run while the previous player
    // is still alive.
    runCatching { player.value?.release() }
    player.value = null
    isPlayingPreview.value = false
    val mediaRecorder = MediaRecorder(context)
    runCatching {
        // MediaRecorder accepts calls only in this order: source, format, encoder, output,
        // prepare, start. Out of order they throw, and the recorder is released below.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        mediaRecorder.setOutputFile(file.absolutePath)
        mediaRecorder.prepare()
        mediaRecorder.start()
    }.onSuccess {
        // The holders change only after start succeeds. A new recording drops any current
        // attachment, image included.
        recorder.value = mediaRecorder
        recordedVoiceFile.value = null
        selectedAttachment.value = null
        selectedAttachmentLabel.value = null
        selectedVoiceDurationSeconds.value = null
        // Reset to 0 before isRecording turns true, so the timer effect counts up from 0.
        recordingElapsedSeconds.value = 0
        attachmentMessage.value = null
        isRecording.value = true
    }.onFailure {
        // The failed recorder is never stored, so releasing it here frees it.
        mediaRecorder.release()
        attachmentMessage.value = it.toUserFacingMessage()
    }
}

/**
 * Plays the recorded voice note, or stops it while it plays.
 */
internal fun playVoicePreview(
    recordedVoiceFile: MutableState<File?>,
    isPlayingPreview: MutableState<Boolean>,
    player: MutableState<MediaPlayer?>,
    strings: AppStrings,
    attachmentMessage: MutableState<String?>,
) {
    // Without a recorded file nothing happens.
    val file = recordedVoiceFile.value ?: return
    // Any current player is released first. A press while playing therefore only stops, and a
    // fresh start never leaves two players.
    runCatching { player.value?.release() }
    player.value = null
    // This call served as stop; returning here keeps it from replaying.
    if (isPlayingPreview.value) {
        isPlayingPreview.value = false
        return
    }
    val mediaPlayer = MediaPlayer()
    runCatching {
        mediaPlayer.setDataSource(file.absolutePath)
        // On natural completion the player frees itself and the status line returns to the
        // recorded text.
        mediaPlayer.setOnCompletionListener {
            it.release()
            player.value = null
            isPlayingPreview.value = false
            attachmentMessage.value = strings.supportVoiceRecorded
        }
        // Synchronous prepare on a local file, then start. A failure in either goes to onFailure.
        mediaPlayer.prepare()
        mediaPlayer.start()
    }.onSuccess {
        // Stored only after start succeeds, so a failed player is never left in the holder.
        player.value = mediaPlayer
        isPlayingPreview.value = true
        attachmentMessage.value = strings.supportPlayRecording
    }.onFailure {
        mediaPlayer.release()
        attachmentMessage.value = it.toUserFacingMessage()
    }
}

/**
 * Stops the preview and drops the attachment, deleting a recorded voice note.
 */
internal fun discardAttachment(
    player: MutableState<MediaPlayer?>,
    isPlayingPreview: MutableState<Boolean>,
    selectedAttachment: MutableState<CreateSupportAttachmentDto?>,
    selectedAttachmentLabel: MutableState<String?>,
    selectedVoiceDurationSeconds: MutableState<Int?>,
    attachmentMessage: MutableState<String?>,
    recordedVoiceFile: MutableState<File?>,
) {
    // Release may throw on a player in a bad state; runCatching keeps discarding going.
    runCatching { player.value?.release() }
    player.value = null
    isPlayingPreview.value = false
    selectedAttachment.value = null
    selectedAttachmentLabel.value = null
    selectedVoiceDurationSeconds.value = null
    attachmentMessage.value = null
    // Only a recorded voice note has a file here. Deleting it removes the fixed voice file, which
    // the next recording writes again.
    recordedVoiceFile.value?.delete()
    recordedVoiceFile.value = null
}

/**
 * Opens the app's page in the system settings, where a refused microphone can be allowed.
 */
internal fun openMicrophoneSettings(context: Context) {
    // Opens the app's detail page through a package: URI. NEW_TASK is added because the context
    // passed in may not be an Activity.
    context.startActivity(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
    )
}

/**
 * Earlier requests come first when there are any, even while loading or after an error. The
 * placeholder shows only when the list is empty and loading, and the error card only when it is
 * empty and not loading.
 */
@Composable
private fun SupportRequests(
    state: SupportUiState,
    strings: AppStrings,
    types: List<SupportRequestType>,
    onRefresh: () -> Unit,
) {
    Column(modifier = Modifier.padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            SectionTitle(title = strings.supportPrevious, modifier = Modifier.weight(1f))
            // Refresh is disabled while loading, so presses cannot pile up reloads.
            TextButton(onClick = onRefresh, enabled = !state.loading) { Text(strings.retry) }
        }
        when {
            state.items.isNotEmpty() -> state.items.forEach { SupportRequestCard(it, strings, types) }
            state.loading -> LoadingCardPlaceholder()
            state.error != null -> ScreenStateCard(
                title = strings.loadDataError,
                body = state.error,
                actionLabel = strings.retry,
                onAction = onRefresh,
            )
            else -> ScreenStateCard(title = strings.supportEmptyTitle, body = strings.supportEmptyBody)
        }
    }
}

@Composable
private fun SupportRequestCard(item: MobileSupportRequestItemDto, strings: AppStrings, types: List<SupportRequestType>) {
    // A translucent surfaceVariant card, one per earlier request.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.62f)),
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Known statuses get a translated label; any other status shows as received.
                Pill(text = supportStatusLabel(item.status, strings), active = true)
                // The category's label is looked up by key. An unknown key, or an empty type list,
                // shows the raw key.
                Pill(text = types.firstOrNull { it.key == item.category }?.label ?: item.category)
            }
            Text(item.subject, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Text(item.message, style = MaterialTheme.typography.bodyMedium)
            // The reply section shows only when there is a reply with visible text.
            item.publicReply?.takeIf { it.isNotBlank() }?.let { reply ->
                Text(strings.supportAdminReply, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
                Text(reply, style = MaterialTheme.typography.bodyMedium)
            }
            // One pill per attachment, named by file name, or by type when the name is missing.
            item.attachments.forEach { attachment -> Pill(text = attachment.fileName ?: attachment.type) }
            // The creation time is shown exactly as the server sent it.
            Text(item.createdAt, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * An unknown status such as "pending" is returned unchanged.
 */
internal fun supportStatusLabel(status: String, strings: AppStrings): String = when (status) {
    "new" -> strings.supportStatusNew
    "in_review" -> strings.supportStatusInReview
    "resolved" -> strings.supportStatusResolved
    "closed" -> strings.supportStatusClosed
    else -> status
}

/**
 * Minutes are not capped and seconds are zero-padded: 7 gives 0:07 and 3600 gives 60:00. Digits
 * follow the default locale's formatting.
 */
private fun formatSeconds(seconds: Int): String = "%d:%02d".format(seconds / 60, seconds % 60)
