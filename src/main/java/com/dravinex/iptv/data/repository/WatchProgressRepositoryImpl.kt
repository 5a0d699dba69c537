/*
 * Stores playback progress for each media item as Gson JSON, and the last watched episode for each
 * series as a plain string, both in one private SharedPreferences file that is opened lazily on
 * first access. Keys are namespaced by prefix so the two kinds share the file without clashing.
 * Saving derives the finished flag, and marking finished goes through saving, so every progress
 * write passes through that rule.
 */
package com.dravinex.iptv.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.dravinex.iptv.domain.model.WatchProgress
import com.dravinex.iptv.domain.repository.WatchProgressRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class WatchProgressRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context
) : WatchProgressRepository {

    companion object {
        private const val PREFS_NAME = "dravinex_watch_progress"
    }

    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    private val gson = Gson()

    override fun getProgress(mediaId: String): WatchProgress? {
        val json = prefs.getString(keyProgress(mediaId), null) ?: return null
        // JSON that cannot be parsed is reported as no progress rather than throwing.
        return try { gson.fromJson(json, WatchProgress::class.java) } catch (_: Exception) { null }
    }

    override fun saveProgress(progress: WatchProgress) {
        // Progress counts as finished once the position reaches 90% of the duration: with
        // durationMs 100000, a positionMs of 90000 sets it. When the duration is 0 or less, only
        // the stored flag counts, and a flag that is already true is never cleared.
        val finished = progress.isFinished || (progress.durationMs > 0 && progress.positionMs >= progress.durationMs * 0.9)
        // apply queues the disk write asynchronously, so the call returns before the write is
        // persisted.
        prefs.edit().putString(keyProgress(progress.mediaId), gson.toJson(progress.copy(isFinished = finished))).apply()
    }

    override fun markFinished(mediaId: String) {
        // Nothing is written when no progress has been saved for mediaId.
        getProgress(mediaId)?.let { saveProgress(it.copy(positionMs = it.durationMs, isFinished = true)) }
    }

    override fun getLastWatchedEpisode(seriesId: Int): String? =
        prefs.getString(keyLastEpisode(seriesId), null)

    override fun setLastWatchedEpisode(seriesId: Int, episodeId: String) {
        prefs.edit().putString(keyLastEpisode(seriesId), episodeId).apply()
    }

    private fun keyProgress(mediaId: String) = "progress_$mediaId"
    private fun keyLastEpisode(seriesId: Int) = "last_episode_$seriesId"
}
