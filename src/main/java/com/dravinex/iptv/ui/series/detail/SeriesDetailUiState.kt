package com.dravinex.iptv.ui.series.detail

import com.dravinex.iptv.domain.model.SeriesDetail
import com.dravinex.iptv.domain.model.SeriesEpisode

/**
 * Each update replaces the whole value through copy. lastWatchedEpisodeId holds the episode to
 * focus, which need not be the last one watched.
 */
data class SeriesDetailUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val detail: SeriesDetail? = null,
    val selectedSeason: Int? = null,
    /** Episodi della stagione attualmente selezionata. */
    val currentEpisodes: List<SeriesEpisode> = emptyList(),
    /** Id degli episodi visti fino alla fine. */
    val watchedEpisodeIds: Set<String> = emptySet(),
    /**
     * Id dell'episodio da mettere a fuoco all'apertura: il primo non ancora
     * visto della stagione scelta, oppure il primo della stagione se sono
     * stati visti tutti.
     */
    val lastWatchedEpisodeId: String? = null,
    val isFavorite: Boolean = false,
)
