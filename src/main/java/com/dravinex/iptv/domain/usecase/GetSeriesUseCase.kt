/*
 * Groups three series lookups on one injected VodRepository; each method forwards directly and
 * returns the repository's Result unchanged.
 */
package com.dravinex.iptv.domain.usecase

import com.dravinex.iptv.domain.model.SeriesCategory
import com.dravinex.iptv.domain.model.SeriesDetail
import com.dravinex.iptv.domain.model.SeriesShow
import com.dravinex.iptv.domain.repository.VodRepository
import javax.inject.Inject

/**
 * Unlike the other use cases here it has no invoke operator, so callers name the lookup they want.
 */
class GetSeriesUseCase @Inject constructor(private val repository: VodRepository) {
    suspend fun getCategories(): Result<List<SeriesCategory>> =
        repository.getSeriesCategories()

    suspend fun getShows(): Result<List<SeriesShow>> = repository.getSeries()
    /**
     * seriesId goes unchanged to the repository's getSeriesInfo.
     */
    suspend fun getSeriesInfo(seriesId: Int): Result<SeriesDetail> = repository.getSeriesInfo(seriesId)
}
