/*
 * Fetches movie and series catalogue data from an Xtream Codes server and maps the wire DTOs into
 * domain models, wrapping each outcome in a Result. Every public method follows the same path: it
 * resolves the API client and credentials through the private get extension, performs one request,
 * treats a non-successful HTTP status as an exception, and maps the body. Null fields are replaced
 * with empty strings, zero or empty collections, while optional fields stay nullable. All work
 * runs inside safeCall, so missing settings, network errors and bad status codes all reach callers
 * as Result.failure rather than thrown exceptions.
 */
package com.dravinex.iptv.data.repository

import com.dravinex.iptv.data.local.UserPreferences
import com.dravinex.iptv.data.remote.XtreamCodesApi
import com.dravinex.iptv.data.remote.XtreamCodesApiFactory
import com.dravinex.iptv.domain.model.SeriesCategory
import com.dravinex.iptv.domain.model.SeriesDetail
import com.dravinex.iptv.domain.model.SeriesEpisode
import com.dravinex.iptv.domain.model.SeriesInfo
import com.dravinex.iptv.domain.model.SeriesSeason
import com.dravinex.iptv.domain.model.SeriesShow
import com.dravinex.iptv.domain.model.VodCategory
import com.dravinex.iptv.domain.model.VodInfo
import com.dravinex.iptv.domain.model.VodStream
import com.dravinex.iptv.domain.repository.VodRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class VodRepositoryImpl @Inject constructor(
    private val apiFactory: XtreamCodesApiFactory,
    private val userPreferences: UserPreferences
) : VodRepository {

    /**
     * Moves the block onto the IO dispatcher and turns any Exception it throws into
     * Result.failure. Because the catch is for Exception, errors that are not Exceptions are not
     * caught and still propagate.
     */
    private suspend fun <T> safeCall(block: suspend () -> T): Result<T> = withContext(Dispatchers.IO) {
        try {
            Result.success(block())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getVodCategories(): Result<List<VodCategory>> = safeCall {
        // Destructuring works through the componentN functions of the ApiWithCreds data class. A
        // missing URL, username or password throws here, so no request is sent.
        val (api, username, password) = apiFactory.get()
        val response = api.getVodCategories(username, password)
        // A non-2xx status becomes an exception carrying the status code. For example, a 401
        // yields "VOD categories error: 401" as a failure.
        if (!response.isSuccessful) throw Exception("VOD categories error: ${response.code()}")
        // A successful response with a null body yields an empty list, not a failure. Missing ids
        // and names become "", so several categories can share an empty categoryId.
        response.body()?.map { dto ->
            VodCategory(
                categoryId = dto.categoryId ?: "",
                categoryName = dto.categoryName ?: "",
                parentId = dto.parentId
            )
        } ?: emptyList()
    }

    override suspend fun getVodStreams(): Result<List<VodStream>> = safeCall {
        val (api, username, password) = apiFactory.get()
        val response = api.getVodStreams(username, password)
        if (!response.isSuccessful) throw Exception("VOD streams error: ${response.code()}")
        // Missing num and streamId default to 0. As a result, two streams without ids both end up
        // with streamId 0.
        response.body()?.map { dto ->
            VodStream(
                num = dto.num ?: 0,
                name = dto.name ?: "",
                streamId = dto.streamId ?: 0,
                streamIcon = dto.streamIcon,
                rating = dto.rating,
                categoryId = dto.categoryId,
                containerExtension = dto.containerExtension
            )
        } ?: emptyList()
    }

    override suspend fun getVodInfo(vodId: Int): Result<VodInfo> = safeCall {
        val (api, username, password) = apiFactory.get()
        val response = api.getVodInfo(username, password, vodId = vodId)
        if (!response.isSuccessful) throw Exception("VOD info error: ${response.code()}")
        // The response body and its info are both optional. A successful response with no body
        // still produces a VodInfo whose fields are all null.
        val dto = response.body()
        val info = dto?.info
        VodInfo(
            movieImage = info?.movieImage,
            genre = info?.genre,
            plot = info?.plot,
            cast = info?.cast,
            rating = info?.rating,
            director = info?.director,
            releaseDate = info?.releaseDate,
            durationSecs = info?.durationSecs
        )
    }

    /**
     * Maps categories the same way as the VOD categories, but without a parentId.
     */
    override suspend fun getSeriesCategories(): Result<List<SeriesCategory>> = safeCall {
        val (api, username, password) = apiFactory.get()
        val response = api.getSeriesCategories(username, password)
        if (!response.isSuccessful) throw Exception("Series categories error: ${response.code()}")
        response.body()?.map { dto ->
            SeriesCategory(
                categoryId = dto.categoryId ?: "",
                categoryName = dto.categoryName ?: ""
            )
        } ?: emptyList()
    }

    override suspend fun getSeries(): Result<List<SeriesShow>> = safeCall {
        val (api, username, password) = apiFactory.get()
        val response = api.getSeries(username, password)
        if (!response.isSuccessful) throw Exception("Series error: ${response.code()}")
        response.body()?.map { dto ->
            SeriesShow(
                num = dto.num ?: 0,
                name = dto.name ?: "",
                seriesId = dto.seriesId ?: 0,
                cover = dto.cover,
                plot = dto.plot,
                cast = dto.cast,
                director = dto.director,
                genre = dto.genre,
                releaseDate = dto.releaseDate,
                rating = dto.rating,
                categoryId = dto.categoryId
            )
        } ?: emptyList()
    }

    /**
     * A successful response with a null body yields empty info, no seasons and no episodes instead
     * of a failure.
     */
    override suspend fun getSeriesInfo(seriesId: Int): Result<SeriesDetail> = safeCall {
        val (api, username, password) = apiFactory.get()
        val response = api.getSeriesInfo(username, password, seriesId = seriesId)
        if (!response.isSuccessful) throw Exception("Series info error: ${response.code()}")
        val dto = response.body()
        val info = dto?.info
        // Seasons without a number become season 0, so after the ascending sort they come first.
        // For example, raw seasons 2, null and 1 come out in the order 0, 1, 2.
        val seasons = dto?.seasons?.map { s ->
            SeriesSeason(
                seasonNumber = s.seasonNumber ?: 0,
                name = s.name,
                overview = s.overview,
                airDate = s.airDate,
                episodeCount = s.episodeCount,
                cover = s.cover,
                coverBig = s.coverBig
            )
        }?.sortedBy { it.seasonNumber } ?: emptyList()

        // Season keys arrive as strings; unparsable ones map to season 0
        val episodes = dto?.episodes?.mapKeys { it.key.toIntOrNull() ?: 0 }
            ?.mapValues { (_, epList) ->
            epList.map { ep ->
                SeriesEpisode(
                    id = ep.id ?: "",
                    title = ep.title,
                    season = ep.season,
                    episodeNum = ep.episodeNum,
                    containerExtension = ep.containerExtension,
                    directSource = ep.directSource,
                    image = ep.info?.movieImage,
                    plot = ep.info?.plot,
                    releaseDate = ep.info?.releaseDate,
                    durationSecs = ep.info?.durationSecs
                )
            }
        } ?: emptyMap()

        // Episodes are keyed by the parsed season number. When two raw keys map to the same
        // number, such as "1" and "01", or two unparsable keys that both become 0, mapKeys keeps
        // only the later list.
        SeriesDetail(
            info = SeriesInfo(
                name = info?.name,
                cover = info?.cover,
                plot = info?.plot,
                cast = info?.cast,
                director = info?.director,
                genre = info?.genre,
                releaseDate = info?.releaseDate,
                rating = info?.rating,
                backdropPath = info?.backdropPath
            ),
            seasons = seasons,
            episodes = episodes
        )
    }

    /**
     * Bundles the client with the credentials that every endpoint call requires, so one call can
     * supply all three through destructuring.
     */
    data class ApiWithCreds(val api: XtreamCodesApi, val username: String, val password: String)

    /**
     * Reads the three preferences on every request and calls create each time instead of holding a
     * client here, so changed settings apply to the next call. The checks run in order: URL, then
     * username, then password. Only the first missing value is reported.
     */
    private suspend fun XtreamCodesApiFactory.get(): ApiWithCreds {
        val baseUrl = userPreferences.baseUrl ?: throw Exception("Server URL not configured")
        val username = userPreferences.username ?: throw Exception("Username not configured")
        val password = userPreferences.password ?: throw Exception("Password not configured")
        val api = create(baseUrl)
        return ApiWithCreds(api, username, password)
    }
}
