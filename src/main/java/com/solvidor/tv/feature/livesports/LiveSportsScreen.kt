/*
 * Builds the live sports list: a row of tab chips above a lazy list whose content depends on the
 * chosen tab and the view model's state. The tabs come from the state. There is one events tab,
 * one tab per distinct non-blank channel category and one per banner. The chosen tab's key lives
 * in the caller's selectedTab, so a chip tap and an outside link both change it.
 * addLiveSportsScreenItems fills the list: events for the events tab, or quality chips and the
 * filtered channels for a category or banner tab. Taps on events or channels can open the quality
 * dialog or, through the launch collector, the player dialog. Both dialogs are driven by mutable
 * state owned here. Quality ranking decides both the chip order and the order of options in the
 * dialog.
 */
package com.solvidor.tv.feature.livesports

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.solvidor.tv.core.model.LiveSportsChannelDto
import com.solvidor.tv.core.model.LiveSportsEventDto
import com.solvidor.tv.core.player.ExternalPlayerLauncher
import com.solvidor.tv.core.player.ExternalPlayerRequirement
import com.solvidor.tv.core.ui.AppScreenHeader
import com.solvidor.tv.core.ui.AppStrings
import com.solvidor.tv.core.ui.Pill
import com.solvidor.tv.core.ui.ScreenStateCard
import com.solvidor.tv.core.ui.SimpleViewModelFactory
import com.solvidor.tv.core.ui.rememberAppStrings
import java.util.Locale

/**
 * The live sports list: a tab for the events, one for each channel category and one for each
 * banner. [selectedTab] holds the chosen tab's key ("events", a category, or banner-<id>); a link
 * may set it, and an unknown key shows the events.
 */
@Composable
fun LiveSportsScreen(
    repository: LiveSportsRepository,
    selectedTab: MutableState<String?>,
) {
    val strings = rememberAppStrings()
    val copy = rememberLiveSportsCopy()
    val context = LocalContext.current
    val viewModel: LiveSportsViewModel = viewModel(factory = SimpleViewModelFactory { LiveSportsViewModel(repository) })
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // The event whose quality dialog is open; null hides the dialog.
    val selectedEventForQuality = remember { mutableStateOf<LiveSportsEventDto?>(null) }
    // Handed to the launch collector and the list content; a non-null value shows the player
    // dialog.
    val requiredPlayerAction = remember { mutableStateOf<ExternalPlayerRequirement?>(null) }
    // Keyed on copy, so a new copy resets the filter to its "all" label, which the channel filter
    // compares by string value.
    val selectedQuality = remember(copy) { mutableStateOf(copy.allQualities) }
    // Rebuilt on each recomposition. For channel categories "Football", "", "Football" and
    // "Tennis", the tabs are: events, Football, Tennis, then one per banner. Blanks are dropped
    // and repeats are merged in first-seen order.
    val tabs = listOf(LiveSportsTabItem.Events(copy.liveEventsTab)) +
        state.channels.map { it.category }.filter(String::isNotBlank).distinct().map { LiveSportsTabItem.Category(it, it) } +
        state.banners.map { LiveSportsTabItem.Banner(it.title, it) }
    // An unknown or null key falls back to tabs.first(), which is always the events tab.
    // rememberUpdatedState lets the list content read the current tab through a State.
    val selectedFilter = rememberUpdatedState(tabs.firstOrNull { it.key == selectedTab.value } ?: tabs.first())
    // The "all" label always comes first, then each distinct non-blank channel quality, ordered by
    // the LiveSportsChannelQualityRank selector.
    val qualities = listOf(copy.allQualities) +
        state.channels.mapNotNull { it.quality?.takeIf(String::isNotBlank) }.distinct().sortedBy(LiveSportsChannelQualityRank)
    // Kept here so the notice effect below can scroll the list.
    val listState = rememberLazyListState()

    // Keyed on the view model; collection stops when the screen leaves composition and restarts
    // only for a new instance.
    LaunchedEffect(viewModel) {
        viewModel.launchEvents.collect(LiveSportsScreenLaunchCollector(context, viewModel, copy, requiredPlayerAction))
    }
    // The notice shows at the top of the list, where a tap further down would not see it.
    LaunchedEffect(state.unavailableNotice, state.launchError) {
        // The effect reruns whenever either value changes, but it scrolls only while one of them
        // is set; clearing them does not move the list.
        if (state.unavailableNotice || state.launchError != null) listState.animateScrollToItem(0)
    }

    Column(modifier = Modifier.fillMaxSize()) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The chip keys are the tab keys, so two tabs with the same key would clash in this
            // row.
            items(tabs.size, key = LiveSportsItemKey({ tab: LiveSportsTabItem -> tab.key }, tabs)) { index ->
                FilterChip(
                    selected = tabs[index] == selectedFilter.value,
                    onClick = { selectedTab.value = tabs[index].key },
                    label = { Text(tabs[index].label, maxLines = 1) }
                )
            }
        }
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            content = LiveSportsScreenListContent(
                events = state.events,
                channels = state.channels,
                qualities = qualities,
                copy = copy,
                strings = strings,
                onRetry = { viewModel.refresh() },
                selectedEventForQuality = selectedEventForQuality,
                requiredPlayerAction = requiredPlayerAction,
                onDismiss = LiveSportsScreenClearLaunchError(viewModel),
                viewModel = viewModel,
                selectedFilter = selectedFilter,
                selectedQuality = selectedQuality,
            )
        )
    }

    // The selection is cleared before openEvent, so the dialog closes on the same tap. The event
    // and the chosen option both go to the view model.
    selectedEventForQuality.value?.let { event ->
        LiveSportsQualityDialog(
            event = event,
            copy = copy,
            onSelect = { option ->
                selectedEventForQuality.value = null
                viewModel.openEvent(event, option)
            },
            onDismiss = { selectedEventForQuality.value = null }
        )
    }
    requiredPlayerAction.value?.let { requirement ->
        LiveSportsPlayerDialog(requirement, copy, onDismiss = { requiredPlayerAction.value = null })
    }
}

/**
 * Category tabs use the category text itself as their key. Banner tabs are prefixed, so banner 7
 * becomes "banner-7".
 */
private val LiveSportsTabItem.key: String
    get() = when (this) {
        is LiveSportsTabItem.Events -> "events"
        is LiveSportsTabItem.Category -> category
        is LiveSportsTabItem.Banner -> "banner-${banner.id}"
    }

/**
 * The list below the tabs: the header, the launch notice, the page state, then the events of the
 * events tab, or the quality chips and the channels of a category or banner tab.
 */
internal fun addLiveSportsScreenItems(
    events: List<LiveSportsEventDto>,
    channels: List<LiveSportsChannelDto>,
    qualities: List<String>,
    copy: LiveSportsCopy,
    strings: AppStrings,
    onRetry: () -> Unit,
    selectedEventForQuality: MutableState<LiveSportsEventDto?>,
    requiredPlayerAction: MutableState<ExternalPlayerRequirement?>,
    onDismiss: () -> Unit,
    viewModel: LiveSportsViewModel,
    selectedFilter: State<LiveSportsTabItem>,
    selectedQuality: MutableState<String>,
    scope: LazyListScope,
) = with(scope) {
    // Reads the state value directly when the items are built, not through the lifecycle-aware
    // collection used above.
    val state = viewModel.uiState.value
    val tab = selectedFilter.value
    item(key = "header") {
        AppScreenHeader(
            title = copy.title,
            subtitle = copy.subtitle,
            eyebrow = copy.eyebrow,
            primaryActionLabel = copy.refresh,
            onPrimaryAction = onRetry
        )
    }
    // An unavailable notice takes precedence. A launch error shows as the title only when there is
    // no notice, and both are closed by onDismiss.
    if (state.unavailableNotice || state.launchError != null) {
        item(key = "notice") {
            ScreenStateCard(
                title = if (state.unavailableNotice) copy.unavailableTitle else state.launchError.orEmpty(),
                body = if (state.unavailableNotice) copy.unavailableBody else null,
                actionLabel = copy.close,
                onAction = onDismiss
            )
        }
    }
    // An error replaces the loading card. The loading card shows only while loading with no events
    // and no channels, so a refresh of a filled list shows no card.
    if (state.error != null) {
        item(key = "error") {
            ScreenStateCard(title = copy.errorTitle, body = state.error, actionLabel = strings.retry, onAction = onRetry)
        }
    } else if (state.loading && events.isEmpty() && channels.isEmpty()) {
        item(key = "loading") { ScreenStateCard(title = copy.loadingTitle, body = copy.loadingBody) }
    }
    if (tab is LiveSportsTabItem.Events) {
        // The empty message waits until loading ends, so a first load shows only the loading card.
        if (events.isEmpty() && !state.loading) {
            item(key = "no-events") { ScreenStateCard(title = copy.noEventsTitle, body = copy.noEventsBody) }
        }
        // Lazy-list keys must be unique, so event ids must not repeat. The "event-" prefix keeps
        // them apart from fixed keys such as "header".
        items(
            count = events.size,
            key = LiveSportsItemKey({ event: LiveSportsEventDto -> "event-${event.id}" }, events),
            contentType = LiveSportsItemContentType(LiveSportsNullContentType, events)
        ) { index ->
            LiveSportsEventItemContent(events, copy, viewModel, viewModel.uiState.collectAsStateWithLifecycle(), selectedEventForQuality)(this, index)
        }
        // The events tab ends here; the quality chips and channels below are for category and
        // banner tabs only.
        return@with
    }
    // A banner tab adds its 16:9 image, cropped, above the chips. It then lists channels without
    // any category filter.
    if (tab is LiveSportsTabItem.Banner) {
        item(key = "banner") {
            AsyncImage(
                model = tab.banner.imageUrl,
                contentDescription = tab.banner.title,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f)
                    .clip(RoundedCornerShape(22.dp)),
                contentScale = ContentScale.Crop
            )
        }
    }
    // The chips are in a nested horizontal row inside a single item, so they scroll sideways on
    // their own.
    item(key = "qualities") {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(copy.filterQuality, style = MaterialTheme.typography.labelLarge)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                items(
                    count = qualities.size,
                    key = LiveSportsItemKey({ quality: String -> quality }, qualities),
                    contentType = LiveSportsQualityFilterContentTypeProvider(LiveSportsQualityFilterNullContentType, qualities)
                ) { index ->
                    LiveSportsQualityFilterItem(qualities, selectedQuality.value) { selectedQuality.value = it }(this, index)
                }
            }
        }
    }
    // A channel must pass both tests: the category test applies only on a category tab, and the
    // quality test only when a quality other than "all" is chosen. With tab Tennis and quality
    // "HD", a Tennis channel with quality "FHD" is hidden, because the match is exact.
    val visibleChannels = channels.filter { channel ->
        (tab !is LiveSportsTabItem.Category || channel.category == tab.category) &&
            (selectedQuality.value == copy.allQualities || channel.quality == selectedQuality.value)
    }
    // As with events, the empty message waits until loading ends.
    if (visibleChannels.isEmpty() && !state.loading) {
        item(key = "no-channels") { ScreenStateCard(title = copy.emptyTitle, body = copy.emptyBody) }
    }
    // The keys are built from the filtered list, so a filter change moves items by id rather than
    // by position.
    items(
        count = visibleChannels.size,
        key = LiveSportsItemKey({ channel: LiveSportsChannelDto -> "channel-${channel.id}" }, visibleChannels),
        contentType = LiveSportsItemContentType(LiveSportsNullContentType, visibleChannels)
    ) { index ->
        LiveSportsChannelItemContent(visibleChannels, copy, viewModel, viewModel.uiState.collectAsStateWithLifecycle())(this, index)
    }
}

/**
 * Orders stream qualities from the best down: 4K, full HD, HD, SD, then anything else.
 */
internal fun liveSportsQualityRank(quality: String): Int {
    // Locale.ROOT keeps the upper-casing independent of the device language.
    val normalized = quality.uppercase(Locale.ROOT)
    // Order matters, because the later tests are substrings of earlier tokens. "UHD" and "FHD"
    // both contain "HD", so they must be caught first. "fhd 1080p" becomes "FHD 1080P" and ranks
    // 1, "HDR" ranks 2 and an empty string ranks 4.
    return when {
        "4K" in normalized || "UHD" in normalized || "2160" in normalized -> 0
        "FHD" in normalized || "1080" in normalized -> 1
        "HD" in normalized || "720" in normalized -> 2
        "SD" in normalized || "480" in normalized -> 3
        else -> 4
    }
}

/**
 * The channel options to pick from, best quality first; empty unless there are several.
 */
internal fun LiveSportsEventDto.availableQualityOptions(): List<LiveSportsChannelDto> =
    channelOptions
        .sortedBy { liveSportsQualityRank(it.quality.orEmpty()) }
        .takeIf { it.size > 1 }
        .orEmpty()

/**
 * The ended checks come first. An event with isEnded true and status "live" counts as ended, and
 * any other status, null included, counts as upcoming.
 */
private fun LiveSportsEventDto.matchState(): MatchState = when {
    isEnded || status == "ended" -> MatchState.ENDED
    status == "live" -> MatchState.LIVE
    else -> MatchState.UPCOMING
}

@Composable
internal fun QualityFilterChip(label: String, selected: Boolean, onClick: () -> Unit) {
    FilterChip(selected = selected, onClick = onClick, label = { Text(label) })
}

@Composable
internal fun LiveSportsChannelCard(
    channel: LiveSportsChannelDto,
    copy: LiveSportsCopy,
    launching: Boolean,
    onClick: () -> Unit,
) {
    LiveSportsCard(onClick) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AsyncImage(
                model = channel.logoUrl,
                contentDescription = null,
                modifier = Modifier
                    .size(56.dp)
                    .clip(RoundedCornerShape(14.dp)),
                contentScale = ContentScale.Fit
            )
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(channel.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Joins whichever of category and quality are non-null, e.g. "Football · HD". With
                // both null the line is empty.
                Text(listOfNotNull(channel.category, channel.quality).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
                channel.expiresAt?.let { Text("${copy.expiresAt} $it", style = MaterialTheme.typography.bodySmall) }
                // When playback is unavailable, the channel's own reason is shown if it has one,
                // otherwise the default text; the pill is active only when playback is available.
                Pill(
                    text = if (channel.playbackAvailable) copy.liveNow else channel.unavailableReason ?: copy.unavailableNow,
                    active = channel.playbackAvailable
                )
            }
            // Shows a spinner in place of the watch label while a launch is running.
            LiveSportsWatchLabel(copy, launching)
        }
    }
}

@Composable
internal fun LiveSportsEventCard(
    event: LiveSportsEventDto,
    copy: LiveSportsCopy,
    launching: Boolean,
    onClick: () -> Unit,
) {
    // The state picks both the pill text and whether the pill is active; only live events are
    // active.
    val matchState = event.matchState()
    LiveSportsCard(onClick) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Pill(
                    text = when (matchState) {
                        MatchState.LIVE -> copy.liveNow
                        MatchState.ENDED -> copy.matchEnded
                        MatchState.UPCOMING -> copy.liveEvent
                    },
                    active = matchState == MatchState.LIVE
                )
                // Same join as on the channel card: channel name and quality, skipping nulls.
                Text(listOfNotNull(event.channelName, event.channelQuality).joinToString(" · "), style = MaterialTheme.typography.labelMedium)
            }
            Text(event.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                TeamFlag(event.homeTeamFlagUrl)
                Text(event.homeTeamName, modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                Text(event.awayTeamName, modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold, textAlign = TextAlign.End)
                TeamFlag(event.awayTeamFlagUrl)
            }
            // Details and start time each get their own line, skipped when null.
            listOfNotNull(event.details, event.startsAt).forEach { Text(it, style = MaterialTheme.typography.bodySmall) }
            LiveSportsWatchLabel(copy, launching)
        }
    }
}

/**
 * Shared frame for the event and channel cards; the whole card is the click target.
 */
@Composable
private fun LiveSportsCard(onClick: () -> Unit, content: @Composable () -> Unit) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.62f),
            contentColor = MaterialTheme.colorScheme.onSurface
        )
    ) {
        Column(modifier = Modifier.padding(16.dp)) { content() }
    }
}

@Composable
private fun LiveSportsWatchLabel(copy: LiveSportsCopy, launching: Boolean) {
    // The launching flag comes from the caller; every card shown at that time gets the spinner.
    if (launching) {
        CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
    } else {
        Text(copy.watch, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
    }
}

@Composable
private fun TeamFlag(url: String?) {
    // A null URL draws nothing, so the weighted team name takes the space.
    if (url != null) {
        AsyncImage(
            model = url,
            contentDescription = null,
            modifier = Modifier
                .size(28.dp)
                .clip(CircleShape),
            contentScale = ContentScale.Crop
        )
    }
}

/**
 * Lists an event's channel options; a tap hands the chosen one to onSelect.
 */
@Composable
internal fun LiveSportsQualityDialog(
    event: LiveSportsEventDto,
    copy: LiveSportsCopy,
    onSelect: (LiveSportsChannelDto) -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(copy.chooseQuality) },
        text = {
            Column {
                // Shows the same sorted list that decided whether the dialog opens, so a tap
                // passes on one of those options.
                event.availableQualityOptions().forEach { option ->
                    TextButton(onClick = { onSelect(option) }) {
                        Text(listOfNotNull(option.quality, option.name).joinToString(" · "))
                    }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text(copy.close) } }
    )
}

/**
 * Asks to install or update the player; the action opens its store listing.
 */
@Composable
internal fun LiveSportsPlayerDialog(
    requirement: ExternalPlayerRequirement,
    copy: LiveSportsCopy,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    // Any requirement other than Install gets the update title and body.
    val install = requirement == ExternalPlayerRequirement.Install
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (install) copy.playerInstallTitle else copy.playerUpdateTitle) },
        text = { Text(if (install) copy.playerInstallBody else copy.playerUpdateBody) },
        confirmButton = {
            TextButton(
                onClick = {
                    ExternalPlayerLauncher.openStoreListing(context)
                    onDismiss()
                }
            ) { Text(copy.openStore) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(copy.close) } }
    )
}
