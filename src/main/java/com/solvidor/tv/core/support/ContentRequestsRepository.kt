/*
 * Submits and lists content requests for this installation through the mobile API. Each call
 * builds a new service for the backend URL resolved at that moment and sends the stored
 * installation id. Any failure is logged, with the HTTP error body when one can be read, and then
 * rethrown so callers still see it. The service factory and URL resolver come in as constructor
 * lambdas with defaults.
 */
package com.solvidor.tv.core.support

import android.util.Log
import com.solvidor.tv.core.model.CreateContentRequestDto
import com.solvidor.tv.core.model.CreateContentRequestResponseDto
import com.solvidor.tv.core.model.MobileSupportRequestItemDto
import com.solvidor.tv.core.network.BackendEnvironment
import com.solvidor.tv.core.network.MobileApiFactory
import com.solvidor.tv.core.network.MobileApiService
import com.solvidor.tv.core.notifications.InstallationIdStore
import retrofit2.HttpException

class ContentRequestsRepository(
    private val installationIdStore: InstallationIdStore,
    private val serviceFactory: (String) -> MobileApiService = { baseUrl -> MobileApiFactory.create(baseUrl) },
    private val backendResolver: () -> String = { BackendEnvironment.resolve().baseUrl },
) {
    private val logTag = "ContentRequestsRepository"

    // The server returns up to limit items, and only those with category "feature_request" are
    // kept, so the result can be shorter than limit.
    suspend fun listRequests(limit: Int = 20): List<MobileSupportRequestItemDto> {
        return try {
            resolveApi()
                .getSupportRequests(
                    installationId = installationIdStore.installationId,
                    limit = limit,
                )
                .items
                .filter { it.category == "feature_request" }
        } catch (error: Exception) {
            if (error is HttpException) {
                // Reading the body is wrapped so that a failure while reading it cannot replace
                // the original error, which is still rethrown.
                val body = runCatching { error.response()?.errorBody()?.string() }.getOrNull()
                Log.e(logTag, "listContentRequests failed body=$body", error)
            } else {
                Log.e(logTag, "listContentRequests failed", error)
            }
            throw error
        }
    }

    suspend fun submitRequest(
        contentType: String,
        title: String,
        details: String?,
        contactInfo: String?,
    ): CreateContentRequestResponseDto {
        return try {
            resolveApi().createContentRequest(
                CreateContentRequestDto(
                    installationId = installationIdStore.installationId,
                    contentType = contentType,
                    title = title.trim(),
                    details = details?.trim()?.takeIf { it.isNotBlank() },
                    contactInfo = contactInfo?.trim()?.takeIf { it.isNotBlank() },
                )
            )
        } catch (error: Exception) {
            if (error is HttpException) {
                val body = runCatching { error.response()?.errorBody()?.string() }.getOrNull()
                Log.e(logTag, "createContentRequest failed body=$body", error)
            } else {
                Log.e(logTag, "createContentRequest failed", error)
            }
            throw error
        }
    }

    // The base URL is resolved on every call, so a change of backend applies from the next request
    // onward.
    private fun resolveApi(): MobileApiService {
        return serviceFactory(backendResolver())
    }
}
