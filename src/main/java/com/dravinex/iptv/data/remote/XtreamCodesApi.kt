/*
 * Retrofit interface to the player_api.php endpoint. Every call sends username and password as
 * query parameters. Each action except the login is fixed in the path's query string, and Retrofit
 * appends the @Query values after it. The calls are suspend functions that return Response, so
 * callers check the HTTP status and a possibly null body themselves.
 */
package com.dravinex.iptv.data.remote

import com.dravinex.iptv.data.model.LiveCategoryDto
import com.dravinex.iptv.data.model.LiveStreamDto
import com.dravinex.iptv.data.model.LoginResponseDto
import com.dravinex.iptv.data.model.SeriesDto
import com.dravinex.iptv.data.model.SeriesInfoResponseDto
import com.dravinex.iptv.data.model.ShortEpgResponseDto
import com.dravinex.iptv.data.model.VodInfoResponseDto
import com.dravinex.iptv.data.model.VodStreamDto

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The Xtream Codes player API: every call is player_api.php with the credentials, the action
 * picks the answer; no action is the login.
 */
interface XtreamCodesApi {

    /**
     * No action parameter: this plain credential request is the login, answered with user_info and
     * server_info.
     */
    @GET("player_api.php")
    suspend fun login(
        @Query("username") username: String,
        @Query("password") password: String
    ): Response<LoginResponseDto>

    @GET("player_api.php?action=get_live_categories")
    suspend fun getLiveCategories(
        @Query("username") username: String,
        @Query("password") password: String
    ): Response<List<LiveCategoryDto>>

    /**
     * Fetches all live streams in one list; no category is sent, so any filtering happens on the
     * client.
     */
    @GET("player_api.php?action=get_live_streams")
    suspend fun getLiveStreams(
        @Query("username") username: String,
        @Query("password") password: String
    ): Response<List<LiveStreamDto>>

    /**
     * stream_id selects one live channel; the listings come back with base64-encoded title and
     * description.
     */
    @GET("player_api.php?action=get_short_epg")
    suspend fun getShortEpg(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("stream_id") streamId: Int
    ): Response<ShortEpgResponseDto>

    /**
     * Movie categories have the same shape as live ones, so LiveCategoryDto is reused.
     */
    @GET("player_api.php?action=get_vod_categories")
    suspend fun getVodCategories(
        @Query("username") username: String,
        @Query("password") password: String
    ): Response<List<LiveCategoryDto>>

    @GET("player_api.php?action=get_vod_streams")
    suspend fun getVodStreams(
        @Query("username") username: String,
        @Query("password") password: String
    ): Response<List<VodStreamDto>>

    /**
     * vod_id selects one movie; the answer wraps its details in an info block.
     */
    @GET("player_api.php?action=get_vod_info")
    suspend fun getVodInfo(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("vod_id") vodId: Int
    ): Response<VodInfoResponseDto>

    /**
     * Series categories also reuse LiveCategoryDto.
     */
    @GET("player_api.php?action=get_series_categories")
    suspend fun getSeriesCategories(
        @Query("username") username: String,
        @Query("password") password: String
    ): Response<List<LiveCategoryDto>>

    @GET("player_api.php?action=get_series")
    suspend fun getSeries(
        @Query("username") username: String,
        @Query("password") password: String
    ): Response<List<SeriesDto>>

    /**
     * series_id selects one show; the answer carries its info, seasons and episodes.
     */
    @GET("player_api.php?action=get_series_info")
    suspend fun getSeriesInfo(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("series_id") seriesId: Int
    ): Response<SeriesInfoResponseDto>
}
