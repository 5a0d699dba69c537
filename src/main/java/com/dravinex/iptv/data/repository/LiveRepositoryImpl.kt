/*
 * Fetches live-TV categories, channels and short EPG listings from an Xtream Codes server and maps
 * the transfer objects to domain models. Each public call builds an API from the stored base URL,
 * sends the stored username and password, and runs inside execute, which turns missing
 * credentials, network faults and HTTP errors into a failed Result. A response that is not
 * successful is thrown as HttpException so that execute wraps it. A missing body becomes an empty
 * list, and missing fields get defaults such as an empty string or zero.
 */
package com.dravinex.iptv.data.repository

import android.util.Base64
import com.dravinex.iptv.data.local.UserPreferences
import com.dravinex.iptv.data.model.EpgListingDto
import com.dravinex.iptv.data.model.LiveCategoryDto
import com.dravinex.iptv.data.model.LiveStreamDto
import com.dravinex.iptv.data.remote.XtreamCodesApi
import com.dravinex.iptv.data.remote.XtreamCodesApiFactory
import com.dravinex.iptv.domain.model.EpgProgram
import com.dravinex.iptv.domain.model.LiveCategory
import com.dravinex.iptv.domain.model.LiveChannel
import com.dravinex.iptv.domain.repository.LiveRepository
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlin.text.Charsets
import retrofit2.HttpException

/**
 * Credentials and the base URL are read from UserPreferences on every call, so a change to them
 * takes effect on the next request without rebuilding this repository.
 */
class LiveRepositoryImpl @Inject constructor(
    private val apiFactory: XtreamCodesApiFactory,
    private val userPreferences: UserPreferences
) : LiveRepository {

    private fun getUsername(): String? = userPreferences.username
    private fun getPassword(): String? = userPreferences.password

    override suspend fun getCategories(): Result<List<LiveCategory>> {
        return execute {
            // The non-null assertions rely on execute having already rejected null or blank
            // credentials before this block runs.
            val response = api().getLiveCategories(
                username = getUsername()!!,
                password = getPassword()!!
            )
            if (!response.isSuccessful) throw HttpException(response)
            response.body()?.map { it.toDomain() }.orEmpty()
        }
    }

    override suspend fun getChannels(): Result<List<LiveChannel>> {
        return execute {
            val response = api().getLiveStreams(
                username = getUsername()!!,
                password = getPassword()!!
            )
            if (!response.isSuccessful) throw HttpException(response)
            response.body()?.map { it.toDomain() }.orEmpty()
        }
    }

    override suspend fun getChannelEpg(streamId: Int): Result<List<EpgProgram>> {
        return execute {
            val response = api().getShortEpg(
                username = getUsername()!!,
                password = getPassword()!!,
                streamId = streamId
            )
            if (!response.isSuccessful) throw HttpException(response)
            // Either a null body or a null listing array yields an empty list rather than a
            // failure.
            response.body()?.epgListings?.map { it.toDomain() } ?: emptyList()
        }
    }

    /**
     * Credentials are checked before the block runs, so a missing login fails without any request.
     * Network and HTTP errors get a prefixed message, and the cause is kept. Any other exception
     * is returned unchanged, except a cancellation, which is rethrown.
     */
    private suspend fun <T> execute(block: suspend () -> T): Result<T> {
        return try {
            val username = getUsername()
            val password = getPassword()
            if (username.isNullOrBlank() || password.isNullOrBlank()) {
                Result.failure(Exception("Not logged in"))
            } else {
                Result.success(block())
            }
        } catch (e: IOException) {
            Result.failure(Exception("Network error: ${e.localizedMessage}", e))
        } catch (e: HttpException) {
            Result.failure(Exception("Server error: ${e.message}", e))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * A new API is requested from the factory on each call, and a null base URL is passed on as an
     * empty string.
     */
    private fun api(): XtreamCodesApi = apiFactory.create(userPreferences.baseUrl ?: "")

    private fun LiveCategoryDto.toDomain(): LiveCategory = LiveCategory(
        categoryId = categoryId ?: "",
        categoryName = categoryName ?: "",
        parentId = parentId
    )

    /**
     * Only a tvArchive value of exactly 1 counts as archived, so null or any other value gives
     * false; a missing num or streamId becomes 0.
     */
    private fun LiveStreamDto.toDomain(): LiveChannel = LiveChannel(
        num = num ?: 0,
        name = name ?: "",
        streamId = streamId ?: 0,
        streamIcon = streamIcon,
        epgChannelId = epgChannelId,
        categoryId = categoryId ?: "",
        tvArchive = tvArchive == 1,
        directSource = directSource,
        tvArchiveDuration = tvArchiveDuration
    )

    private fun EpgListingDto.toDomain(): EpgProgram = EpgProgram(
        id = id,
        title = decodeBase64(title),
        description = decodeBase64(description),
        start = start,
        end = end,
        startTimestamp = startTimestamp?.toLongOrNull(),
        stopTimestamp = stopTimestamp?.toLongOrNull(),
        nowPlaying = nowPlaying == 1
    )

    private fun decodeBase64(value: String?): String? {
        // Null or blank input is returned as it is, so absent fields stay null.
        if (value.isNullOrBlank()) return value
        return try {
            val decoded = String(Base64.decode(value, Base64.DEFAULT), Charsets.UTF_8)
            // The raw value is kept when the decoded text is only whitespace or when Base64
            // rejects the input, so plain-text titles still show.
            if (decoded.isBlank()) value else decoded
        } catch (_: IllegalArgumentException) {
            value
        }
    }
}
