/*
 * Builds a stream URL from navigation arguments and stored server credentials, and records
 * playback progress for resumable items. Init reads saved progress, and an unfinished position
 * past the threshold sets resumePositionMs and raises the resume dialog. onResumeChoice dismisses
 * the dialog and resets the position when resume is declined. The player should report the
 * duration through onDurationKnown before calling saveProgress, because an item is judged finished
 * only when the duration is above zero.
 */
package com.dravinex.iptv.ui.player

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.dravinex.iptv.data.local.UserPreferences
import com.dravinex.iptv.domain.model.WatchProgress
import com.dravinex.iptv.domain.repository.WatchProgressRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class PlayerViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val userPreferences: UserPreferences,
    private val watchProgressRepository: WatchProgressRepository
) : ViewModel() {

    val mediaId: String? = savedStateHandle["streamId"]
    private val type: String = savedStateHandle["type"] ?: "live"
    /**
     * Any type other than "live" counts as resumable, including unknown ones, and a missing type
     * counts as live.
     */
    private val isResumable = type != "live"

    var streamUrl by mutableStateOf<String?>(null)
        private set

    var resumePositionMs by mutableStateOf(0L)
        private set

    var showResumeDialog by mutableStateOf(false)
        private set

    private var durationMs: Long = 0L

    /** The player choice: "external" hands the stream to another app when one takes it. */
    val useExternalPlayer: Boolean get() = userPreferences.preferredPlayer == "external"

    init {
        val extension: String? = savedStateHandle["ext"]
        streamUrl = mediaId?.let { id -> buildStreamUrl(id, type, extension) }

        if (isResumable && mediaId != null) {
            val saved = watchProgressRepository.getProgress(mediaId)
            // A position must be past ten seconds to be offered, so a saved 8000 ms is ignored and
            // playback starts at 0.
            if (saved != null && !saved.isFinished && saved.positionMs > RESUME_THRESHOLD_MS) {
                resumePositionMs = saved.positionMs
                showResumeDialog = true
            }
        }
    }

    fun onDurationKnown(durationMs: Long) {
        this.durationMs = durationMs
    }

    fun onResumeChoice(resume: Boolean) {
        showResumeDialog = false
        if (!resume) {
            resumePositionMs = 0L
        }
    }

    fun saveProgress(positionMs: Long) {
        if (!isResumable || mediaId == null) return

        // Counted as finished once 90% of the known duration has been played
        val finished = durationMs > 0L &&
            positionMs >= (durationMs * 0.9)
        // With a duration of 3,600,000 ms, any position from 3,240,000 ms on is marked finished.
        // Before the duration is known, 0 is stored and nothing counts as finished.
        watchProgressRepository.saveProgress(
            WatchProgress(
                mediaId = mediaId,
                positionMs = positionMs,
                durationMs = durationMs,
                isFinished = finished
            )
        )
    }

    private fun buildStreamUrl(streamId: String, type: String, extension: String?): String {
        // Trailing slashes are trimmed so the path joins with a single slash.
        val base = userPreferences.streamServer.orEmpty().trimEnd('/')
        val username = userPreferences.username.orEmpty()
        val password = userPreferences.password.orEmpty()
        // A blank or missing extension becomes empty, so a movie URL then ends in "42." with a
        // bare dot.
        val ext = extension?.takeIf { it.isNotBlank() }.orEmpty()

        // Live and any unrecognised type take the live path, which carries no extension.
        return when (type) {
            "movie" -> "$base/movie/$username/$password/$streamId.$ext"
            "series" -> "$base/series/$username/$password/$streamId.$ext"
            else -> "$base/live/$username/$password/$streamId"
        }
    }
}
