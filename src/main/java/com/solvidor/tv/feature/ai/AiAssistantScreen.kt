/*
 * Builds the catalog assistant: free-text search, preset chips, and two step-by-step guides, mood
 * then content kind, or genre then section for movies or series. AiAssistantScreen keeps every
 * text, choice and show flag in rememberSaveable states and passes them with the view model to a
 * list-content object. On each build, aiAssistantListContent reads them to choose which guide
 * panels and result cards exist. A step's choice either opens the next step or builds a query that
 * ends in runSearch. Helpers take MutableState<*> and cast it back with typed(), so states must
 * keep their created types.
 */
package com.solvidor.tv.feature.ai

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.solvidor.tv.core.data.CatalogRepository
import com.solvidor.tv.core.model.MobileAiAssistantResultDto
import com.solvidor.tv.core.ui.AppStrings
import com.solvidor.tv.core.ui.Pill
import com.solvidor.tv.core.ui.ScreenStateCard
import com.solvidor.tv.core.ui.SectionTitle
import com.solvidor.tv.core.ui.SimpleViewModelFactory
import com.solvidor.tv.core.ui.rememberAppStrings
import com.solvidor.tv.core.ui.runComposable

/**
 * The guide (and search mode) that the mood preset starts; the typed guides are named by their
 * content type, "movie" or "series".
 */
private const val MOOD_GUIDE = "mood"

/**
 * The moods that the mood guide lists, as the mood prompt names them.
 */
private val moodOptions = listOf("مرهق", "متوتر", "وحيد", "خفيف")

/**
 * The preset chips: the three guided presets that AiPresetSelectAction knows by label, and the
 * example request of the search field's placeholder.
 */
private val aiPromptPresets = listOf(
    AiPromptPreset(label = "حسب مزاجي اليوم", query = "حسب مزاجي اليوم", mode = MOOD_GUIDE),
    AiPromptPreset(label = "أبحث عن فيلم", query = "أبحث عن فيلم", mode = "movie"),
    AiPromptPreset(label = "أبحث عن مسلسل", query = "أبحث عن مسلسل", mode = "series"),
    AiPromptPreset(label = "أريد مسلسل تركي رومانسي", query = "أريد مسلسل تركي رومانسي", mode = "auto"),
)

/**
 * The assistant searches the app's own catalog from a typed query, a preset or a guide; a result
 * hands its slug to onOpenDetails.
 */
@Composable
fun AiAssistantScreen(
    repository: CatalogRepository,
    onOpenDetails: (String) -> Unit,
    onBack: () -> Unit,
) {
    // aiAssistantListContent is not composable and cannot call rememberAppStrings, so the strings
    // are obtained here and passed in.
    val strings = rememberAppStrings()
    // The factory runs only when the view model store has no instance yet, so the repository
    // passed on later recompositions is not used again.
    val viewModel: AiAssistantViewModel = viewModel(
        factory = SimpleViewModelFactory { AiAssistantViewModel(repository) }
    )
    // Kept as a State object rather than unwrapped, so the list content reads the current ui state
    // each time it builds, not a value frozen at this composition.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    // Null where there is no software keyboard; runSearch hides it through ?. for that reason.
    val keyboardController = LocalSoftwareKeyboardController.current
    // Text of the query field. runSearch also writes here, so after a guided search the field
    // shows the text that was actually sent.
    val query = rememberSaveable { mutableStateOf("") }
    // Mode sent with the query. It is "auto" for free text until runSearch stores a guided
    // search's mode, MOOD_GUIDE or the typed guide's kind.
    val mode = rememberSaveable { mutableStateOf("auto") }
    // An empty value means no guide. MOOD_GUIDE selects the list's mood branch, and any other
    // non-blank value selects the typed branch.
    val activeGuide = rememberSaveable { mutableStateOf("") }
    // Choices of the mood guide: the accepted mood, and the content kind that runMoodContentSearch
    // records when it searches.
    val selectedMood = rememberSaveable { mutableStateOf("") }
    val selectedContentKind = rememberSaveable { mutableStateOf("") }
    // Texts typed into the custom inputs. closeGuide leaves them as they are; startMoodGuide and
    // startTypedGuide clear only their own guide's pair.
    val customMood = rememberSaveable { mutableStateOf("") }
    val customContentKind = rememberSaveable { mutableStateOf("") }
    // Choices of the typed guide. The genre is set by acceptTypedGenre, and the section is written
    // by runTypedSectionSearch just before it searches.
    val selectedGenre = rememberSaveable { mutableStateOf("") }
    val customGenre = rememberSaveable { mutableStateOf("") }
    val selectedSection = rememberSaveable { mutableStateOf("") }
    val customSection = rememberSaveable { mutableStateOf("") }
    // Show flags: one picker and one custom input for each of the four steps. runSearch and
    // closeGuide set all eight to false, and each start or accept function turns on only its next
    // step.
    val showMoodPicker = rememberSaveable { mutableStateOf(false) }
    val showCustomMoodInput = rememberSaveable { mutableStateOf(false) }
    val showMoodContentPicker = rememberSaveable { mutableStateOf(false) }
    val showCustomContentKindInput = rememberSaveable { mutableStateOf(false) }
    val showGenrePicker = rememberSaveable { mutableStateOf(false) }
    val showCustomGenreInput = rememberSaveable { mutableStateOf(false) }
    val showSectionPicker = rememberSaveable { mutableStateOf(false) }
    val showCustomSectionInput = rememberSaveable { mutableStateOf(false) }

    // A new AiAssistantListContent is made on each recomposition, but it holds the same remembered
    // states, so nothing is lost when it is replaced. The trailing lambda is onOpenResult; it
    // casts each result to MobileAiAssistantResultDto, so the result items must hand over that
    // type.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        content = AiAssistantListContent(
            onBack, query, mode, showMoodPicker, showCustomMoodInput, showMoodContentPicker,
            showCustomContentKindInput, showGenrePicker, showCustomGenreInput, showSectionPicker,
            showCustomSectionInput, keyboardController, viewModel, uiState, aiPromptPresets, activeGuide,
            selectedMood, selectedContentKind, customMood, customContentKind, selectedGenre, customGenre,
            selectedSection, customSection, strings,
        ) { result -> AiAssistantResultOpenAction(onOpenDetails, result as MobileAiAssistantResultDto)() },
    )
}

/**
 * The list content and its actions hold the screen's states star-typed; this reads one back as the
 * type the screen made it with.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> MutableState<*>.typed(): MutableState<T> = this as MutableState<T>

/**
 * The assistant's list: back, hero, query field, presets, the active guide's steps, then the
 * loading, error, no-result or result items, with nearby results under their own title.
 */
internal fun aiAssistantListContent(
    onBack: () -> Unit,
    queryState: MutableState<*>,
    modeState: MutableState<*>,
    showMoodPickerState: MutableState<*>,
    showCustomMoodInputState: MutableState<*>,
    showMoodContentPickerState: MutableState<*>,
    showCustomContentKindInputState: MutableState<*>,
    showGenrePickerState: MutableState<*>,
    showCustomGenreInputState: MutableState<*>,
    showSectionPickerState: MutableState<*>,
    showCustomSectionInputState: MutableState<*>,
    keyboardController: SoftwareKeyboardController?,
    viewModel: AiAssistantViewModel,
    uiState: State<*>,
    presets: List<*>,
    activeGuideState: MutableState<*>,
    selectedMoodState: MutableState<*>,
    selectedContentKindState: MutableState<*>,
    customMoodState: MutableState<*>,
    customContentKindState: MutableState<*>,
    selectedGenreState: MutableState<*>,
    customGenreState: MutableState<*>,
    selectedSectionState: MutableState<*>,
    customSectionState: MutableState<*>,
    strings: AppStrings,
    onOpenResult: (Any?) -> Unit,
    scope: LazyListScope,
) = with(scope) {
    // Each state is cast back to the type the screen created it with. The casts are unchecked, so
    // a wrong type surfaces only later, when a value is used as that type.
    val query = queryState.typed<String>()
    val mode = modeState.typed<String>()
    val showMoodPicker = showMoodPickerState.typed<Boolean>()
    val showCustomMoodInput = showCustomMoodInputState.typed<Boolean>()
    val showMoodContentPicker = showMoodContentPickerState.typed<Boolean>()
    val showCustomContentKindInput = showCustomContentKindInputState.typed<Boolean>()
    val showGenrePicker = showGenrePickerState.typed<Boolean>()
    val showCustomGenreInput = showCustomGenreInputState.typed<Boolean>()
    val showSectionPicker = showSectionPickerState.typed<Boolean>()
    val showCustomSectionInput = showCustomSectionInputState.typed<Boolean>()
    val activeGuide = activeGuideState.typed<String>()
    val selectedMood = selectedMoodState.typed<String>()
    val selectedContentKind = selectedContentKindState.typed<String>()
    val customMood = customMoodState.typed<String>()
    val customContentKind = customContentKindState.typed<String>()
    val selectedGenre = selectedGenreState.typed<String>()
    val customGenre = customGenreState.typed<String>()
    val selectedSection = selectedSectionState.typed<String>()
    val customSection = customSectionState.typed<String>()
    // This cast requires the view model's flow to carry AiAssistantUiState. Reading .value here,
    // outside any item body, means that the choice among the loading, error and result items below
    // uses the state current at this build.
    val state = uiState.value as AiAssistantUiState
    // May be null; every picker below then falls back to an empty option list, which leaves only
    // the custom text input.
    val bootstrap = state.bootstrap
    @Suppress("UNCHECKED_CAST")
    val promptPresets = presets as List<AiPromptPreset>
    // One back action is shared by every step panel of either guide and is built once per list
    // build.
    val closeGuide = CloseGuideAction(
        activeGuide, selectedMood, selectedContentKind, selectedGenre, selectedSection, showMoodPicker,
        showCustomMoodInput, showMoodContentPicker, showCustomContentKindInput, showGenrePicker,
        showCustomGenreInput, showSectionPicker, showCustomSectionInput,
    )

    // This button leaves the screen through onBack; each step panel has its own back button
    // instead.
    item {
        IconButton(onClick = onBack, content = AiAssistantScreenComposables.backIcon)
    }
    // The hero card's content is a fixed composable and does not depend on any state.
    item(content = AiAssistantScreenComposables.heroItem)
    item {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Each keystroke writes query directly. No search starts until the IME search action
            // or the button below is used, and both are built from the same states.
            OutlinedTextField(
                value = query.value,
                onValueChange = { query.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = AiAssistantScreenComposables.queryFieldLabel,
                placeholder = AiAssistantScreenComposables.queryFieldPlaceholder,
                leadingIcon = AiAssistantScreenComposables.queryFieldIcon,
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(
                    onSearch = KeyboardSearchAction(
                        keyboardController, viewModel, query, mode, showMoodPicker, showCustomMoodInput,
                        showMoodContentPicker, showCustomContentKindInput, showGenrePicker,
                        showCustomGenreInput, showSectionPicker, showCustomSectionInput,
                    )
                ),
            )
            // Searches the field's current text in the current mode, the same search as the
            // keyboard's search key.
            Button(
                onClick = QuerySearchAction(
                    keyboardController, viewModel, query, mode, showMoodPicker, showCustomMoodInput,
                    showMoodContentPicker, showCustomContentKindInput, showGenrePicker, showCustomGenreInput,
                    showSectionPicker, showCustomSectionInput,
                ),
                content = AiAssistantScreenComposables.startSearchLabel,
            )
        }
    }
    item {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The key lambda reads each preset's label, so labels must be unique among the
            // presets, because a lazy row's keys must not repeat.
            items(
                count = promptPresets.size,
                key = AiPresetsKey({ preset -> (preset as AiPromptPreset).label }, promptPresets),
                contentType = AiPresetsContentType(AiPresetsDefaultContentType, promptPresets),
            ) { index ->
                PromptPresetChip(
                    preset = promptPresets[index],
                    onClick = AiPresetSelectAction(
                        promptPresets[index], mode, activeGuide, selectedMood, selectedContentKind, customMood,
                        customContentKind, showMoodPicker, showMoodContentPicker, showCustomMoodInput,
                        showCustomContentKindInput, showGenrePicker, showSectionPicker, selectedGenre,
                        customGenre, selectedSection, customSection, showCustomGenreInput,
                        showCustomSectionInput, query, keyboardController, viewModel,
                    ),
                )
            }
        }
    }

    // The mood branch's parts are separate ifs, so several can show at once. For example, after
    // acceptMood the summary card and the content-kind panel both appear, because selectedMood is
    // non-blank and showMoodContentPicker is true.
    if (activeGuide.value == MOOD_GUIDE) {
        // Open from startMoodGuide until a mood is accepted or a search runs.
        if (showMoodPicker.value) {
            item(content = AiAssistantScreenComposables.moodGuidePromptCard)
            item {
                // The options here are plain strings, so the selection lambda casts to String. An
                // empty subtitle gives no second title line, and searchStep false makes the custom
                // submit accept a mood instead of searching.
                GuideStepPanel(
                    "اختر مزاجك", "", "اكتب مزاجك", moodOptions, customMood.value, showCustomMoodInput.value, false,
                    { mood ->
                        AcceptMoodAction(
                            selectedMood, query, showMoodPicker, showCustomMoodInput, showMoodContentPicker,
                            showCustomContentKindInput,
                        )(mood as String)
                    },
                    { showCustomMoodInput.value = true },
                    { text -> customMood.value = text as String },
                    AcceptCustomMoodAction(
                        customMood, selectedMood, query, showMoodPicker, showCustomMoodInput, showMoodContentPicker,
                        showCustomContentKindInput,
                    ),
                    closeGuide, 0, 0,
                )(currentComposer, 0)
            }
        }
        // Built before the items because the summary card and the content-kind panel both search
        // through it.
        val moodContentSearch = MoodContentSearchAction(
            selectedContentKind, selectedMood, customMood, keyboardController, viewModel, query, mode,
            showMoodPicker, showCustomMoodInput, showMoodContentPicker, showCustomContentKindInput,
            showGenrePicker, showCustomGenreInput, showSectionPicker, showCustomSectionInput,
        )
        // The summary needs a non-blank mood. Accepting a blank custom mood sets selectedMood to
        // an empty string, so this card stays hidden while the content-kind panel still opens.
        if (selectedMood.value.isNotBlank()) {
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(24.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.62f)
                    )
                ) {
                    Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        // The subtitle is the query field's text, which acceptMood set to the
                        // mood; if the user later types in the field, this subtitle changes with
                        // it.
                        MoodGuideSummary(
                            strings.searchSmart, query.value, selectedMood.value, selectedContentKind.value,
                            customContentKind.value,
                            StartMoodGuideAction(
                                activeGuide, selectedMood, selectedContentKind, customMood, customContentKind,
                                showMoodPicker, showMoodContentPicker, showCustomMoodInput,
                                showCustomContentKindInput, showGenrePicker, showSectionPicker,
                            ),
                            {
                                // Reopens the content-kind step with its custom input closed. The
                                // summary stays because the mood is still set.
                                showMoodContentPicker.value = true
                                showCustomContentKindInput.value = false
                            },
                            { moodContentSearch(GuideOption("")) },
                        )(this, currentComposer, 0)
                    }
                }
            }
        }
        // Opened by acceptMood and by the summary's show-suggestions action, and closed by
        // runSearch.
        if (showMoodContentPicker.value) {
            item {
                // The content kinds are the bootstrap's section names wrapped as GuideOption, so a
                // picked chip goes straight to the mood search. searchStep true gives the field
                // and the button their search labels.
                GuideStepPanel(
                    strings.type, selectedMood.value, "اكتب نوع المحتوى",
                    bootstrap?.sections.orEmpty().map { GuideOption(it.name) },
                    customContentKind.value, showCustomContentKindInput.value, true,
                    { option -> moodContentSearch(option as GuideOption) },
                    { showCustomContentKindInput.value = true },
                    { text -> customContentKind.value = text as String },
                    CustomContentKindSearchAction(
                        customContentKind, selectedContentKind, selectedMood, customMood, keyboardController,
                        viewModel, query, mode, showMoodPicker, showCustomMoodInput, showMoodContentPicker,
                        showCustomContentKindInput, showGenrePicker, showCustomGenreInput, showSectionPicker,
                        showCustomSectionInput,
                    ),
                    closeGuide, 0, 0,
                )(currentComposer, 0)
            }
        }
    } else if (activeGuide.value.isNotBlank()) {
        // Any non-blank guide other than MOOD_GUIDE is typed. "movie" picks the movie labels and
        // categories, and every other name, such as "series", picks the series ones.
        val isMovieGuide = activeGuide.value == "movie"
        // The genre step, opened by startTypedGuide and closed once a genre is accepted.
        if (showGenrePicker.value) {
            item(content = AiAssistantScreenComposables.genreGuidePromptCard)
            item {
                // The genre names are plain strings, to match the String cast in the selection
                // lambda. Picking one moves on to the section step without searching.
                GuideStepPanel(
                    strings.genre, if (isMovieGuide) strings.movieFilterLabel else strings.seriesFilterLabel,
                    "اكتب التصنيف", bootstrap?.genres.orEmpty().map { it.name }, customGenre.value,
                    showCustomGenreInput.value, false,
                    { genre ->
                        AcceptTypedGenreAction(
                            selectedGenre, showGenrePicker, showCustomGenreInput, showSectionPicker,
                            showCustomSectionInput,
                        )(genre as String)
                    },
                    { showCustomGenreInput.value = true },
                    { text -> customGenre.value = text as String },
                    AcceptCustomGenreAction(
                        customGenre, selectedGenre, showGenrePicker, showCustomGenreInput, showSectionPicker,
                        showCustomSectionInput,
                    ),
                    closeGuide, 0, 0,
                )(currentComposer, 0)
            }
        }
        // The section step, opened by acceptTypedGenre; its subtitle repeats the accepted genre.
        if (showSectionPicker.value) {
            item {
                // Sections come from the bootstrap's movie or series category list. Picking one
                // records it and searches the genre plus that section in the guide's own mode.
                GuideStepPanel(
                    strings.section, selectedGenre.value, "اكتب القسم",
                    (if (isMovieGuide) bootstrap?.movieCategories else bootstrap?.seriesCategories).orEmpty()
                        .map { GuideOption(it.name) },
                    customSection.value, showCustomSectionInput.value, true,
                    { option ->
                        TypedSectionSearchAction(
                            selectedGenre, customGenre, selectedSection, activeGuide, keyboardController, viewModel,
                            query, mode, showMoodPicker, showCustomMoodInput, showMoodContentPicker,
                            showCustomContentKindInput, showGenrePicker, showCustomGenreInput, showSectionPicker,
                            showCustomSectionInput,
                        )(option as GuideOption)
                    },
                    { showCustomSectionInput.value = true },
                    { text -> customSection.value = text as String },
                    CustomSectionSearchAction(
                        customSection, selectedGenre, customGenre, selectedSection, activeGuide, keyboardController,
                        viewModel, query, mode, showMoodPicker, showCustomMoodInput, showMoodContentPicker,
                        showCustomContentKindInput, showGenrePicker, showCustomGenreInput, showSectionPicker,
                        showCustomSectionInput,
                    ),
                    closeGuide, 0, 0,
                )(currentComposer, 0)
            }
        }
    }

    val response = state.response
    // The order of these cases decides what shows. While loading, neither an error nor the
    // previous response is shown, and an error hides any response.
    when {
        state.loading -> item(content = AiAssistantScreenComposables.loadingCard)
        state.error != null -> item {
            // The error text becomes the card's title. The retry action is built from the query
            // and mode states, which runSearch wrote before searching, so they still hold the
            // failed text and mode unless the user has typed since.
            ScreenStateCard(
                title = state.error,
                content = {
                    Button(
                        onClick = RetrySearchAction(
                            keyboardController, viewModel, query, mode, showMoodPicker, showCustomMoodInput,
                            showMoodContentPicker, showCustomContentKindInput, showGenrePicker,
                            showCustomGenreInput, showSectionPicker, showCustomSectionInput,
                        ),
                        content = AiAssistantScreenComposables.retrySearchLabel,
                    )
                },
            )
        }
        // A null response adds no item, so only the field, the presets and any guide panels are
        // listed.
        response == null -> Unit
        // The no-results card needs both lists to be empty. With only nearby results, just their
        // section is shown.
        response.results.isEmpty() && response.nearbyResults.isEmpty() ->
            item(content = AiAssistantScreenComposables.noResultsCard)
        else -> {
            if (response.results.isNotEmpty()) {
                item { SectionTitle(title = strings.searchResultsSummary) }
                // Keys are prefixed "result-" here and "nearby-" below, so an id found in both
                // lists still gives unique keys within the one lazy list.
                items(
                    count = response.results.size,
                    key = AiResultsKey({ result -> "result-${(result as MobileAiAssistantResultDto).id}" }, response.results),
                    contentType = AiResultsContentType(AiResultsDefaultContentType, response.results),
                ) { index -> AiResultCardItem(response.results, onOpenResult)(this, index, currentComposer, 0) }
            }
            if (response.nearbyResults.isNotEmpty()) {
                // The nearby section gets its own title and follows the main results, or stands
                // alone when there are no main results.
                item(content = AiAssistantScreenComposables.nearbyResultsTitle)
                items(
                    count = response.nearbyResults.size,
                    key = AiNearbyResultsKey({ result -> "nearby-${(result as MobileAiAssistantResultDto).id}" }, response.nearbyResults),
                    contentType = AiNearbyResultsContentType(AiNearbyResultsDefaultContentType, response.nearbyResults),
                ) { index -> AiNearbyResultCardItem(response.nearbyResults, onOpenResult)(this, index, currentComposer, 0) }
            }
        }
    }
}

/**
 * One guide step: its options as chips, and a custom text that the user may type instead. The last
 * step of a guide (searchStep) searches; the first one shows the next step's suggestions.
 * changedFlags and defaultFlags are not read; every caller passes 0.
 */
internal fun guideStepPanel(
    title: String,
    subtitle: String,
    inputLabel: String,
    options: List<*>,
    customText: String,
    showCustomInput: Boolean,
    searchStep: Boolean,
    onOptionSelected: (Any?) -> Unit,
    onShowCustomInput: () -> Unit,
    onCustomTextChange: (Any?) -> Unit,
    onSubmitCustom: () -> Unit,
    onBack: () -> Unit,
    changedFlags: Int,
    defaultFlags: Int,
    composer: Composer?,
    changed: Int,
) = runComposable(composer, changed) {
    // The card fills the list's width, like the result cards, so guide steps line up with them.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.62f)
        )
    ) {
        Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // This back button runs the onBack passed to the panel, the guide-level action,
                // and not the screen's back.
                IconButton(onClick = onBack, content = AiAssistantScreenComposables.backIcon)
                // A blank subtitle becomes null, so SectionTitle draws no second line.
                SectionTitle(title = title, subtitle = subtitle.ifBlank { null }, modifier = Modifier.weight(1f))
            }
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Options may be GuideOption or any other value; other values show their toString.
                // onOptionSelected receives the item unchanged, so the caller's cast must match
                // what it put in the list.
                items(options) { option ->
                    AssistChip(
                        onClick = { onOptionSelected(option) },
                        label = { Text(if (option is GuideOption) option.label else option.toString()) },
                        colors = AssistChipDefaults.assistChipColors(
                            containerColor = MaterialTheme.colorScheme.surface,
                            labelColor = MaterialTheme.colorScheme.onSurface
                        )
                    )
                }
            }
            // The custom input starts behind a text button labelled inputLabel. onShowCustomInput
            // sets the caller's flag, and the field appears when the list is next built with that
            // flag true.
            if (showCustomInput) {
                // The value comes from the caller's state and each edit goes back through
                // onCustomTextChange; without that write the field would not change. Nothing here
                // checks the text, so a blank submit still goes through.
                OutlinedTextField(
                    value = customText,
                    onValueChange = onCustomTextChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = if (searchStep) AiAssistantScreenComposables.contentKindOrSectionLabel else { { Text(inputLabel) } },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { onSubmitCustom() }),
                )
                // Search steps get the suggest-from-content label, and the other steps get
                // show-suggestions.
                Button(
                    onClick = onSubmitCustom,
                    content = if (searchStep) AiAssistantScreenComposables.suggestFromContentLabel else AiAssistantScreenComposables.showSuggestionsLabel,
                )
            } else {
                TextButton(onClick = onShowCustomInput) {
                    Text(inputLabel)
                }
            }
        }
    }
}

/**
 * The mood guide's choices so far, with its actions: change the mood, show the content kinds again,
 * or search the app's content for the mood alone.
 */
internal fun moodGuideSummary(
    title: String,
    subtitle: String,
    mood: String,
    contentKind: String,
    customContentKind: String,
    onChangeMood: () -> Unit,
    onShowSuggestions: () -> Unit,
    onSuggestFromContent: () -> Unit,
    scope: ColumnScope,
    composer: Composer?,
    changed: Int,
) = runComposable(composer, changed) {
    // Runs in the caller's ColumnScope, so the title, pills and buttons stack inside the card's
    // column.
    with(scope) {
        SectionTitle(title = title, subtitle = subtitle.ifBlank { null })
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Blank values are dropped and repeats are merged. For example, mood "calm", kind ""
            // and custom kind "calm" give one pill, while "calm", "x" and "y" give three.
            listOf(mood, contentKind, customContentKind).filter { it.isNotBlank() }.distinct().forEach { choice ->
                Pill(text = choice, active = true)
            }
        }
        // A LazyRow keeps the three buttons on one scrolling line, however wide their labels are.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            item { OutlinedButton(onClick = onChangeMood, content = AiAssistantScreenComposables.changeMoodLabel) }
            item { OutlinedButton(onClick = onShowSuggestions, content = AiAssistantScreenComposables.showSuggestionsLabel) }
            item { Button(onClick = onSuggestFromContent, content = AiAssistantScreenComposables.suggestFromContentLabel) }
        }
    }
}

/**
 * The text field's IME search action: the KeyboardActionScope is not used, and the search is the
 * same as runQuerySearch's.
 */
internal fun runKeyboardSearch(
    keyboardController: SoftwareKeyboardController?,
    viewModel: AiAssistantViewModel,
    query: MutableState<*>,
    mode: MutableState<*>,
    showMoodPicker: MutableState<*>,
    showCustomMoodInput: MutableState<*>,
    showMoodContentPicker: MutableState<*>,
    showCustomContentKindInput: MutableState<*>,
    showGenrePicker: MutableState<*>,
    showCustomGenreInput: MutableState<*>,
    showSectionPicker: MutableState<*>,
    showCustomSectionInput: MutableState<*>,
    scope: KeyboardActionScope,
) = runQuerySearch(
    keyboardController, viewModel, query, mode, showMoodPicker, showCustomMoodInput, showMoodContentPicker,
    showCustomContentKindInput, showGenrePicker, showCustomGenreInput, showSectionPicker, showCustomSectionInput,
)

/**
 * Searches the query field's text in the current mode.
 */
internal fun runQuerySearch(
    keyboardController: SoftwareKeyboardController?,
    viewModel: AiAssistantViewModel,
    query: MutableState<*>,
    mode: MutableState<*>,
    showMoodPicker: MutableState<*>,
    showCustomMoodInput: MutableState<*>,
    showMoodContentPicker: MutableState<*>,
    showCustomContentKindInput: MutableState<*>,
    showGenrePicker: MutableState<*>,
    showCustomGenreInput: MutableState<*>,
    showSectionPicker: MutableState<*>,
    showCustomSectionInput: MutableState<*>,
) = runSearch(
    keyboardController, viewModel, query.typed(), mode.typed(), showMoodPicker.typed(), showCustomMoodInput.typed(),
    showMoodContentPicker.typed(), showCustomContentKindInput.typed(), showGenrePicker.typed(),
    showCustomGenreInput.typed(), showSectionPicker.typed(), showCustomSectionInput.typed(),
    query.value as String, mode.value as String,
)

/**
 * Retrying is runQuerySearch again, so it sends whatever the query field and mode hold now.
 */
internal fun retrySearch(
    keyboardController: SoftwareKeyboardController?,
    viewModel: AiAssistantViewModel,
    query: MutableState<*>,
    mode: MutableState<*>,
    showMoodPicker: MutableState<*>,
    showCustomMoodInput: MutableState<*>,
    showMoodContentPicker: MutableState<*>,
    showCustomContentKindInput: MutableState<*>,
    showGenrePicker: MutableState<*>,
    showCustomGenreInput: MutableState<*>,
    showSectionPicker: MutableState<*>,
    showCustomSectionInput: MutableState<*>,
) = runQuerySearch(
    keyboardController, viewModel, query, mode, showMoodPicker, showCustomMoodInput, showMoodContentPicker,
    showCustomContentKindInput, showGenrePicker, showCustomGenreInput, showSectionPicker, showCustomSectionInput,
)

/**
 * Searches the typed custom content kind with the chosen mood.
 */
internal fun runCustomContentKindSearch(
    customContentKind: MutableState<*>,
    selectedContentKind: MutableState<*>,
    selectedMood: MutableState<*>,
    customMood: MutableState<*>,
    keyboardController: SoftwareKeyboardController?,
    viewModel: AiAssistantViewModel,
    query: MutableState<*>,
    mode: MutableState<*>,
    showMoodPicker: MutableState<*>,
    showCustomMoodInput: MutableState<*>,
    showMoodContentPicker: MutableState<*>,
    showCustomContentKindInput: MutableState<*>,
    showGenrePicker: MutableState<*>,
    showCustomGenreInput: MutableState<*>,
    showSectionPicker: MutableState<*>,
    showCustomSectionInput: MutableState<*>,
) = runMoodContentSearch(
    selectedContentKind.typed(), selectedMood.typed(), customMood.typed(), keyboardController, viewModel,
    query.typed(), mode.typed(), showMoodPicker.typed(), showCustomMoodInput.typed(), showMoodContentPicker.typed(),
    showCustomContentKindInput.typed(), showGenrePicker.typed(), showCustomGenreInput.typed(),
    showSectionPicker.typed(), showCustomSectionInput.typed(), GuideOption(customContentKind.value as String),
)

/**
 * Searches the typed custom section with the chosen genre.
 */
internal fun runCustomSectionSearch(
    customSection: MutableState<*>,
    selectedGenre: MutableState<*>,
    customGenre: MutableState<*>,
    selectedSection: MutableState<*>,
    activeGuide: MutableState<*>,
    keyboardController: SoftwareKeyboardController?,
    viewModel: AiAssistantViewModel,
    query: MutableState<*>,
    mode: MutableState<*>,
    showMoodPicker: MutableState<*>,
    showCustomMoodInput: MutableState<*>,
    showMoodContentPicker: MutableState<*>,
    showCustomContentKindInput: MutableState<*>,
    showGenrePicker: MutableState<*>,
    showCustomGenreInput: MutableState<*>,
    showSectionPicker: MutableState<*>,
    showCustomSectionInput: MutableState<*>,
) = runTypedSectionSearch(
    selectedGenre.typed(), customGenre.typed(), selectedSection.typed(), activeGuide.typed(), keyboardController,
    viewModel, query.typed(), mode.typed(), showMoodPicker.typed(), showCustomMoodInput.typed(),
    showMoodContentPicker.typed(), showCustomContentKindInput.typed(), showGenrePicker.typed(),
    showCustomGenreInput.typed(), showSectionPicker.typed(), showCustomSectionInput.typed(),
    GuideOption(customSection.value as String),
)

/**
 * Accepts the typed custom mood.
 */
internal fun acceptCustomMood(
    customMood: MutableState<*>,
    selectedMood: MutableState<*>,
    query: MutableState<*>,
    showMoodPicker: MutableState<*>,
    showCustomMoodInput: MutableState<*>,
    showMoodContentPicker: MutableState<*>,
    showCustomContentKindInput: MutableState<*>,
) = acceptMood(
    selectedMood.typed(), query.typed(), showMoodPicker.typed(), showCustomMoodInput.typed(),
    showMoodContentPicker.typed(), showCustomContentKindInput.typed(), customMood.value as String,
)

/**
 * Accepts the typed custom genre.
 */
internal fun acceptCustomGenre(
    customGenre: MutableState<*>,
    selectedGenre: MutableState<*>,
    showGenrePicker: MutableState<*>,
    showCustomGenreInput: MutableState<*>,
    showSectionPicker: MutableState<*>,
    showCustomSectionInput: MutableState<*>,
) = acceptTypedGenre(
    selectedGenre.typed(), showGenrePicker.typed(), showCustomGenreInput.typed(), showSectionPicker.typed(),
    showCustomSectionInput.typed(), customGenre.value as String,
)

/**
 * Closes the active guide: no guide, no choices, every picker and custom input hidden.
 */
internal fun closeGuide(
    activeGuide: MutableState<*>,
    selectedMood: MutableState<*>,
    selectedContentKind: MutableState<*>,
    selectedGenre: MutableState<*>,
    selectedSection: MutableState<*>,
    showMoodPicker: MutableState<*>,
    showCustomMoodInput: MutableState<*>,
    showMoodContentPicker: MutableState<*>,
    showCustomContentKindInput: MutableState<*>,
    showGenrePicker: MutableState<*>,
    showCustomGenreInput: MutableState<*>,
    showSectionPicker: MutableState<*>,
    showCustomSectionInput: MutableState<*>,
) {
    // The guide and the choices go back to empty strings, so neither guide branch of the list is
    // built. The custom texts are kept.
    listOf(activeGuide, selectedMood, selectedContentKind, selectedGenre, selectedSection).forEach { choice ->
        choice.typed<String>().value = ""
    }
    // All eight show flags go false, including those of the guide that was not active.
    listOf(
        showMoodPicker, showCustomMoodInput, showMoodContentPicker, showCustomContentKindInput, showGenrePicker,
        showCustomGenreInput, showSectionPicker, showCustomSectionInput,
    ).forEach { flag -> flag.typed<Boolean>().value = false }
}

/**
 * Starts the mood guide afresh at its first step, the mood.
 */
internal fun startMoodGuide(
    activeGuide: MutableState<String>,
    selectedMood: MutableState<String>,
    selectedContentKind: MutableState<String>,
    customMood: MutableState<String>,
    customContentKind: MutableState<String>,
    showMoodPicker: MutableState<Boolean>,
    showMoodContentPicker: MutableState<Boolean>,
    showCustomMoodInput: MutableState<Boolean>,
    showCustomContentKindInput: MutableState<Boolean>,
    showGenrePicker: MutableState<Boolean>,
    showSectionPicker: MutableState<Boolean>,
) {
    // Choices and custom texts are cleared first, so the mood step starts with no summary card and
    // an empty custom field.
    activeGuide.value = MOOD_GUIDE
    selectedMood.value = ""
    selectedContentKind.value = ""
    customMood.value = ""
    customContentKind.value = ""
    // Only the mood picker opens. The typed guide's pickers are closed, but its custom-input flags
    // are left as they are; they are read only inside the typed branch, and startTypedGuide resets
    // them.
    showMoodPicker.value = true
    showMoodContentPicker.value = false
    showCustomMoodInput.value = false
    showCustomContentKindInput.value = false
    showGenrePicker.value = false
    showSectionPicker.value = false
}

/**
 * Starts the typed guide for kind ("movie" or "series") afresh at its first step, the genre.
 */
internal fun startTypedGuide(
    activeGuide: MutableState<String>,
    selectedGenre: MutableState<String>,
    customGenre: MutableState<String>,
    selectedSection: MutableState<String>,
    customSection: MutableState<String>,
    selectedMood: MutableState<String>,
    selectedContentKind: MutableState<String>,
    showGenrePicker: MutableState<Boolean>,
    showCustomGenreInput: MutableState<Boolean>,
    showSectionPicker: MutableState<Boolean>,
    showCustomSectionInput: MutableState<Boolean>,
    showMoodPicker: MutableState<Boolean>,
    showMoodContentPicker: MutableState<Boolean>,
    kind: String,
) {
    // kind becomes both the list's branch choice and the search mode that runTypedSectionSearch
    // later passes. Any value other than "movie" gets the series lists.
    activeGuide.value = kind
    selectedGenre.value = ""
    customGenre.value = ""
    selectedSection.value = ""
    customSection.value = ""
    // The mood choices are cleared as well, but the custom mood and content-kind texts are not.
    selectedMood.value = ""
    selectedContentKind.value = ""
    // Only the genre picker opens. The mood guide's custom-input flags are left as they are; they
    // are read only in the mood branch, and startMoodGuide resets them.
    showGenrePicker.value = true
    showCustomGenreInput.value = false
    showSectionPicker.value = false
    showCustomSectionInput.value = false
    showMoodPicker.value = false
    showMoodContentPicker.value = false
}

/**
 * Puts text and searchMode in the query field and mode, closes every picker and custom input,
 * hides the keyboard and searches.
 */
internal fun runSearch(
    keyboardController: SoftwareKeyboardController?,
    viewModel: AiAssistantViewModel,
    query: MutableState<String>,
    mode: MutableState<String>,
    showMoodPicker: MutableState<Boolean>,
    showCustomMoodInput: MutableState<Boolean>,
    showMoodContentPicker: MutableState<Boolean>,
    showCustomContentKindInput: MutableState<Boolean>,
    showGenrePicker: MutableState<Boolean>,
    showCustomGenreInput: MutableState<Boolean>,
    showSectionPicker: MutableState<Boolean>,
    showCustomSectionInput: MutableState<Boolean>,
    text: String,
    searchMode: String,
) {
    // Query and mode are written before searching, so the field shows what was sent and a later
    // runQuerySearch or retrySearch repeats it. For example, a mood search sets mode to
    // MOOD_GUIDE.
    query.value = text
    mode.value = searchMode
    // Closing every step ends the guide's panels, but activeGuide and the choices stay set. In the
    // mood guide, the summary card therefore remains above the results.
    listOf(
        showMoodPicker, showCustomMoodInput, showMoodContentPicker, showCustomContentKindInput, showGenrePicker,
        showCustomGenreInput, showSectionPicker, showCustomSectionInput,
    ).forEach { flag -> flag.value = false }
    // A null controller skips the hide, and the search still runs.
    keyboardController?.hide()
    // The text and the mode go to the view model as given; blank text is not filtered here.
    viewModel.search(text, searchMode)
}

/**
 * Searches the chosen mood (or the typed one) with the picked content kind, in mood mode.
 */
internal fun runMoodContentSearch(
    selectedContentKind: MutableState<String>,
    selectedMood: MutableState<String>,
    customMood: MutableState<String>,
    keyboardController: SoftwareKeyboardController?,
    viewModel: AiAssistantViewModel,
    query: MutableState<String>,
    mode: MutableState<String>,
    showMoodPicker: MutableState<Boolean>,
    showCustomMoodInput: MutableState<Boolean>,
    showMoodContentPicker: MutableState<Boolean>,
    showCustomContentKindInput: MutableState<Boolean>,
    showGenrePicker: MutableState<Boolean>,
    showCustomGenreInput: MutableState<Boolean>,
    showSectionPicker: MutableState<Boolean>,
    showCustomSectionInput: MutableState<Boolean>,
    item: GuideOption,
) {
    // Recorded before searching, so the summary card's pills include the picked kind.
    selectedContentKind.value = item.label
    // The text is the selected mood, or the custom mood when none is selected, plus the option's
    // queryToken, trimmed. Mood "tired" with token "comedy" gives "tired comedy"; with both moods
    // blank it is just "comedy".
    runSearch(
        keyboardController, viewModel, query, mode, showMoodPicker, showCustomMoodInput, showMoodContentPicker,
        showCustomContentKindInput, showGenrePicker, showCustomGenreInput, showSectionPicker, showCustomSectionInput,
        "${selectedMood.value.ifBlank { customMood.value }} ${item.queryToken}".trim(), MOOD_GUIDE,
    )
}

/**
 * Searches the chosen genre (or the typed one) with the picked section, in the guide's own mode,
 * "movie" or "series".
 */
internal fun runTypedSectionSearch(
    selectedGenre: MutableState<String>,
    customGenre: MutableState<String>,
    selectedSection: MutableState<String>,
    activeGuide: MutableState<String>,
    keyboardController: SoftwareKeyboardController?,
    viewModel: AiAssistantViewModel,
    query: MutableState<String>,
    mode: MutableState<String>,
    showMoodPicker: MutableState<Boolean>,
    showCustomMoodInput: MutableState<Boolean>,
    showMoodContentPicker: MutableState<Boolean>,
    showCustomContentKindInput: MutableState<Boolean>,
    showGenrePicker: MutableState<Boolean>,
    showCustomGenreInput: MutableState<Boolean>,
    showSectionPicker: MutableState<Boolean>,
    showCustomSectionInput: MutableState<Boolean>,
    item: GuideOption,
) {
    // Recorded first, as this guide's chosen section.
    selectedSection.value = item.label
    // The text is the genre, or the custom genre when none is selected, plus the section's
    // queryToken, trimmed. The mode is the guide's own name, so a movie guide searches in "movie"
    // mode.
    runSearch(
        keyboardController, viewModel, query, mode, showMoodPicker, showCustomMoodInput, showMoodContentPicker,
        showCustomContentKindInput, showGenrePicker, showCustomGenreInput, showSectionPicker, showCustomSectionInput,
        "${selectedGenre.value.ifBlank { customGenre.value }} ${item.queryToken}".trim(), activeGuide.value,
    )
}

/**
 * Takes mood as the guide's mood, shows it in the query field and moves on to the content kinds.
 */
internal fun acceptMood(
    selectedMood: MutableState<String>,
    query: MutableState<String>,
    showMoodPicker: MutableState<Boolean>,
    showCustomMoodInput: MutableState<Boolean>,
    showMoodContentPicker: MutableState<Boolean>,
    showCustomContentKindInput: MutableState<Boolean>,
    mood: String,
) {
    // Trimmed once for both the choice and the query field: "  calm " becomes "calm". A blank mood
    // becomes an empty string, which keeps the summary hidden.
    selectedMood.value = mood.trim()
    query.value = mood.trim()
    // Hands over from the mood step to the content-kind step, with both custom inputs closed.
    showMoodPicker.value = false
    showCustomMoodInput.value = false
    showMoodContentPicker.value = true
    showCustomContentKindInput.value = false
}

/**
 * Takes genre as the typed guide's genre and moves on to the sections.
 */
internal fun acceptTypedGenre(
    selectedGenre: MutableState<String>,
    showGenrePicker: MutableState<Boolean>,
    showCustomGenreInput: MutableState<Boolean>,
    showSectionPicker: MutableState<Boolean>,
    showCustomSectionInput: MutableState<Boolean>,
    genre: String,
) {
    // Trimmed like the mood. Unlike acceptMood, it leaves the query field alone, so the field
    // keeps its text until the search writes it.
    selectedGenre.value = genre.trim()
    showGenrePicker.value = false
    showCustomGenreInput.value = false
    // Hands over from the genre step to the section step, with both custom inputs closed.
    showSectionPicker.value = true
    showCustomSectionInput.value = false
}

/**
 * The list's hero card; its content is a shared composable held in AiAssistantScreenComposables.
 */
@Composable
internal fun AiHeroPanel() {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(28.dp),
        content = AiAssistantScreenComposables.heroContent,
    )
}

/**
 * Chip for one preset. The click action comes from the caller, so what a preset does is decided
 * where the list builds it.
 */
@Composable
internal fun PromptPresetChip(preset: AiPromptPreset, onClick: () -> Unit) {
    AssistChip(
        onClick = onClick,
        label = { Text(preset.label) },
        colors = AssistChipDefaults.assistChipColors(
            containerColor = MaterialTheme.colorScheme.surface,
            labelColor = MaterialTheme.colorScheme.onSurface
        )
    )
}

/**
 * A result: its poster, title, subtitle and the reason the assistant gives for it.
 */
@Composable
internal fun AiResultCard(item: MobileAiAssistantResultDto, onClick: () -> Unit) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.62f)
        )
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The poster comes first, and the banner is used when there is none. The image keeps a
            // fixed slot, 72 dp wide and 108 dp tall at 2:3, even with no URL.
            AsyncImage(
                model = item.posterUrl ?: item.bannerUrl,
                contentDescription = item.title,
                modifier = Modifier
                    .width(72.dp)
                    .aspectRatio(2f / 3f)
                    .clip(RoundedCornerShape(14.dp)),
                contentScale = ContentScale.Crop
            )
            // Takes the width left after the image and the icon, so long titles wrap to at most
            // two lines instead of pushing the icon out.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    text = item.title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // The subtitle line is dropped when it is null; the reason line is always drawn.
                item.subtitle?.let { subtitle ->
                    Text(
                        text = subtitle,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.72f)
                    )
                }
                Text(
                    text = item.reason,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.72f)
                )
            }
            // The trailing play icon is a fixed shared composable; the whole card, not the icon,
            // carries the click.
            AiAssistantScreenComposables.resultPlayIcon()
        }
    }
}
