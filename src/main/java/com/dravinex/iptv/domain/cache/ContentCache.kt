/*
 * Holds six content lists in one injected singleton, each null until assigned and again after
 * clear. Every field is volatile, so a list assigned on one thread is seen by readers on other
 * threads.
 */
package com.dravinex.iptv.domain.cache

import com.dravinex.iptv.domain.model.LiveCategory
import com.dravinex.iptv.domain.model.LiveChannel
import com.dravinex.iptv.domain.model.SeriesCategory
import com.dravinex.iptv.domain.model.SeriesShow
import com.dravinex.iptv.domain.model.VodCategory
import com.dravinex.iptv.domain.model.VodStream
import javax.inject.Inject
import javax.inject.Singleton

/**
 * In-memory cache of parsed content lists; emptied by [clear].
 */
@Singleton
class ContentCache @Inject constructor() {
    /**
     * Only the list reference is volatile; swapping in a whole new list is the visible unit of
     * change.
     */
    @Volatile
    var liveCategories: List<LiveCategory>? = null

    @Volatile
    var liveChannels: List<LiveChannel>? = null

    @Volatile
    var vodCategories: List<VodCategory>? = null

    @Volatile
    var vodStreams: List<VodStream>? = null

    @Volatile
    var seriesCategories: List<SeriesCategory>? = null

    @Volatile
    var seriesShows: List<SeriesShow>? = null

    /**
     * Fields are nulled one by one, not atomically, so a concurrent reader may briefly see some
     * lists cleared and others still set.
     */
    fun clear() {
        liveCategories = null
        liveChannels = null
        vodCategories = null
        vodStreams = null
        seriesCategories = null
        seriesShows = null
    }
}
