/*
 * Declares the backend's mobile HTTP endpoints as a Retrofit interface, which
 * MobileApiFactory.create turns into an implementation for a given base URL. Every path is
 * relative with no leading slash, so it is appended to the base URL's path instead of replacing
 * it. Each method suspends and returns the decoded body; a non-2xx response is raised as
 * retrofit2.HttpException instead. Nullable @Query arguments left null are dropped from the URL,
 * while defaulted non-null ones such as page and limit are always sent.
 */
package com.solvidor.tv.core.network

import com.solvidor.tv.core.model.BootstrapResponse
import com.solvidor.tv.core.model.CatalogPageResponse
import com.solvidor.tv.core.model.ContentDetailResponse
import com.solvidor.tv.core.model.ContentRecommendationsResponse
import com.solvidor.tv.core.model.CreateContentRequestDto
import com.solvidor.tv.core.model.CreateContentRequestResponseDto
import com.solvidor.tv.core.model.CreateSupportRequestDto
import com.solvidor.tv.core.model.CreateSupportRequestResponseDto
import com.solvidor.tv.core.model.ExternalPlayerHandoffDto
import com.solvidor.tv.core.model.FollowUpsResponse
import com.solvidor.tv.core.model.HomeResponse
import com.solvidor.tv.core.model.InstallationHeartbeatRequestDto
import com.solvidor.tv.core.model.InstallationHeartbeatResponseDto
import com.solvidor.tv.core.model.LiveSportsChannelsResponseDto
import com.solvidor.tv.core.model.LiveSportsEventDto
import com.solvidor.tv.core.model.LiveSportsHandoffDto
import com.solvidor.tv.core.model.LiveSportsHandoffRequestDto
import com.solvidor.tv.core.model.MobileAiAssistantRequestDto
import com.solvidor.tv.core.model.MobileAiAssistantResponseDto
import com.solvidor.tv.core.model.MobileAppUpdateDto
import com.solvidor.tv.core.model.MobileNotificationPreferencesDto
import com.solvidor.tv.core.model.MobileNotificationsResponseDto
import com.solvidor.tv.core.model.MobileSeriesNotificationPreferenceDto
import com.solvidor.tv.core.model.MobileSeriesNotificationPreferencesResponseDto
import com.solvidor.tv.core.model.MobileSupportRequestsResponseDto
import com.solvidor.tv.core.model.NotificationOpenedRequestDto
import com.solvidor.tv.core.model.NotificationOpenedResponseDto
import com.solvidor.tv.core.model.PushInstallationRequestDto
import com.solvidor.tv.core.model.PushInstallationResponseDto
import com.solvidor.tv.core.model.PushTokenRefreshRequestDto
import com.solvidor.tv.core.model.UpdateMobileNotificationPreferencesRequestDto
import com.solvidor.tv.core.model.UpdateMobileSeriesNotificationPreferenceRequestDto
import com.solvidor.tv.core.model.VerifyDirectSourceRequestDto
import com.solvidor.tv.core.model.VerifyDirectSourceResponseDto
import com.solvidor.tv.core.model.WatchHandoffRequestDto
import com.solvidor.tv.core.model.WatchStartRequestDto
import com.solvidor.tv.core.model.WatchStartResponseDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface MobileApiService {

    @GET("api/mobile/app-update")
    suspend fun getAppUpdate(): MobileAppUpdateDto

    @GET("api/mobile/bootstrap")
    suspend fun getBootstrap(): BootstrapResponse

    /**
     * Both filters are optional; with neither set, the request is a bare GET api/mobile/home with
     * no query string.
     */
    @GET("api/mobile/home")
    suspend fun getHome(
        @Query("initialOnly") initialOnly: Boolean? = null,
        @Query("contentRatings") contentRatings: String? = null,
    ): HomeResponse

    /**
     * page and limit always go out, so getCatalog(search = "x") requests
     * api/mobile/catalog?page=1&limit=20&search=x. The slug arguments travel under the shorter
     * names section, genre and tag.
     */
    @GET("api/mobile/catalog")
    suspend fun getCatalog(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20,
        @Query("contentType") contentType: String? = null,
        @Query("search") search: String? = null,
        @Query("section") sectionSlug: String? = null,
        @Query("genre") genreSlug: String? = null,
        @Query("tag") tagSlug: String? = null,
        @Query("contentRatings") contentRatings: String? = null,
    ): CatalogPageResponse

    /**
     * query is required and always sent as q; Retrofit URL-encodes it before appending.
     */
    @GET("api/mobile/search")
    suspend fun searchCatalog(
        @Query("q") query: String,
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20,
        @Query("installationId") installationId: String? = null,
        @Query("contentRatings") contentRatings: String? = null,
    ): CatalogPageResponse

    /**
     * Unlike searchCatalog, the input travels as a JSON body encoded by the factory's Json
     * instance, so null fields are omitted from it.
     */
    @POST("api/mobile/ai/search")
    suspend fun searchWithAiAssistant(
        @Body request: MobileAiAssistantRequestDto,
    ): MobileAiAssistantResponseDto

    /**
     * installationId is required here, unlike the optional one on searchCatalog, and limit
     * defaults to 30 rather than 20.
     */
    @GET("api/mobile/follow-ups")
    suspend fun getFollowUps(
        @Query("installationId") installationId: String,
        @Query("limit") limit: Int = 30,
        @Query("contentRatings") contentRatings: String? = null,
    ): FollowUpsResponse

    /**
     * The slug fills the {slug} segment and is percent-encoded, so a "/" inside it becomes %2F and
     * cannot add path segments.
     */
    @GET("api/mobile/content/{slug}")
    suspend fun getContentDetail(
        @Path("slug") slug: String,
        @Query("installationId") installationId: String? = null,
    ): ContentDetailResponse

    @GET("api/mobile/content/{slug}/recommendations")
    suspend fun getContentRecommendations(
        @Path("slug") slug: String,
        @Query("contentRatings") contentRatings: String? = null,
    ): ContentRecommendationsResponse

    @POST("api/mobile/content-requests")
    suspend fun createContentRequest(
        @Body request: CreateContentRequestDto,
    ): CreateContentRequestResponseDto

    /**
     * Shares its path with getSupportRequests; only the HTTP method separates creating a request
     * from listing them.
     */
    @POST("api/mobile/support/requests")
    suspend fun createSupportRequest(
        @Body request: CreateSupportRequestDto,
    ): CreateSupportRequestResponseDto

    @GET("api/mobile/support/requests")
    suspend fun getSupportRequests(
        @Query("installationId") installationId: String,
        @Query("limit") limit: Int = 20,
    ): MobileSupportRequestsResponseDto

    /**
     * The watch endpoints all POST JSON bodies, and each decodes into its own response type.
     */
    @POST("api/mobile/watch/start")
    suspend fun recordWatchStart(
        @Body request: WatchStartRequestDto,
    ): WatchStartResponseDto

    @POST("api/mobile/watch/verify-source")
    suspend fun verifyDirectSource(
        @Body request: VerifyDirectSourceRequestDto,
    ): VerifyDirectSourceResponseDto

    /**
     * Both handoff calls return a handoff description, built from separate request and response
     * types for regular titles and live sports.
     */
    @POST("api/mobile/watch/handoff")
    suspend fun createWatchHandoff(
        @Body request: WatchHandoffRequestDto,
    ): ExternalPlayerHandoffDto

    @POST("api/mobile/live-sports/handoff")
    suspend fun createLiveSportsHandoff(
        @Body request: LiveSportsHandoffRequestDto,
    ): LiveSportsHandoffDto

    @POST("api/mobile/heartbeat")
    suspend fun recordInstallationHeartbeat(
        @Body request: InstallationHeartbeatRequestDto,
    ): InstallationHeartbeatResponseDto

    /**
     * Registration and token refresh both decode into PushInstallationResponseDto, so callers can
     * handle the two results the same way.
     */
    @POST("api/mobile/notifications/register")
    suspend fun registerPushInstallation(
        @Body request: PushInstallationRequestDto,
    ): PushInstallationResponseDto

    @POST("api/mobile/notifications/token/refresh")
    suspend fun refreshPushToken(
        @Body request: PushTokenRefreshRequestDto,
    ): PushInstallationResponseDto

    @GET("api/mobile/notifications")
    suspend fun getUnreadNotifications(
        @Query("installationId") installationId: String,
        @Query("limit") limit: Int = 30,
    ): MobileNotificationsResponseDto

    /**
     * The GET and the PUT share this path, and the update answers with the same
     * MobileNotificationPreferencesDto shape as the read.
     */
    @GET("api/mobile/notifications/preferences")
    suspend fun getNotificationPreferences(
        @Query("installationId") installationId: String,
    ): MobileNotificationPreferencesDto

    @PUT("api/mobile/notifications/preferences")
    suspend fun updateNotificationPreferences(
        @Body request: UpdateMobileNotificationPreferencesRequestDto,
    ): MobileNotificationPreferencesDto

    /**
     * seriesIds is one string, so several ids have to be combined into it by the caller; null
     * omits the filter and sends only installationId.
     */
    @GET("api/mobile/notifications/series/preferences")
    suspend fun getSeriesNotificationPreferences(
        @Query("installationId") installationId: String,
        @Query("seriesIds") seriesIds: String? = null,
    ): MobileSeriesNotificationPreferencesResponseDto

    /**
     * seriesId becomes its decimal text in the path, e.g. 42 yields
     * api/mobile/notifications/series/42, and the new preference goes in the body.
     */
    @PUT("api/mobile/notifications/series/{seriesId}")
    suspend fun updateSeriesNotificationPreference(
        @Path("seriesId") seriesId: Int,
        @Body request: UpdateMobileSeriesNotificationPreferenceRequestDto,
    ): MobileSeriesNotificationPreferenceDto

    /**
     * The body identifies the opened notification; the call is a POST with no query parameters.
     */
    @POST("api/mobile/notifications/opened")
    suspend fun recordNotificationOpened(
        @Body request: NotificationOpenedRequestDto,
    ): NotificationOpenedResponseDto

    /**
     * Takes no parameters, so every call requests the same URL.
     */
    @GET("api/mobile/live-sports/channels")
    suspend fun getLiveSportsChannels(): LiveSportsChannelsResponseDto

    /**
     * eventId is inserted as the last path segment, e.g. 7 yields api/mobile/live-sports/events/7.
     */
    @GET("api/mobile/live-sports/events/{eventId}")
    suspend fun getLiveSportsEvent(
        @Path("eventId") eventId: Int,
    ): LiveSportsEventDto
}
