/*
 * Lists and submits support requests for this device's installation id through the mobile API.
 * Each call builds a service from the injected factory and backend resolver, then returns the item
 * list or the single created item from the response. Failures are logged, with the HTTP error body
 * when one is present, and rethrown unchanged so callers decide how to show them.
 */
package com.solvidor.tv.core.support

import android.util.Log

import com.solvidor.tv.core.model.CreateSupportAttachmentDto
import com.solvidor.tv.core.model.CreateSupportRequestDto
import com.solvidor.tv.core.model.MobileSupportRequestItemDto
import com.solvidor.tv.core.network.BackendEnvironment
import com.solvidor.tv.core.network.MobileApiFactory
import com.solvidor.tv.core.network.MobileApiService
import com.solvidor.tv.core.notifications.InstallationIdStore

import retrofit2.HttpException

class SupportRepository(
    private val installationIdStore: InstallationIdStore,
    private val serviceFactory: (String) -> MobileApiService = { baseUrl -> MobileApiFactory.create(baseUrl) },
    private val backendResolver: () -> String = { BackendEnvironment.resolve().baseUrl },
) {
    private val logTag = "SupportRepository"

    suspend fun listRequests(limit: Int = 20): List<MobileSupportRequestItemDto> = try {
        resolveApi().getSupportRequests(
            installationId = installationIdStore.installationId,
            limit = limit,
        ).items
    } catch (error: Exception) {
        logHttpFailure("getSupportRequests failed", error)
        throw error
    }

    suspend fun submitRequest(
        category: String,
        subject: String,
        message: String,
        contactName: String?,
        contactInfo: String?,
        attachment: CreateSupportAttachmentDto? = null,
    ): MobileSupportRequestItemDto = try {
        resolveApi().createSupportRequest(
            CreateSupportRequestDto(
                installationId = installationIdStore.installationId,
                category = category,
                subject = subject,
                message = message,
                contactName = contactName?.trim()?.ifBlank { null },
                contactInfo = contactInfo?.trim()?.ifBlank { null },
                attachment = attachment,
            ),
        ).request
    } catch (error: Exception) {
        logHttpFailure("createSupportRequest failed", error)
        throw error
    }

    private fun logHttpFailure(message: String, error: Exception) {
        if (error is HttpException) {
            // Reading the error body can throw. In that case runCatching gives a null body, and
            // the original error is still logged and rethrown.
            val body = runCatching {
                error.response()?.errorBody()?.string()
            }.getOrNull()
            Log.e(logTag, "$message body=$body", error)
            return
        }
        Log.e(logTag, message, error)
    }

    // A new service is built on every call, so a change in the resolved base URL applies from the
    // next request.
    private fun resolveApi(): MobileApiService = serviceFactory(backendResolver())
}
