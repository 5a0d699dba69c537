/*
 * Plays one URL at a time through IjkPlayerHelper on a full-screen SurfaceView, with a title strip
 * and a spinner that the helper's state callback hides. onCreate reads the intent's type and
 * either a channel list (falling back to the companion's pending lists) or an episode list, then
 * hands the first URL to play(). Key presses and playEpisode move through those lists by calling
 * play() again. For anything but live, progress goes to EpisodeProgressHelper before each switch,
 * every five seconds while resumed, and on pause. The activity registers itself in
 * EpisodeProgressHelper.sPlayerActivity and withdraws on destroy only if it is still the
 * registered instance.
 */
package com.fenvoro.iptv.ui

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import com.fenvoro.iptv.player.IjkPlayerHelper

/**
 * Full-screen playback through IjkPlayerHelper. Live: the channel list of the screen that opened it
 * (up/down switch channel). Series: the season's playlist, with the next episode at the end of
 * one. Movies and episodes offer to resume and save their progress.
 */
class PlayerActivity : AppCompatActivity() {

    companion object {
        /** Channel list handed over by the live screen when the intent carries none. */
        var pendingChannelUrls: ArrayList<String>? = null
        /**
         * Index-aligned with pendingChannelUrls and read only when the intent has no
         * "channel_names"; a missing name just leaves the title empty.
         */
        var pendingChannelNames: ArrayList<String>? = null
        /**
         * Delay between periodic saves, and also the first delay after onResume.
         */
        private const val SAVE_INTERVAL_MS = 5_000L
    }

    @JvmField var episodeUrls: ArrayList<String>? = null
    @JvmField var currentEpisodeIndex = 0
    private var episodeTitles: ArrayList<String>? = null
    private var channelUrls: ArrayList<String>? = null
    private var channelNames: ArrayList<String>? = null
    /**
     * Always within the channel list's indices once playChannel has run, because it wraps the
     * index.
     */
    private var channelIndex = 0
    /**
     * "live" and "series" pick the lists; any other value, such as "movie", is treated as
     * on-demand and gets resume and progress saving.
     */
    private var type = "live"
    /**
     * Null after clearPlaybackPosition, so later saves do nothing until play sets a new URL.
     */
    private var currentUrl: String? = null

    private val helper = IjkPlayerHelper()
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var surface: SurfaceView
    private lateinit var titleView: TextView
    private lateinit var progress: ProgressBar

    /**
     * Reposts itself, so it runs every SAVE_INTERVAL_MS from onResume until onPause removes it.
     */
    private val saveTick = object : Runnable {
        override fun run() {
            saveProgress()
            handler.postDelayed(this, SAVE_INTERVAL_MS)
        }
    }

    /** Called by the helper by name when the player is ready, or idle after a failure. */
    private val readyListener = object {
        @Suppress("unused")
        fun onPlaybackStateChanged(state: Int) {
            // READY, or IDLE after a stream that failed to open
            if (state == Player.STATE_READY || state == Player.STATE_IDLE) progress.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the display awake for as long as this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        surface = SurfaceView(this)
        titleView = TextView(this).apply {
            setTextColor(Color.WHITE); textSize = 18f; setPadding(32, 24, 32, 24)
            setBackgroundColor(0x88000000.toInt())
        }
        progress = ProgressBar(this)
        setContentView(FrameLayout(this).apply {
            setBackgroundColor(Color.BLACK)
            addView(surface, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            addView(titleView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START))
            addView(progress, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        })

        helper.setContext(this)
        helper.setVideoSurfaceView(surface)
        helper.addListener(readyListener)
        helper.setPlayWhenReady(true)
        // Registers this instance with EpisodeProgressHelper before the first play.
        EpisodeProgressHelper.sPlayerActivity = this

        type = intent.getStringExtra("type") ?: "live"
        when (type) {
            "series" -> {
                episodeUrls = intent.getStringArrayListExtra("episode_urls")
                episodeTitles = intent.getStringArrayListExtra("episode_titles")
                currentEpisodeIndex = intent.getIntExtra("episode_index", 0)
            }
            "live" -> {
                // Intent extras win; the pending lists are not cleared here, so a later launch
                // without extras reuses them.
                channelUrls = intent.getStringArrayListExtra("channel_urls") ?: pendingChannelUrls
                channelNames = intent.getStringArrayListExtra("channel_names") ?: pendingChannelNames
                channelIndex = intent.getIntExtra("channel_index", 0)
            }
        }
        // A missing "url" still shows the title and spinner; play() returns before anything is
        // loaded.
        play(intent.getStringExtra("url"), intent.getStringExtra("title"))
    }

    /** Plays one item; movies and episodes with a saved position offer to resume it. */
    private fun play(url: String?, title: String?) {
        // Must run before currentUrl is replaced, so the outgoing item's position is stored under
        // its own URL.
        saveProgress()
        currentUrl = url
        titleView.text = title ?: ""
        progress.visibility = View.VISIBLE
        // Drops any seek left pending by the previous item.
        EpisodeProgressHelper.sPendingSeek = 0
        // With no URL the spinner stays visible, since no player state will ever hide it.
        if (url == null) return
        if (type != "live") EpisodeProgressHelper.ensureMapping(this, url)
        helper.setMediaItem(MediaItem.fromUri(url))
        helper.prepare()
        // Saved position for this exact URL; 0 when none, and no dialog is shown then.
        val resumeAt = getSharedPreferences("fenvoro_resume", MODE_PRIVATE).getLong(url, 0)
        if (type != "live" && resumeAt > 0) ResumeDialogHelper.showResumeDialog(this, resumeAt, helper)
    }

    fun playEpisode(index: Int) {
        val urls = episodeUrls ?: return
        // Out-of-range requests are ignored, so "next" on the last episode or "previous" on the
        // first does nothing.
        if (index !in urls.indices) return
        currentEpisodeIndex = index
        play(urls[index], episodeTitles?.getOrNull(index))
    }

    private fun playChannel(index: Int) {
        val urls = channelUrls ?: return
        if (urls.isEmpty()) return
        // Wraps both ways: with 5 channels, index -1 gives (-1+5)%5 = 4 and index 5 gives 10%5 =
        // 0.
        channelIndex = (index + urls.size) % urls.size
        play(urls[channelIndex], channelNames?.getOrNull(channelIndex))
    }

    /** The item played to its end: its resume position is dropped and an episode counts as watched. */
    fun clearPlaybackPosition() {
        val url = currentUrl ?: return
        // Stores duration as the position, recording the item as played to the end.
        EpisodeProgressHelper.saveProgress(this, url, helper.duration, helper.duration)
        getSharedPreferences("fenvoro_resume", MODE_PRIVATE).edit().remove(url).apply()
        if (type == "series") {
            // Without a stored "id_<url>" entry the episode cannot be marked watched, so the
            // method returns here.
            val id = getSharedPreferences("episode_progress", MODE_PRIVATE).getString("id_$url", null) ?: return
            val prefs = getSharedPreferences("watched_episodes", MODE_PRIVATE)
            // Copies the set, because Android forbids changing the instance returned by
            // getStringSet.
            val watched = HashSet(prefs.getStringSet("watched_ids", emptySet()) ?: emptySet())
            watched.add(id)
            prefs.edit().putStringSet("watched_ids", watched).apply()
        }
        currentUrl = null
    }

    private fun saveProgress() {
        val url = currentUrl ?: return
        if (type == "live") return
        EpisodeProgressHelper.saveProgress(this, url, helper.currentPosition, helper.duration)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Up steps to the previous channel and down to the next; handled keys return true so super
        // never sees them, and others fall through.
        if (type == "live" && channelUrls != null) when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_CHANNEL_UP -> { playChannel(channelIndex - 1); return true }
            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN -> { playChannel(channelIndex + 1); return true }
        }
        if (type == "series" && episodeUrls != null) when (keyCode) {
            KeyEvent.KEYCODE_MEDIA_NEXT -> { playEpisode(currentEpisodeIndex + 1); return true }
            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> { playEpisode(currentEpisodeIndex - 1); return true }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        helper.play()
        // The first periodic save comes one interval after resuming.
        handler.postDelayed(saveTick, SAVE_INTERVAL_MS)
    }

    override fun onPause() {
        super.onPause()
        // Removing the tick first means no save runs after the pause-time save below.
        handler.removeCallbacks(saveTick)
        saveProgress()
        helper.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        helper.release()
        // Identity check so a newer PlayerActivity that has already registered is not unset.
        if (EpisodeProgressHelper.sPlayerActivity === this) EpisodeProgressHelper.sPlayerActivity = null
    }
}
