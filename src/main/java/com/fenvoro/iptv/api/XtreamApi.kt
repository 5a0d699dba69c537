/*
 * Wraps the stream server's player API. Every request goes through call, which adds the
 * credentials and an action as query parameters to player_api.php, runs on the IO dispatcher and
 * returns the parsed JSON. The public getters take the part they need and map it onto the data
 * classes with Gson through the reified to helper; login, getVodInfo and getShortEpg first unwrap
 * a named member. The build*Url functions make playback URLs on the same server, with the
 * credentials as path segments, and do no network work.
 */
package com.fenvoro.iptv.api

import android.util.Base64
import com.dravinex.iptv.data.local.UserPreferences
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The Xtream Codes player API of the stream server the program names
 * (UserPreferences.DEFAULT_STREAM_URL). Every call throws on a network or server error; field names
 * are the server's JSON keys.
 */
object XtreamApi {

    private val server = UserPreferences.DEFAULT_STREAM_URL.trimEnd('/')
    private val gson = Gson()
    /**
     * Reads may wait up to 30 s, twice the connect limit.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Gson maps JSON keys to these properties by name, so the snake_case names must match the
     * server's keys exactly.
     */
    data class Category(val category_id: String, val category_name: String)

    data class LiveStream(val stream_id: Int, val name: String, val stream_icon: String?, val category_id: String)

    data class VodStream(
        val stream_id: Int,
        val name: String,
        val stream_icon: String?,
        val rating: String?,
        val category_id: String,
        val container_extension: String?,
    )

    data class SeriesInfo(val series_id: Int, val name: String, val cover: String?, val rating: String?, val category_id: String)

    /**
     * episodes maps each string key of the answer to its list of episodes; either part may be
     * absent.
     */
    data class SeriesDetail(val info: Info?, val episodes: Map<String, List<Episode>>?)

    data class Info(val cover: String?, val genre: String?, val rating: String?, val cast: String?, val plot: String?)

    data class Episode(
        val id: String?,
        val episode_num: Int?,
        val title: String?,
        val container_extension: String?,
        val season: Int?,
        val info: EpisodeInfo?,
    )

    data class EpisodeInfo(val duration: String?)

    /**
     * title and description arrive as base64; getShortEpg replaces them with the decoded text.
     */
    data class EpgListing(val title: String?, val start: String?, val end: String?, val description: String?)

    /**
     * auth is the field login's callers check: 1 means the credentials were accepted.
     */
    data class UserInfo(val auth: Int?, val status: String?, val exp_date: String?, val max_connections: String?)

    data class VodInfo(
        val movie_image: String?,
        val genre: String?,
        val plot: String?,
        val cast: String?,
        val director: String?,
        val releasedate: String?,
        val rating: String?,
        val duration: String?,
    )

    /**
     * The HttpUrl builder percent-encodes each value, so credentials that contain reserved
     * characters reach the server intact.
     */
    private suspend fun call(username: String, password: String, vararg query: Pair<String, String>): JsonElement =
        withContext(Dispatchers.IO) {
            val url = "$server/player_api.php".toHttpUrl().newBuilder()
                .addQueryParameter("username", username)
                .addQueryParameter("password", password)
                .apply { query.forEach { (k, v) -> addQueryParameter(k, v) } }
                .build()
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                JsonParser.parseString(response.body?.string() ?: "")
            }
        }

    /**
     * The anonymous TypeToken keeps the full generic type, so List<Category> yields Category
     * objects rather than generic maps.
     */
    private inline fun <reified T> JsonElement.to(): T = gson.fromJson(this, object : TypeToken<T>() {}.type)

    /** The account behind the credentials; auth is 1 when they are valid. */
    suspend fun login(username: String, password: String): UserInfo =
        call(username, password).asJsonObject.get("user_info")?.to<UserInfo>() ?: throw IOException("Risposta non valida")

    /**
     * The list calls need a JSON array at the top level of the answer.
     */
    suspend fun getLiveCategories(username: String, password: String): List<Category> =
        call(username, password, "action" to "get_live_categories").to()

    suspend fun getLiveStreams(username: String, password: String): List<LiveStream> =
        call(username, password, "action" to "get_live_streams").to()

    suspend fun getVodCategories(username: String, password: String): List<Category> =
        call(username, password, "action" to "get_vod_categories").to()

    suspend fun getVodStreams(username: String, password: String): List<VodStream> =
        call(username, password, "action" to "get_vod_streams").to()

    /**
     * A missing info, or one that is not an object, gives null instead of an error.
     */
    suspend fun getVodInfo(username: String, password: String, vodId: Int): VodInfo? =
        call(username, password, "action" to "get_vod_info", "vod_id" to vodId.toString())
            .asJsonObject.get("info")?.takeIf { it.isJsonObject }?.to()

    suspend fun getSeriesCategories(username: String, password: String): List<Category> =
        call(username, password, "action" to "get_series_categories").to()

    suspend fun getSeries(username: String, password: String): List<SeriesInfo> =
        call(username, password, "action" to "get_series").to()

    /**
     * The whole answer maps onto SeriesDetail; Gson ignores any keys other than info and episodes.
     */
    suspend fun getSeriesInfo(username: String, password: String, seriesId: Int): SeriesDetail =
        call(username, password, "action" to "get_series_info", "series_id" to seriesId.toString()).to()

    /** The guide of a channel; titles and descriptions arrive base64-encoded and are decoded. */
    suspend fun getShortEpg(username: String, password: String, streamId: Int): List<EpgListing> =
        call(username, password, "action" to "get_short_epg", "stream_id" to streamId.toString())
            .asJsonObject.get("epg_listings")?.to<List<EpgListing>>().orEmpty()
            .map { it.copy(title = decode(it.title), description = decode(it.description)) }

    /**
     * Text that is not valid base64 is kept as it came, and null stays null; "SGVsbG8=" becomes
     * "Hello".
     */
    private fun decode(value: String?): String? = try {
        value?.let { String(Base64.decode(it, Base64.DEFAULT), Charsets.UTF_8) }
    } catch (_: IllegalArgumentException) {
        value
    }

    fun buildStreamUrl(username: String, password: String, streamId: Int): String =
        "$server/live/$username/$password/$streamId"

    /**
     * The extension follows a dot, so id 42 with "mkv" ends in "/42.mkv".
     */
    fun buildMovieUrl(username: String, password: String, vodId: Int, extension: String): String =
        "$server/movie/$username/$password/$vodId.$extension"

    /**
     * Same shape as the movie URL, but under /series/ and with the episode's string id.
     */
    fun buildSeriesUrl(username: String, password: String, episodeId: String, extension: String): String =
        "$server/series/$username/$password/$episodeId.$extension"
}
