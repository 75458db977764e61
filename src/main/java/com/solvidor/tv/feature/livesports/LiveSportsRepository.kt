/*
 * Fetches live-sports data from the mobile backend and rewrites relative image URLs in each
 * response to absolute ones, using the same base URL that served it. Every request first resolves
 * the backend base URL and builds a service for it, so a backend change takes effect on the next
 * call. The channels page is kept in memory and, when a cache store is given, also persisted. A
 * failed page fetch falls back to those copies, while event and handoff requests have no fallback.
 */
package com.solvidor.tv.feature.livesports

import com.solvidor.tv.core.model.LiveSportsBannerDto
import com.solvidor.tv.core.model.LiveSportsChannelDto
import com.solvidor.tv.core.model.LiveSportsChannelsResponseDto
import com.solvidor.tv.core.model.LiveSportsEventDto
import com.solvidor.tv.core.model.LiveSportsHandoffDto
import com.solvidor.tv.core.model.LiveSportsHandoffRequestDto
import com.solvidor.tv.core.model.LiveSportsHomeCardDto
import com.solvidor.tv.core.network.BackendEnvironment
import com.solvidor.tv.core.network.MobileApiFactory
import com.solvidor.tv.core.network.MobileApiService

class LiveSportsRepository(
    private val serviceFactory: (String) -> MobileApiService = { baseUrl ->
        MobileApiFactory.create(baseUrl)
    },
    private val backendResolver: () -> String = {
        BackendEnvironment.resolve().baseUrl
    },
    private val cacheStore: LiveSportsCacheStore? = null,
    private val installationIdProvider: (() -> String?)? = null
) {
    // Volatile makes a page stored on one thread visible to others. Concurrent fetches are not
    // coordinated, so the last completed write wins.
    @Volatile
    private var cachedPage: LiveSportsChannelsResponseDto? = null

    // On a failed request, falls back to the in-memory page, then to the persisted cache.
    suspend fun getLiveSportsPage(): LiveSportsChannelsResponseDto {
        val (baseUrl, service) = resolveApi()
        return runCatching {
            service.getLiveSportsChannels().resolveAssets(baseUrl)
        }.onSuccess { page ->
            cachedPage = page
            // Only successful pages are stored, and they already hold absolute URLs, so a later
            // fallback returns usable image links.
            cacheStore?.writeLiveSportsChannels(page)
        }.getOrElse {
            // If neither copy exists, the original request failure is rethrown unchanged.
            cachedPage
                ?: cacheStore?.readLiveSportsChannels()
                ?: throw it
        }
    }

    // Never touches the network. A page read from the persisted store is also kept in memory, so
    // later calls skip the store.
    suspend fun getCachedLiveSportsPage(): LiveSportsChannelsResponseDto? {
        return cachedPage
            ?: cacheStore?.readLiveSportsChannels()?.also { cachedPage = it }
    }

    // Each call makes a fresh request through getLiveSportsPage, so it can return cached channels
    // when the request fails.
    suspend fun getChannels(): List<LiveSportsChannelDto> = getLiveSportsPage().channels

    suspend fun getHomeCard(): LiveSportsHomeCardDto? = getLiveSportsPage().homeCard

    suspend fun getEvent(eventId: Int): LiveSportsEventDto {
        val (baseUrl, service) = resolveApi()
        return service.getLiveSportsEvent(eventId).resolveAssets(baseUrl)
    }

    // The installation id is null when no provider was given or when the provider returns null.
    suspend fun createHandoff(channelId: Int): LiveSportsHandoffDto {
        val (baseUrl, service) = resolveApi()
        return service.createLiveSportsHandoff(
            LiveSportsHandoffRequestDto(
                channelId,
                installationIdProvider?.invoke()
            )
        ).resolveAssets(baseUrl)
    }

    fun resolveEndpointUrl(): String {
        return "api/mobile/live-sports/resolve".toAbsoluteUrl(backendResolver())
    }

    // The base URL is resolved once per call and returned with the service, so asset URLs point at
    // the same backend the data came from.
    private fun resolveApi(): Pair<String, MobileApiService> {
        val baseUrl = backendResolver()
        return baseUrl to serviceFactory(baseUrl)
    }

    // Only the embedded channel's logo is rewritten.
    private fun LiveSportsHandoffDto.resolveAssets(baseUrl: String): LiveSportsHandoffDto {
        return copy(channel = channel.resolveAssets(baseUrl))
    }

    private fun LiveSportsChannelsResponseDto.resolveAssets(baseUrl: String): LiveSportsChannelsResponseDto {
        return copy(
            channels = channels.map { it.resolveAssets(baseUrl) },
            events = events.map { it.resolveAssets(baseUrl) },
            banners = banners.map { it.resolveAssets(baseUrl) }
        )
    }

    private fun LiveSportsChannelDto.resolveAssets(baseUrl: String): LiveSportsChannelDto {
        return copy(logoUrl = logoUrl?.toAbsoluteUrl(baseUrl))
    }

    private fun LiveSportsBannerDto.resolveAssets(baseUrl: String): LiveSportsBannerDto {
        return copy(imageUrl = imageUrl.toAbsoluteUrl(baseUrl))
    }

    // Flag URLs stay null when absent, and each channel option is rewritten with the same base
    // URL.
    private fun LiveSportsEventDto.resolveAssets(baseUrl: String): LiveSportsEventDto {
        return copy(
            channelOptions = channelOptions.map { it.resolveAssets(baseUrl) },
            homeTeamFlagUrl = homeTeamFlagUrl?.toAbsoluteUrl(baseUrl),
            awayTeamFlagUrl = awayTeamFlagUrl?.toAbsoluteUrl(baseUrl)
        )
    }

    private fun String.toAbsoluteUrl(baseUrl: String): String {
        if (startsWith("http://") || startsWith("https://")) {
            return this
        }
        return buildString {
            append(baseUrl.trimEnd('/'))
            if (!startsWith("/")) {
                append('/')
            }
            append(this@toAbsoluteUrl.trimStart('/'))
        }
    }
}
