/*
 * Keeps the movie browsing screen's state in one VodUiState that Compose observes. At construction
 * it fills that state from an in-memory cache, or fetches categories and streams through the use
 * case when the cache is incomplete. Each selection, search or favorites change updates its field
 * and then calls applyFilter. applyFilter rebuilds filteredStreams from allStreams, which stays
 * unfiltered. Watched and favorite ids are read from their repositories on each load, and
 * favorites are read again on each toggle.
 */
package com.dravinex.iptv.ui.vod

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravinex.iptv.data.local.UserPreferences
import com.dravinex.iptv.domain.cache.ContentCache
import com.dravinex.iptv.domain.model.FavoriteType
import com.dravinex.iptv.domain.model.VodCategory
import com.dravinex.iptv.domain.model.VodStream
import com.dravinex.iptv.domain.repository.FavoritesRepository
import com.dravinex.iptv.domain.repository.WatchProgressRepository
import com.dravinex.iptv.domain.usecase.GetVodUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class VodViewModel @Inject constructor(
    private val getVodUseCase: GetVodUseCase,
    private val contentCache: ContentCache,
    private val watchProgressRepository: WatchProgressRepository,
    private val favoritesRepository: FavoritesRepository,
    private val userPreferences: UserPreferences
) : ViewModel() {
    /**
     * Each change assigns a new copy, which lets Compose detect it, and only this class can
     * replace the state.
     */
    var uiState by mutableStateOf(VodUiState())
        private set

    init {
        val cachedCategories = contentCache.vodCategories
        val cachedStreams = contentCache.vodStreams
        // The cache is used only when both lists are present; if either is null, everything is
        // fetched again.
        if (cachedCategories != null && cachedStreams != null) {
            uiState = uiState.copy(
                isLoading = false,
                categories = cachedCategories,
                allStreams = cachedStreams,
                selectedCategory = null,
                watchedStreamIds = loadWatchedIds(cachedStreams),
                favoriteStreamIds = favoritesRepository.getFavorites(FavoriteType.MOVIE)
            )
            // filteredStreams is computed only by applyFilter, so it must run after the copy.
            applyFilter()
        } else {
            loadData()
        }
    }

    private fun loadWatchedIds(streams: List<VodStream>): Set<Int> =
        streams.mapNotNull { s ->
            val p = watchProgressRepository.getProgress(s.streamId.toString())
            // A stream counts as watched only when progress exists and is finished; missing
            // progress gives null, and that stream is dropped.
            if (p?.isFinished == true) s.streamId else null
        }.toSet()

    fun loadData() {
        // Clears any earlier error so a retry starts clean.
        uiState = uiState.copy(isLoading = true, error = null)
        viewModelScope.launch {
            // Both calls run in sequence, and nothing is stored unless both succeed.
            val catResult = getVodUseCase.getCategories()
            val streamsResult = getVodUseCase.getStreams()
            if (catResult.isSuccess && streamsResult.isSuccess) {
                val categories = catResult.getOrNull() ?: emptyList()
                val streams = streamsResult.getOrNull() ?: emptyList()
                // The cache is written only on full success, so later instances can skip fetching.
                contentCache.vodCategories = categories
                contentCache.vodStreams = streams
                uiState = uiState.copy(
                    isLoading = false,
                    categories = categories,
                    allStreams = streams,
                    selectedCategory = null,
                    watchedStreamIds = loadWatchedIds(streams),
                    favoriteStreamIds = favoritesRepository.getFavorites(FavoriteType.MOVIE)
                )
                applyFilter()
            } else {
                // Uses the category failure's message first, then the streams failure's message,
                // then fixed text; the existing lists stay as they were.
                uiState = uiState.copy(
                    isLoading = false,
                    error = catResult.exceptionOrNull()?.message
                        ?: streamsResult.exceptionOrNull()?.message
                        ?: "Errore caricamento film"
                )
            }
        }
    }

    fun isCategoryBlocked(category: VodCategory?): Boolean {
        if (category == null) return false
        if (!userPreferences.parentalControlEnabled) return false
        // Entries are comma-separated and trimmed, and blank ones are ignored; for example, " 5,
        // ,12" blocks exactly the ids "5" and "12".
        return userPreferences.blockedCategories
            .split(",")
            .map { it.trim() }
            .any { it.isNotBlank() && it == category.categoryId }
    }

    fun verifyPin(pin: String): Boolean {
        // A blank input never matches, even when the stored PIN is blank.
        return pin.isNotBlank() && pin == userPreferences.parentalPin
    }

    fun selectCategory(category: VodCategory?) {
        // Picking a category, or null for all, leaves favorites mode.
        uiState = uiState.copy(selectedCategory = category, isFavoritesSelected = false)
        applyFilter()
    }

    fun selectFavorites() {
        uiState = uiState.copy(selectedCategory = null, isFavoritesSelected = true)
        applyFilter()
    }

    fun search(query: String) {
        uiState = uiState.copy(searchQuery = query)
        applyFilter()
    }

    fun toggleFavorite(streamId: Int) {
        favoritesRepository.toggleFavorite(FavoriteType.MOVIE, streamId)
        refreshFavorites()
    }

    fun refreshFavorites() {
        uiState = uiState.copy(
            favoriteStreamIds = favoritesRepository.getFavorites(FavoriteType.MOVIE)
        )
        applyFilter()
    }

    private fun applyFilter() {
        // Matching ignores case and surrounding spaces; for example, " Alien " matches "Aliens".
        val query = uiState.searchQuery.trim().lowercase()
        val category = uiState.selectedCategory
        val filtered = uiState.allStreams
            .let { list ->
                when {
                    // Favorites mode takes precedence over any category, and the search query
                    // still narrows the result afterwards.
                    uiState.isFavoritesSelected -> list.filter { uiState.favoriteStreamIds.contains(it.streamId) }
                    category != null -> list.filter { it.categoryId == category.categoryId }
                    else -> list
                }
            }
            .let { list -> if (query.isBlank()) list else list.filter { it.name.lowercase().contains(query) } }
        uiState = uiState.copy(filteredStreams = filtered)
    }
}
