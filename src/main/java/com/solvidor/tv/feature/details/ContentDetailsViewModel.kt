/*
 * Loads one title's detail by slug as soon as the view model is built, then loads its
 * recommendations. Each stage is published through one read-only state flow for the screen. Both
 * loads share loadJob, so a refresh stops whichever stage is running before starting over.
 * Recommendations are requested only after the detail succeeds. It also passes watch-start and
 * external-player handoff calls to the repository, and one of those calls retries transient
 * network or server failures.
 */
package com.solvidor.tv.feature.details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solvidor.tv.core.data.CatalogRepository
import com.solvidor.tv.core.model.ContentDetailResponse
import com.solvidor.tv.core.model.ContentRecommendationsResponse
import com.solvidor.tv.core.model.ExternalPlayerHandoffDto
import com.solvidor.tv.core.model.WatchHandoffDto
import com.solvidor.tv.core.ui.toUserFacingMessage
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

class ContentDetailsViewModel(
    private val slug: String,
    private val repository: CatalogRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(ContentDetailsUiState())
    val uiState: StateFlow<ContentDetailsUiState> = _uiState.asStateFlow()

    /**
     * The dialog the watch flow shows (message, source check, player install or update); null when
     * none is open.
     */
    internal val watchDialog = MutableStateFlow<WatchDialogState?>(null)

    /** The detail or recommendations request in flight; a refresh cancels it. */
    private var loadJob: Job? = null

    init {
        refresh()
    }

    fun refresh() {
        // Cancelling first keeps a slower, older request from overwriting the state of the newer
        // one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // A fresh state drops any earlier detail, recommendations and errors while loading.
            _uiState.value = ContentDetailsUiState(isLoading = true)
            runCatching<ContentDetailResponse> { repository.getContentDetail(slug) }
                .onSuccess {
                    _uiState.value = ContentDetailsUiState(
                        isLoading = false,
                        detail = it,
                        isLoadingRecommendations = true,
                    )
                    // This starts a separate job and stores it in loadJob, so a later refresh
                    // cancels the recommendations request rather than the finished detail job.
                    loadRecommendations()
                }
                .onFailure { throwable ->
                    ensureActive()
                    // The ensureActive call above rethrows when the job is cancelled, so a
                    // superseded load never shows its cancellation as an error; isNotFound is set
                    // only for an HTTP 404.
                    _uiState.value = ContentDetailsUiState(
                        isLoading = false,
                        errorMessage = throwable.toUserFacingMessage(),
                        isNotFound = throwable is HttpException && throwable.code() == 404,
                    )
                }
        }
    }

    private fun loadRecommendations() {
        loadJob = viewModelScope.launch {
            runCatching<ContentRecommendationsResponse> { repository.getContentRecommendations(slug) }
                .onSuccess { recommendations ->
                    _uiState.value = _uiState.value.copy(
                        isLoadingRecommendations = false,
                        recommendations = recommendations,
                        recommendationsErrorMessage = null,
                    )
                }
                .onFailure { throwable ->
                    ensureActive()
                    // copy keeps the loaded detail, so a recommendations failure only fills its
                    // own error field.
                    _uiState.value = _uiState.value.copy(
                        isLoadingRecommendations = false,
                        recommendationsErrorMessage = throwable.toUserFacingMessage(),
                    )
                }
        }
    }

    suspend fun createWatchHandoff(handoff: WatchHandoffDto): ExternalPlayerHandoffDto {
        return repository.createWatchHandoff(handoff)
    }

    suspend fun recordWatchStart(contentId: Int) {
        repository.recordWatchStart(contentId)
    }

    /**
     * Tries at most three times: a non-transient error is rethrown at once, a transient one waits
     * 350 ms after the first attempt and 800 ms after the second, and the third failure is
     * rethrown whatever its kind.
     */
    suspend fun createWatchHandoffWithRetry(handoff: WatchHandoffDto): ExternalPlayerHandoffDto {
        var lastError: Throwable? = null
        repeat(3) { attempt ->
            try {
                return repository.createWatchHandoff(handoff)
            } catch (throwable: Throwable) {
                lastError = throwable
                if (!throwable.isTransientWatchHandoffError() || attempt == 2) throw throwable
                // Back off before retrying a transient failure.
                delay(if (attempt == 0) 350L else 800L)
            }
        }
        throw lastError ?: IllegalStateException("Watch handoff failed")
    }

    /**
     * Connection, timeout and host-lookup failures plus the listed HTTP statuses count as worth
     * retrying; any other error, including other HTTP codes, ends the retry loop.
     */
    private fun Throwable.isTransientWatchHandoffError(): Boolean {
        return when (this) {
            is ConnectException,
            is SocketTimeoutException,
            is UnknownHostException -> true
            is HttpException -> code() in setOf(408, 409, 425, 429, 500, 502, 503, 504)
            else -> false
        }
    }
}
