/*
 * Declares suspending lookups for on-demand movies and series, each wrapped in a Result: category
 * and item lists for both, plus one detail call per movie or show.
 */
package com.dravinex.iptv.domain.repository

import com.dravinex.iptv.domain.model.SeriesCategory
import com.dravinex.iptv.domain.model.SeriesDetail
import com.dravinex.iptv.domain.model.SeriesShow
import com.dravinex.iptv.domain.model.VodCategory
import com.dravinex.iptv.domain.model.VodInfo
import com.dravinex.iptv.domain.model.VodStream

interface VodRepository {
    suspend fun getVodCategories(): Result<List<VodCategory>>
    suspend fun getVodStreams(): Result<List<VodStream>>
    /**
     * Fetches detail for a single movie by vodId, apart from the bulk list from getVodStreams.
     */
    suspend fun getVodInfo(vodId: Int): Result<VodInfo>
    suspend fun getSeriesCategories(): Result<List<SeriesCategory>>
    suspend fun getSeries(): Result<List<SeriesShow>>
    /**
     * Series detail is fetched by seriesId, apart from the show list from getSeries.
     */
    suspend fun getSeriesInfo(seriesId: Int): Result<SeriesDetail>
}
