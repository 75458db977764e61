/*
 * Shows a single scrolling list: a header, the two main tab chips, an optional error card, and
 * then either the request form or the request history. The form fields and both tab choices live
 * in ContentRequestScreen as saveable state. They are passed to RequestForm as values plus change
 * callbacks, so the form keeps no state of its own. Submitting sends the four current field values
 * to the view model. The history tab splits the view model's items by status, and
 * RequestHistoryCard reports the content slug through onOpenDetails when the user picks Watch.
 */
package com.solvidor.tv.feature.requests

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.solvidor.tv.core.model.MobileSupportRequestItemDto
import com.solvidor.tv.core.support.ContentRequestsRepository
import com.solvidor.tv.core.ui.AppScreenHeader
import com.solvidor.tv.core.ui.AppStrings
import com.solvidor.tv.core.ui.Pill
import com.solvidor.tv.core.ui.ScreenStateCard
import com.solvidor.tv.core.ui.SimpleViewModelFactory
import com.solvidor.tv.core.ui.rememberAppStrings
import com.solvidor.tv.feature.support.supportStatusLabel

/**
 * Two tabs: a new request for a title (sent to content-requests), and the installation's earlier
 * requests, split into fulfilled and active. A fulfilled request that names a catalog title offers
 * to watch it.
 */
@Composable
fun ContentRequestScreen(
    repository: ContentRequestsRepository,
    onOpenDetails: (String) -> Unit,
    onBack: () -> Unit,
) {
    val strings = rememberAppStrings()
    // The factory lambda runs only when this owner has no ContentRequestViewModel stored yet.
    // Later recompositions get the stored instance back, so a different repository passed on a
    // later call is not used.
    val viewModel: ContentRequestViewModel = viewModel(factory = SimpleViewModelFactory { ContentRequestViewModel(repository) })
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Tab choices and field texts survive activity recreation because enums and strings can be
    // written to saved state. contentType starts at "movie", one of the three chip keys in
    // RequestForm.
    val mainTab = rememberSaveable { mutableStateOf(ContentRequestMainTab.NewRequest) }
    val historyTab = rememberSaveable { mutableStateOf(RequestHistoryTab.Fulfilled) }
    val contentType = rememberSaveable { mutableStateOf("movie") }
    val title = rememberSaveable { mutableStateOf("") }
    val details = rememberSaveable { mutableStateOf("") }
    val contact = rememberSaveable { mutableStateOf("") }
    // These callbacks are built once per view model, so each recomposition hands ScreenStateCard
    // and TextButton the same instances.
    val clearError = remember(viewModel) { ContentRequestClearErrorCallback(viewModel) }
    val refresh = remember(viewModel) { ContentRequestRefreshCallback(viewModel) }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            AppScreenHeader(title = strings.contentRequestsTitle, subtitle = strings.supportIntro, onBack = onBack)
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Chips follow the enum's declaration order. The NewRequest tab gets one fixed
                // label, and any other tab gets the second label.
                ContentRequestMainTab.entries.forEach { tab ->
                    FilterChip(
                        selected = mainTab.value == tab,
                        onClick = { mainTab.value = tab },
                        label = { Text(if (tab == ContentRequestMainTab.NewRequest) "طلب جديد" else "طلباتي") },
                    )
                }
            }
        }
        // The error card appears above the form and the history alike, whichever main tab is
        // selected.
        state.error?.let { message ->
            item {
                ScreenStateCard(title = message, actionLabel = strings.close, onAction = clearError)
            }
        }
        if (mainTab.value == ContentRequestMainTab.NewRequest) {
            item {
                // onSubmit reads the state holders when the button is clicked, so it sends the
                // latest text. onNewRequest empties only title and details, so the chosen type and
                // the contact carry over to the next request.
                RequestForm(
                    strings = strings,
                    contentType = contentType.value,
                    onContentType = { contentType.value = it },
                    title = title.value,
                    onTitle = { title.value = it },
                    details = details.value,
                    onDetails = { details.value = it },
                    contact = contact.value,
                    onContact = { contact.value = it },
                    submitting = state.submitting,
                    submitted = state.submitted,
                    onSubmit = { viewModel.submit(contentType.value, title.value, details.value, contact.value) },
                    onNewRequest = {
                        title.value = ""
                        details.value = ""
                        viewModel.reset()
                    },
                )
            }
        } else {
            // Only the exact status "resolved" counts as fulfilled, and every other status is
            // active. For example, statuses resolved, new and in_progress give one fulfilled and
            // two active. Both lists are rebuilt from state.items on each recomposition, so the
            // chip counts always match the lists.
            val (fulfilled, active) = state.items.partition { it.status == "resolved" }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    RequestHistoryTab.entries.forEach { tab ->
                        val count = if (tab == RequestHistoryTab.Fulfilled) fulfilled.size else active.size
                        FilterChip(
                            selected = historyTab.value == tab,
                            onClick = { historyTab.value = tab },
                            label = { Text("${if (tab == RequestHistoryTab.Fulfilled) "تم توفيرها" else "قيد المتابعة"} ($count)") },
                        )
                    }
                    TextButton(onClick = refresh) { Text(strings.retry) }
                }
            }
            // Switching the history tab only changes which of the two already split lists is
            // shown, without a new load.
            val shown = if (historyTab.value == RequestHistoryTab.Fulfilled) fulfilled else active
            // The empty card is held back while loading, so a list that is still loading shows
            // nothing under the chips instead of an "empty" message.
            if (shown.isEmpty() && !state.loading) {
                item { ScreenStateCard(title = strings.supportEmptyTitle, body = strings.supportEmptyBody) }
            }
            // Items are keyed by id, so ids must be distinct within the shown list, because
            // LazyColumn rejects duplicate keys.
            items(shown, key = { it.id }) { item ->
                RequestHistoryCard(item = item, strings = strings, onOpenDetails = onOpenDetails)
            }
        }
    }
}

/**
 * After a successful submit, the whole form is replaced by a confirmation card, and closing that
 * card runs onNewRequest.
 */
@Composable
private fun RequestForm(
    strings: AppStrings,
    contentType: String,
    onContentType: (String) -> Unit,
    title: String,
    onTitle: (String) -> Unit,
    details: String,
    onDetails: (String) -> Unit,
    contact: String,
    onContact: (String) -> Unit,
    submitting: Boolean,
    submitted: Boolean,
    onSubmit: () -> Unit,
    onNewRequest: () -> Unit,
) {
    // The early return means none of the field values are shown while submitted is true.
    if (submitted) {
        ScreenStateCard(title = strings.supportSubmitted, actionLabel = strings.close, onAction = onNewRequest)
        return
    }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each key is both the value compared with contentType and the value reported through
            // onContentType. A contentType that matches no key leaves every chip unselected.
            listOf(
                "movie" to strings.movieFilterLabel,
                "series" to strings.seriesFilterLabel,
                "episode" to strings.episodeFilterLabel,
            ).forEach { (key, label) ->
                FilterChip(selected = contentType == key, onClick = { onContentType(key) }, label = { Text(label) })
            }
        }
        OutlinedTextField(
            value = title,
            onValueChange = onTitle,
            modifier = Modifier.fillMaxWidth(),
            label = ContentRequestScreenComposables.movieNameLabel,
            singleLine = true,
        )
        OutlinedTextField(
            value = details,
            onValueChange = onDetails,
            modifier = Modifier.fillMaxWidth(),
            label = ContentRequestScreenComposables.additionalDetailsLabel,
            placeholder = ContentRequestScreenComposables.exampleHint,
            minLines = 3,
        )
        OutlinedTextField(
            value = contact,
            onValueChange = onContact,
            modifier = Modifier.fillMaxWidth(),
            label = ContentRequestScreenComposables.optionalContactLabel,
            singleLine = true,
        )
        // The button is disabled while a submit is in progress, so a second tap cannot send the
        // same request twice. Its text switches to the sending label in the meantime.
        Button(onClick = onSubmit, enabled = !submitting, modifier = Modifier.fillMaxWidth()) {
            Text(if (submitting) strings.supportSending else strings.supportSend)
        }
    }
}

/**
 * Renders one earlier request. The pill is highlighted only for "resolved". The title prefers
 * contentTitle over subject, and the reply prefers resolutionMessage over publicReply, with the
 * reply line left out when both are null.
 */
@Composable
private fun RequestHistoryCard(
    item: MobileSupportRequestItemDto,
    strings: AppStrings,
    onOpenDetails: (String) -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f)),
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Pill(text = supportStatusLabel(item.status, strings), active = item.status == "resolved")
            Text(item.contentTitle ?: item.subject, style = MaterialTheme.typography.titleMedium)
            (item.resolutionMessage ?: item.publicReply)?.let { reply ->
                Text("${strings.supportAdminReply}: $reply", style = MaterialTheme.typography.bodyMedium)
            }
            // contentSlug is copied into a local val so that the null check smart-casts it for use
            // inside the onClick lambda. The Watch button appears only when the request is
            // resolved and a slug is present.
            val slug = item.contentSlug
            if (item.status == "resolved" && slug != null) {
                Button(onClick = { onOpenDetails(slug) }, content = ContentRequestScreenComposables.watchButtonContent)
            }
        }
    }
}

