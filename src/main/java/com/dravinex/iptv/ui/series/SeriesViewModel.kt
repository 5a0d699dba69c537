/*
 * Drives the series screen by replacing one SeriesUiState with modified copies. At construction it
 * takes categories and shows from ContentCache when both are present; otherwise it fetches them
 * through GetSeriesUseCase and writes them back to the cache. Every user action first updates the
 * selection fields and then calls applyFilter, which rebuilds filteredShows from allShows, so
 * filteredShows is only current after applyFilter runs.
 */
package com.dravinex.iptv.ui.series

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dravinex.iptv.domain.cache.ContentCache
import com.dravinex.iptv.domain.model.FavoriteType
import com.dravinex.iptv.domain.model.SeriesCategory
import com.dravinex.iptv.domain.repository.FavoritesRepository
import com.dravinex.iptv.domain.usecase.GetSeriesUseCase

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.launch

@HiltViewModel
class SeriesViewModel @Inject constructor(
    private val getSeriesUseCase: GetSeriesUseCase,
    private val contentCache: ContentCache,
    private val favoritesRepository: FavoritesRepository,
) : ViewModel() {

    /**
     * Compose observes this state, so each new copy assigned here triggers recomposition, and the
     * private setter keeps writes inside the view model.
     */
    var uiState by mutableStateOf(SeriesUiState())
        private set

    init {
        val cachedCategories = contentCache.seriesCategories
        val cachedShows = contentCache.seriesShows
        // Both cache entries must be present to skip the fetch; if either is missing, loadData
        // refetches both.
        if (cachedCategories != null && cachedShows != null) {
            uiState = uiState.copy(
                isLoading = false,
                categories = cachedCategories,
                allShows = cachedShows,
                selectedCategory = null,
                favoriteShowIds = favoritesRepository.getFavorites(FavoriteType.SERIES),
            )
            applyFilter()
        } else {
            loadData()
        }
    }

    fun loadData() {
        uiState = uiState.copy(isLoading = true, error = null)
        viewModelScope.launch {
            // Both calls run one after the other in the same coroutine, so shows are requested
            // only after categories return.
            val categoriesResult = getSeriesUseCase.getCategories()
            val showsResult = getSeriesUseCase.getShows()

            // If either call fails, both results are dropped and the cache is left unchanged; a
            // null success value becomes an empty list.
            if (categoriesResult.isSuccess && showsResult.isSuccess) {
                val categories = categoriesResult.getOrNull() ?: emptyList()
                val shows = showsResult.getOrNull() ?: emptyList()
                contentCache.seriesCategories = categories
                contentCache.seriesShows = shows
                uiState = uiState.copy(
                    isLoading = false,
                    categories = categories,
                    allShows = shows,
                    selectedCategory = null,
                    favoriteShowIds = favoritesRepository.getFavorites(FavoriteType.SERIES),
                )
                applyFilter()
            } else {
                // The categories error message wins over the shows error message, and the fixed
                // text is used only when neither has one; previously loaded lists stay in place.
                uiState = uiState.copy(
                    isLoading = false,
                    error = categoriesResult.exceptionOrNull()?.message
                        ?: showsResult.exceptionOrNull()?.message
                        ?: "Errore caricamento serie",
                )
            }
        }
    }

    /**
     * Passing null clears the category filter so every show is listed; choosing anything here also
     * leaves favorites mode.
     */
    fun selectCategory(category: SeriesCategory?) {
        uiState = uiState.copy(
            selectedCategory = category,
            isFavoritesSelected = false,
        )
        applyFilter()
    }

    fun selectFavorites() {
        uiState = uiState.copy(
            selectedCategory = null,
            isFavoritesSelected = true,
        )
        applyFilter()
    }

    fun search(query: String) {
        uiState = uiState.copy(searchQuery = query)
        applyFilter()
    }

    /**
     * Reading favorites back from the repository keeps favoriteShowIds in step, so in favorites
     * mode an unfavorited show disappears at once.
     */
    fun toggleFavorite(showId: Int) {
        favoritesRepository.toggleFavorite(FavoriteType.SERIES, showId)
        refreshFavorites()
    }

    fun refreshFavorites() {
        uiState = uiState.copy(
            favoriteShowIds = favoritesRepository.getFavorites(FavoriteType.SERIES),
        )
        applyFilter()
    }

    /**
     * Favorites mode takes precedence over the category, and a non-blank query then narrows that
     * list. For example, with favorites {3, 7}, the query " Dr " becomes "dr", and only shows 3
     * and 7 whose lowercased name contains "dr" remain.
     */
    private fun applyFilter() {
        val q = uiState.searchQuery.trim().lowercase()
        val category = uiState.selectedCategory
        var result = uiState.allShows

        result = if (uiState.isFavoritesSelected) {
            result.filter { it.seriesId in uiState.favoriteShowIds }
        } else if (category != null) {
            result.filter { it.categoryId == category.categoryId }
        } else {
            result
        }

        if (q.isNotBlank()) {
            result = result.filter { it.name.lowercase().contains(q) }
        }
        uiState = uiState.copy(filteredShows = result)
    }
}
