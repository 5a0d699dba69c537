/*
 * Holds the live-TV screen state as one Compose-observed LiveUiState and rebuilds its filtered
 * channel list whenever its inputs change. Categories and channels come from ContentCache when
 * both are present, otherwise from the use cases, which then fill the cache. Each selection,
 * search or favorite change first updates uiState and then calls applyFilter, so filteredChannels
 * is derived from the latest category, favorites flag, favorite ids and query. Selecting a channel
 * also builds its preview URL from the stored credentials and loads its EPG asynchronously into
 * currentEpg.
 */
package com.dravinex.iptv.ui.live

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravinex.iptv.data.local.UserPreferences
import com.dravinex.iptv.domain.cache.ContentCache
import com.dravinex.iptv.domain.model.FavoriteType
import com.dravinex.iptv.domain.model.LiveCategory
import com.dravinex.iptv.domain.model.LiveChannel
import com.dravinex.iptv.domain.repository.FavoritesRepository
import com.dravinex.iptv.domain.usecase.GetChannelEpgUseCase
import com.dravinex.iptv.domain.usecase.GetLiveCategoriesUseCase
import com.dravinex.iptv.domain.usecase.GetLiveChannelsUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class LiveViewModel @Inject constructor(
    private val getCategories: GetLiveCategoriesUseCase,
    private val getChannels: GetLiveChannelsUseCase,
    private val getEpg: GetChannelEpgUseCase,
    private val contentCache: ContentCache,
    private val userPreferences: UserPreferences,
    private val favoritesRepository: FavoritesRepository
) : ViewModel() {

    /**
     * Each change replaces the whole state through copy, so Compose sees a new value. Only this
     * class can assign it.
     */
    var uiState by mutableStateOf(LiveUiState())
        private set

    init {
        val cachedCategories = contentCache.liveCategories
        val cachedChannels = contentCache.liveChannels
        // Both cached lists are needed; if either is missing, everything is reloaded. The first
        // category is preselected, so the first list shows only that category's channels, or all
        // channels when there are no categories.
        if (cachedCategories != null && cachedChannels != null) {
            uiState = uiState.copy(
                isLoading = false,
                categories = cachedCategories,
                allChannels = cachedChannels,
                selectedCategory = cachedCategories.firstOrNull(),
                favoriteChannelIds = favoritesRepository.getFavorites(FavoriteType.LIVE)
            )
            applyFilter()
        } else {
            loadData()
        }
    }

    fun loadData() {
        // Clears any earlier error so a retry starts without the old message.
        uiState = uiState.copy(isLoading = true, error = null)
        viewModelScope.launch {
            // Both requests run one after the other in the same coroutine. Cache and state change
            // only when both succeed, so a partial load never replaces loaded data.
            val catsResult = getCategories()
            val chsResult = getChannels()

            if (catsResult.isSuccess && chsResult.isSuccess) {
                val categories = catsResult.getOrThrow()
                val channels = chsResult.getOrThrow()
                contentCache.liveCategories = categories
                contentCache.liveChannels = channels
                uiState = uiState.copy(
                    isLoading = false,
                    categories = categories,
                    allChannels = channels,
                    selectedCategory = categories.firstOrNull(),
                    favoriteChannelIds = favoritesRepository.getFavorites(FavoriteType.LIVE)
                )
                applyFilter()
            } else {
                uiState = uiState.copy(
                    isLoading = false,
                    error = catsResult.exceptionOrNull()?.message
                        ?: chsResult.exceptionOrNull()?.message
                        ?: "Errore caricamento canali"
                )
            }
        }
    }

    fun isCategoryBlocked(category: LiveCategory?): Boolean {
        if (category == null) return false
        if (!userPreferences.parentalControlEnabled) return false
        // The preference is a comma-separated list. For example, "12, 7," becomes ["12", "7"], and
        // it is compared with the category's id by exact match.
        val blocked = userPreferences.blockedCategories
            .split(",")
            .map { it.trim() }
            .filter { it.isNotBlank() }
        return blocked.contains(category.categoryId)
    }

    fun verifyPin(pin: String): Boolean {
        return pin.isNotBlank() && pin == userPreferences.parentalPin
    }

    fun selectCategory(category: LiveCategory?) {
        // Leaving favorites mode is needed, because applyFilter checks the favorites flag before
        // the category.
        uiState = uiState.copy(selectedCategory = category, isFavoritesSelected = false)
        applyFilter()
    }

    fun selectFavorites() {
        uiState = uiState.copy(selectedCategory = null, isFavoritesSelected = true)
        applyFilter()
    }

    fun selectChannel(channel: LiveChannel) {
        uiState = uiState.copy(
            selectedChannel = channel,
            previewStreamUrl = buildStreamUrl(channel)
        )
        loadEpg(channel)
    }

    private fun buildStreamUrl(channel: LiveChannel): String? {
        // Trailing slashes are trimmed so the path has a single slash. A missing server gives a
        // URL starting at "/live/", while a missing or blank username or password makes the result
        // null.
        val server = (userPreferences.streamServer ?: "").trimEnd('/')
        val user = userPreferences.username?.takeIf { it.isNotBlank() } ?: return null
        val pass = userPreferences.password?.takeIf { it.isNotBlank() } ?: return null
        return "$server/live/$user/$pass/${channel.streamId}"
    }

    private fun loadEpg(channel: LiveChannel) {
        viewModelScope.launch {
            // A failed EPG request yields an empty list. Programs are flagged as on air, then
            // sorted by start time, and unparsable starts go last through Long.MAX_VALUE.
            val programs = getEpg(channel.streamId).getOrNull()
                ?.map { p ->
                    p.copy(nowPlaying = isNowPlaying(p.start, p.end))
                }
                // Ordina cronologicamente per start time
                ?.sortedBy { parseEpgStartTime(it.start)?.time ?: Long.MAX_VALUE }
                ?: emptyList()
            uiState = uiState.copy(currentEpg = programs)
        }
    }

    /** Verifica se il programma è in onda adesso (confronto con l'orario corrente). */
    private fun isNowPlaying(start: String?, end: String?): Boolean {
        if (start.isNullOrBlank() || end.isNullOrBlank()) return false
        return try {
            val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            fmt.timeZone = TimeZone.getTimeZone("UTC")
            val startDate = fmt.parse(start) ?: return false
            val endDate = fmt.parse(end) ?: return false
            val now = Date()
            // Both bounds are strict, so a program is not flagged at its exact start or end
            // instant.
            now.after(startDate) && now.before(endDate)
        } catch (_: Exception) {
            false
        }
    }

    /** Parsa la stringa "start" dell'EPG in una Date, per poter ordinare i programmi. */
    private fun parseEpgStartTime(start: String?): Date? {
        return try {
            val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            fmt.timeZone = TimeZone.getTimeZone("UTC")
            // A null start throws here, is caught and gives null, like any unparsable text.
            fmt.parse(start!!)
        } catch (_: Exception) {
            null
        }
    }

    fun search(query: String) {
        uiState = uiState.copy(searchQuery = query)
        applyFilter()
    }

    fun toggleFavorite(channelId: Int) {
        // The set is read back from the repository, not toggled locally, so the state matches what
        // was stored.
        favoritesRepository.toggleFavorite(FavoriteType.LIVE, channelId)
        refreshFavorites()
    }

    fun refreshFavorites() {
        uiState = uiState.copy(
            favoriteChannelIds = favoritesRepository.getFavorites(FavoriteType.LIVE)
        )
        applyFilter()
    }

    private fun applyFilter() {
        val q = uiState.searchQuery.trim().lowercase()
        val cat = uiState.selectedCategory
        val base = uiState.allChannels

        val result = when {
            // Favorites mode wins over the category, and it matches favorite ids against streamId.
            uiState.isFavoritesSelected -> base.filter { it.streamId in uiState.favoriteChannelIds }
            cat == null -> base
            else -> base.filter { it.categoryId == cat.categoryId }
        }.let { list ->
            if (q.isBlank()) list
            else list.filter { it.name.lowercase().contains(q) }
        }
        uiState = uiState.copy(filteredChannels = result)
    }
}
