/*
 * Loads one series by the id passed in the navigation arguments and joins it with saved
 * per-episode watch progress to choose which season to open and which episode to focus first. The
 * result goes into a single Compose-observable state that the screen reads. Loading runs once at
 * construction and can be run again. Season switching reuses the detail and the watched set from
 * the last successful load, so it does nothing useful before a load succeeds. Favourite and
 * last-episode writes go straight to the repositories and are skipped when the id is 0.
 */
package com.dravinex.iptv.ui.series.detail

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dravinex.iptv.domain.model.FavoriteType
import com.dravinex.iptv.domain.model.SeriesSeason
import com.dravinex.iptv.domain.repository.FavoritesRepository
import com.dravinex.iptv.domain.repository.WatchProgressRepository
import com.dravinex.iptv.domain.usecase.GetSeriesUseCase

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.launch

@HiltViewModel
class SeriesDetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val getSeriesUseCase: GetSeriesUseCase,
    private val watchProgressRepository: WatchProgressRepository,
    private val favoritesRepository: FavoritesRepository,
) : ViewModel() {

    /**
     * A missing or non-numeric argument becomes 0 (for example "12a" gives 0), and every public
     * method treats 0 as having no valid series.
     */
    private val seriesId: Int =
        savedStateHandle.get<String>("seriesId")?.toIntOrNull() ?: 0

    /**
     * Each change replaces the whole value through copy, so observers get one consistent snapshot
     * and only this class can write it.
     */
    var uiState by mutableStateOf(SeriesDetailUiState())
        private set

    init {
        loadData()
    }

    fun loadData() {
        if (seriesId == 0) {
            // No repository is queried and isLoading stays false, so the screen shows only the
            // error.
            uiState = uiState.copy(error = "ID serie non valido")
            return
        }
        // Clears an earlier error so that a retry does not keep showing a stale message while it
        // loads.
        uiState = uiState.copy(isLoading = true, error = null)
        viewModelScope.launch {
            // Season choice example: S1E3 finished earlier and S2E1 started later gives season 2
            // with S2E1 focused, because S2E1 is unfinished. With no progress at all, the first
            // listed season opens. A failure keeps any earlier detail and sets only the error.
            getSeriesUseCase.getSeriesInfo(seriesId).fold(
                onSuccess = { detail ->
                    val allEpisodes = detail.episodes.values.flatten()
                    // Progresso salvato per ogni episodio che ne ha uno.
                    val progressById = allEpisodes
                        .mapNotNull { ep -> watchProgressRepository.getProgress(ep.id)?.let { ep.id to it } }
                        .toMap()
                    val watchedIds = progressById
                        .filterValues { it.isFinished }
                        .keys
                    // Il più recente tra gli episodi avviati, non solo tra quelli visti:
                    // decide la stagione da aprire.
                    val lastWatched = progressById.maxByOrNull { it.value.lastWatchedAt }?.key
                    val initialSeason = lastWatched?.let { lastId ->
                        allEpisodes.find { it.id == lastId }?.season
                    } ?: detail.seasons.firstOrNull()?.seasonNumber

                    val current = initialSeason?.let { detail.episodes[it] } ?: emptyList()
                    // Atterra sul primo episodio NON visto della stagione, altrimenti sul primo.
                    val resumeId = current.firstOrNull { it.id !in watchedIds }?.id
                        ?: current.firstOrNull()?.id
                    uiState = uiState.copy(
                        isLoading = false,
                        detail = detail,
                        selectedSeason = initialSeason,
                        currentEpisodes = current,
                        watchedEpisodeIds = watchedIds,
                        lastWatchedEpisodeId = resumeId,
                        isFavorite = favoritesRepository.isFavorite(FavoriteType.SERIES, seriesId),
                    )
                },
                onFailure = { uiState = uiState.copy(isLoading = false, error = it.message) },
            )
        }
    }

    fun selectSeason(season: SeriesSeason) {
        // Before a load, or for a season number with no episodes, the list is empty and the focus
        // target is null.
        val current = uiState.detail?.episodes?.get(season.seasonNumber) ?: emptyList()
        // Uses the watched set from the last load, so an episode finished since then is not
        // counted until loadData runs again.
        val resumeId = current.firstOrNull { it.id !in uiState.watchedEpisodeIds }?.id
            ?: current.firstOrNull()?.id
        uiState = uiState.copy(
            selectedSeason = season.seasonNumber,
            currentEpisodes = current,
            lastWatchedEpisodeId = resumeId,
        )
    }

    /**
     * Salva l'episodio come ultimo guardato della serie.
     */
    fun onEpisodeSelected(episodeId: String) {
        if (seriesId != 0) {
            // This only writes to the repository; uiState is left unchanged.
            watchProgressRepository.setLastWatchedEpisode(seriesId, episodeId)
        }
    }

    fun toggleFavorite() {
        if (seriesId == 0) return
        // The choice between add and remove uses the cached flag, not a fresh query of the
        // repository.
        if (uiState.isFavorite) {
            favoritesRepository.removeFavorite(FavoriteType.SERIES, seriesId)
        } else {
            favoritesRepository.addFavorite(FavoriteType.SERIES, seriesId)
        }
        // Flips the local flag after the write so the UI matches without reloading.
        uiState = uiState.copy(isFavorite = !uiState.isFavorite)
    }
}
