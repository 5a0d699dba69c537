/*
 * Declares synchronous playback-progress storage keyed by a string media id, plus a per-series
 * record of the last-watched episode.
 */
package com.dravinex.iptv.domain.repository

import com.dravinex.iptv.domain.model.WatchProgress

interface WatchProgressRepository {
    fun getProgress(mediaId: String): WatchProgress?
    fun saveProgress(progress: WatchProgress)
    fun markFinished(mediaId: String)
    /**
     * Series ids are Int while episode ids are String, matching getLastWatchedEpisode.
     */
    fun setLastWatchedEpisode(seriesId: Int, episodeId: String)
    fun getLastWatchedEpisode(seriesId: Int): String?
}
