/*
 * Shows a live TV screen with a category list, a channel list, a preview player with the selected
 * channel's program guide, and a heart button for favorites. Channels and categories come from
 * DataCache when already loaded, otherwise from XtreamApi, and pass through applyFilter into the
 * channel adapter, where the chosen category and search query decide what stays in
 * filteredChannels. Selecting a channel starts its preview, fetches its EPG and arms a 30-minute
 * refresh on the main handler; selecting it again opens fullscreen playback. Favorites are a set
 * of stream ids in private shared preferences, written by the long-click listener and the heart
 * button and read by the category counts, the favorites filter and the heart icon. The lifecycle
 * methods pause, resume and release the preview and the refresh timer.
 */
package com.fenvoro.iptv.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import coil.load

import com.fenvoro.iptv.R
import com.fenvoro.iptv.api.DataCache
import com.fenvoro.iptv.api.HeartbeatService
import com.fenvoro.iptv.api.XtreamApi
import com.fenvoro.iptv.databinding.ActivityLiveTvBinding
import com.fenvoro.iptv.databinding.ItemLiveChannelBinding
import com.fenvoro.iptv.player.IjkPlayerHelper

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LiveTvActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any other use; every view access goes through it.
     */
    private lateinit var b: ActivityLiveTvBinding
    private lateinit var categoryAdapter: CategoryAdapter
    private lateinit var channelAdapter: ChannelListAdapter
    /**
     * The full channel list; filteredChannels is the shown subset, and positions from the channel
     * adapter index into that subset.
     */
    private var liveStreams: List<XtreamApi.LiveStream> = emptyList()
    private var liveCategories: List<XtreamApi.Category> = emptyList()
    private var filteredChannels: List<XtreamApi.LiveStream> = emptyList()
    /**
     * null shows every channel, "favorites" selects the favorites pseudo-category, and any other
     * value is a server category id.
     */
    private var selectedCategoryId: String? = null
    /**
     * Stored trimmed and lowercased so applyFilter can match it against lowercased channel names.
     */
    private var searchQuery = ""
    private var previewPlayer: IjkPlayerHelper? = null
    private var epgJob: Job? = null
    private var username = ""
    private var password = ""
    /**
     * Together with selectedStream this identifies the current channel; -1 means none is selected.
     */
    private var selectedChannelIndex = -1
    private var selectedStream: XtreamApi.LiveStream? = null
    /**
     * Bound to the main looper so the refresh runs on the UI thread, where loadEpg touches views.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val epgRefreshInterval = 30 * 60 * 1000L // 30 minutes
    /**
     * One shared instance, so removeCallbacks cancels exactly the refresh that was posted.
     */
    private val epgRefreshRunnable = Runnable { refreshEpg() }

    // Favorites
    private val FAV_PREFS = "fenvoro_live_favs"
    /**
     * Preference key of the stream-id set; every reader and writer below uses this same file and
     * key.
     */
    private val FAV_KEY = "live_favs"
    /**
     * Read by the heart button and the long-click listener to know which channel the heart icon
     * stands for.
     */
    private var currentPreviewStream: XtreamApi.LiveStream? = null
    /**
     * Created the first time a preview starts and reused for every later channel.
     */
    var btnFavorite: ImageButton? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.decorView.systemUiVisibility = (
            android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
            android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
        )
        b = ActivityLiveTvBinding.inflate(layoutInflater)
        setContentView(b.root)

        username = intent.getStringExtra("username") ?: ""
        password = intent.getStringExtra("password") ?: ""
        // Without credentials no API call or stream URL can be built, so the screen closes at
        // once.
        if (username.isEmpty() || password.isEmpty()) { finish(); return }

        b.btnBack.setOnClickListener { finish() }

        // The row position is ignored; only the category id is kept before refiltering.
        categoryAdapter = CategoryAdapter { cat, _ ->
            selectedCategoryId = cat.id
            applyFilter()
        }
        b.rvCategories.layoutManager = LinearLayoutManager(this)
        b.rvCategories.adapter = categoryAdapter

        // A click on the row that is already selected, matched by both position and stream id,
        // opens fullscreen; any other click selects the channel, previews it, loads its guide and
        // restarts the refresh timer. The id check matters because after refiltering the same
        // position can hold a different channel.
        channelAdapter = ChannelListAdapter { stream, position ->
            if (selectedChannelIndex == position && selectedStream?.stream_id == stream.stream_id) {
                goFullscreen()
            } else {
                selectedChannelIndex = position
                selectedStream = stream
                channelAdapter.setSelected(position)
                startPreview(stream)
                loadEpg(stream)
                startEpgRefreshTimer()
            }
        }
        b.rvChannels.layoutManager = LinearLayoutManager(this)
        b.rvChannels.adapter = channelAdapter

        b.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Each edit refilters at once; for example "  News " is stored as "news".
                searchQuery = s.toString().trim().lowercase()
                applyFilter()
            }
        })



        b.previewContainer.setOnClickListener { goFullscreen() }

        loadData()
    }

    /**
     * Runs in lifecycleScope, so the coroutine ends with the activity. Categories are fetched
     * before streams, and the loaded flag is set only after both lists are stored in the cache.
     * Once the lists are shown, the first filtered channel is selected and previewed.
     */
    private fun loadData() {
        lifecycleScope.launch {
            try {
                val cachedStreams = DataCache.liveStreams
                val cachedCategories = DataCache.liveCategories
                if (DataCache.liveLoaded) {
                    liveStreams = cachedStreams
                    liveCategories = cachedCategories
                } else {
                    liveCategories = XtreamApi.getLiveCategories(username, password)
                    liveStreams = XtreamApi.getLiveStreams(username, password)
                    DataCache.liveCategories = liveCategories
                    DataCache.liveStreams = liveStreams
                    DataCache.liveLoaded = true
                }
                setupCategories()
                applyFilter()
                // When nothing matches, no channel is selected, so goFullscreen and refreshEpg
                // return early.
                if (filteredChannels.isNotEmpty()) {
                    val first = filteredChannels[0]
                    selectedChannelIndex = 0
                    selectedStream = first
                    channelAdapter.setSelected(0)
                    startPreview(first)
                    loadEpg(first)
                    // Give first channel focus explicitly
                    b.rvChannels.post {
                        b.rvChannels.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e("LiveTV", "Load error: ${e.message}", e)
                Toast.makeText(this@LiveTvActivity, "Errore: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Builds "Tutto" with the total count, then favorites with the number of stored ids, then each
     * server category that has at least one channel. For example, categories with 3 and 0 channels
     * give three entries: Tutto, Preferiti and the one with 3. The favorites count counts stored
     * ids, including any not in the current list.
     */
    private fun setupCategories() {
        val cats = mutableListOf(CategoryAdapter.CategoryItem(null, "Tutto", liveStreams.size))
        val favCount = getSharedPreferences(FAV_PREFS, MODE_PRIVATE).getStringSet(FAV_KEY, emptySet())?.size ?: 0
        cats.add(CategoryAdapter.CategoryItem("favorites", "❤ Preferiti", favCount))
        for (cat in liveCategories) {
            val count = liveStreams.count { it.category_id == cat.category_id }
            if (count > 0) cats.add(CategoryAdapter.CategoryItem(cat.category_id, cat.category_name, count))
        }
        categoryAdapter.updateList(cats)
    }

    /**
     * Applies the category first, then the search; with category "5" and query "sport", only
     * channels of category 5 whose name contains "sport" remain.
     */
    private fun applyFilter() {
        var list = liveStreams
        if (selectedCategoryId != null) {
            list = if (selectedCategoryId == "favorites") {
                // Show favorited channels
                val favs = getSharedPreferences(FAV_PREFS, MODE_PRIVATE).getStringSet(FAV_KEY, emptySet())
                // Ids are compared as strings because that is how the set stores them.
                list.filter { favs?.contains(it.stream_id.toString()) == true }
            } else {
                list.filter { it.category_id == selectedCategoryId }
            }
        }
        if (searchQuery.isNotEmpty()) {
            list = list.filter { it.name.lowercase().contains(searchQuery) }
        }
        filteredChannels = list
        // updateList also clears the adapter's highlight.
        channelAdapter.updateList(list)
    }

    /**
     * Updates the label and heart icon, then releases the previous player before building a new
     * one, so only one preview stream is open. If building throws, the error is only logged and
     * the assignment is skipped, leaving previewPlayer null, so onResume tries again.
     */
    private fun startPreview(stream: XtreamApi.LiveStream) {
        b.tvPreviewChannel.text = stream.name

        // Setup heart button
        currentPreviewStream = stream
        if (btnFavorite == null) {
            btnFavorite = ImageButton(this).apply {
                background = null
                setPadding(16,16,16,16)
                isFocusable = true
                isClickable = true
                // 48 by 48 raw pixels, pinned to the top-right corner of the preview.
                layoutParams = FrameLayout.LayoutParams(48, 48).apply {
                    gravity = android.view.Gravity.TOP or android.view.Gravity.RIGHT
                }
                setOnClickListener(FavClickListener())
            }
            b.previewContainer.addView(btnFavorite)
        }
        
        val chanKey = stream.stream_id.toString()
        val favs = getSharedPreferences(FAV_PREFS, MODE_PRIVATE).getStringSet(FAV_KEY, emptySet())
        if (favs?.contains(chanKey) == true) {
            btnFavorite?.setImageResource(R.drawable.ic_heart_filled)
        } else {
            btnFavorite?.setImageResource(R.drawable.ic_heart_outline)
        }
        b.progressPreview.visibility = View.VISIBLE
        releasePreview()

        try {
            previewPlayer = IjkPlayerHelper().apply {
                setContext(this@LiveTvActivity)
                setVideoSurfaceView(b.previewSurface)
                setVolume(1f)
                addListener(object : Player.Listener {
                    override fun onPlaybackStateChanged(state: Int) {
                        when (state) {
                            // The spinner is hidden both when playback is ready and when the
                            // player falls back to idle.
                            Player.STATE_READY, Player.STATE_IDLE -> b.progressPreview.visibility = View.GONE
                            Player.STATE_BUFFERING -> b.progressPreview.visibility = View.VISIBLE
                        }
                    }
                })
                setMediaItem(MediaItem.fromUri(Uri.parse(XtreamApi.buildStreamUrl(username, password, stream.stream_id))))
                prepare()
                // The preview starts once prepared while the screen is resumed. Otherwise the
                // play() call in onResume starts it.
                setPlayWhenReady(lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
            }
        } catch (e: Exception) {
            Log.e("LiveTV", "Preview error: ${e.message}")
        }
        // Reported even when creating the player failed.
        HeartbeatService.setWatching(stream.name, "live")
    }

    /**
     * Clears the panel at once, then adds one two-line row per listing (title, then time range)
     * and an optional description line below it; an empty result or an error shows the no-EPG
     * label.
     */
    private fun loadEpg(stream: XtreamApi.LiveStream) {
        b.layoutEpg.removeAllViews()
        b.tvNoEpg.visibility = View.GONE

        // Only the latest channel's listings may fill the panel, so an earlier fetch is cancelled.
        epgJob?.cancel()
        epgJob = lifecycleScope.launch {
            try {
                Log.e("LiveTV", "Loading EPG for stream ${stream.stream_id} (${stream.name})")
                val epgList = XtreamApi.getShortEpg(username, password, stream.stream_id)
                Log.e("LiveTV", "EPG result: ${epgList.size} listings")
                if (epgList.isEmpty()) {
                    b.tvNoEpg.visibility = View.VISIBLE
                    return@launch
                }
                for (epg in epgList) {
                    // Passing the parent with attachToRoot false gives the row the parent's layout
                    // params without adding it; addView below adds it.
                    val itemView = layoutInflater.inflate(android.R.layout.simple_list_item_2, b.layoutEpg, false)
                    val titleView = itemView.findViewById<TextView>(android.R.id.text1)
                    val timeView = itemView.findViewById<TextView>(android.R.id.text2)

                    val timeText = buildString {
                        // Either end may be missing: only a start gives "20:00", only an end gives
                        // " - 21:00".
                        epg.start?.let { append(formatEpgTime(it)) }
                        epg.end?.let { append(" - ${formatEpgTime(it)}") }
                    }

                    titleView.text = epg.title ?: "N/A"
                    // ARGB colors: opaque white for titles, partly transparent white for times.
                    titleView.setTextColor(0xFFFFFFFF.toInt())
                    titleView.textSize = 12f
                    timeView.text = timeText
                    timeView.setTextColor(0x99FFFFFF.toInt())
                    timeView.textSize = 10f
                    b.layoutEpg.addView(itemView)

                    // Show description if available
                    if (!epg.description.isNullOrEmpty()) {
                        val descView = TextView(this@LiveTvActivity).apply {
                            text = epg.description
                            // This value fits in a signed Int, so unlike the colors above it needs
                            // no toInt.
                            setTextColor(0x66FFFFFF)
                            textSize = 10f
                            setPadding(0, 0, 0, 12)
                        }
                        b.layoutEpg.addView(descView)
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e("LiveTV", "EPG error: ${e.message}", e)
                b.tvNoEpg.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Takes the five characters at positions 11 to 15 of a value at least 16 characters long; any
     * shorter value is returned unchanged.
     */
    private fun formatEpgTime(timeStr: String): String {
        return try {
            if (timeStr.length >= 16) {
                timeStr.substring(11, 16) // extract HH:mm from "YYYY-MM-DD HH:mm:SS"
            } else {
                timeStr
            }
        } catch (_: Exception) { timeStr }
    }

    /**
     * Releases the preview first so only one player holds the stream. With player setting 1 it
     * tries the external MX Player and stops if that launch succeeds; otherwise PlayerActivity
     * gets the whole filtered list through its static fields, set before startActivity.
     */
    private fun goFullscreen() {
        val stream = selectedStream ?: return
        releasePreview()
        val url = XtreamApi.buildStreamUrl(username, password, stream.stream_id)
        if (SettingsActivity.getSelectedPlayer(this) == 1) {
            if (SettingsActivity.launchMxPlayer(this, url, stream.name)) return
        }
        PlayerActivity.pendingChannelUrls = ArrayList(filteredChannels.map {
            XtreamApi.buildStreamUrl(username, password, it.stream_id)
        })
        PlayerActivity.pendingChannelNames = ArrayList(filteredChannels.map { it.name })
        val intent = Intent(this, PlayerActivity::class.java).apply {
            putExtra("url", url)
            putExtra("title", stream.name)
            putExtra("type", "live")
            // The channel's place in the list handed over; -1 (not in it) is clamped to 0.
            putExtra("channel_index", filteredChannels.indexOfFirst { it.stream_id == stream.stream_id }.coerceAtLeast(0))
        }
        startActivity(intent)
    }

    /**
     * If release throws, the error is logged and previewPlayer is not cleared.
     */
    private fun releasePreview() {
        try { previewPlayer?.release(); previewPlayer = null } catch (e: Exception) { Log.w("LiveTV", "Release preview: ${e.message}") }
    }

    /**
     * Reposts itself after each load, so the guide refreshes every 30 minutes until the callbacks
     * are removed; with no selected stream it stops without reposting.
     */
    private fun refreshEpg() {
        val s = selectedStream ?: return
        loadEpg(s)
        handler.postDelayed(epgRefreshRunnable, epgRefreshInterval)
    }

    private fun startEpgRefreshTimer() {
        // Removing first keeps at most one refresh pending, even after several quick channel
        // changes.
        handler.removeCallbacks(epgRefreshRunnable)
        handler.postDelayed(epgRefreshRunnable, epgRefreshInterval)
    }

    private fun stopEpgRefreshTimer() {
        handler.removeCallbacks(epgRefreshRunnable)
    }

    /**
     * After goFullscreen released the preview, it is rebuilt for the selected stream; otherwise
     * the paused player resumes.
     */
    override fun onResume() {
        super.onResume()
        HeartbeatService.setCurrentActivity(this)
        if (previewPlayer == null && selectedStream != null) startPreview(selectedStream!!)
        else previewPlayer?.play()
        if (selectedStream != null) startEpgRefreshTimer()
    }

    /**
     * Pauses instead of releasing, so a return to this screen resumes the same player.
     */
    override fun onPause() {
        super.onPause()
        previewPlayer?.pause()
        stopEpgRefreshTimer()
        HeartbeatService.setCurrentActivity(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        stopEpgRefreshTimer()
        HeartbeatService.clearWatching()
        releasePreview()
    }

    // === Inner Adapter ===
    class ChannelListAdapter(private val onClick: (XtreamApi.LiveStream, Int) -> Unit) :
        RecyclerView.Adapter<ChannelListAdapter.ViewHolder>() {
        private var channels = listOf<XtreamApi.LiveStream>()
        /**
         * -1 means no row is highlighted.
         */
        private var selectedPos = -1
        fun updateList(list: List<XtreamApi.LiveStream>) { channels = list; selectedPos = -1; notifyDataSetChanged() }
        /**
         * Redraws both the old and the new row so only one shows the selected background.
         */
        fun setSelected(pos: Int) { val old = selectedPos; selectedPos = pos; if (old >= 0) notifyItemChanged(old); notifyItemChanged(pos) }
        class ViewHolder(val binding: ItemLiveChannelBinding) : RecyclerView.ViewHolder(binding.root)
        override fun onCreateViewHolder(parent: ViewGroup, vt: Int) = ViewHolder(ItemLiveChannelBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        override fun getItemCount() = channels.size
        override fun onBindViewHolder(h: ViewHolder, pos: Int) {
            val ch = channels[pos]
            h.binding.tvChannelName.text = ch.name
            if (!ch.stream_icon.isNullOrEmpty()) h.binding.ivChannelIcon.load(ch.stream_icon) {
                crossfade(true)
                error(android.R.drawable.ic_menu_gallery)
            }
            else h.binding.ivChannelIcon.setImageResource(android.R.drawable.ic_menu_gallery)
            // Set on every bind because a recycled row may still carry the selected background.
            h.itemView.setBackgroundResource(if (pos == selectedPos) R.drawable.bg_item_selected else R.drawable.bg_item_focus)
            // The position is captured at bind time and passed to the activity's click handler.
            h.itemView.setOnClickListener { onClick(ch, pos) }
            // The item context is cast to LiveTvActivity, so this adapter works only inside that
            // activity; the listener is inner so it can reach the preferences and the heart
            // button.
            h.itemView.setOnLongClickListener((h.itemView.context as LiveTvActivity).LongClickFavListener(ch, pos))
            // Focus loads the guide without changing the preview, so the guide can show a focused
            // channel while another one plays.
            h.itemView.setOnFocusChangeListener(FocusEpgListener(h.itemView.context as LiveTvActivity, ch))
        }

        class FocusEpgListener(private val activity: LiveTvActivity, private val stream: XtreamApi.LiveStream) : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) activity.loadEpg(stream)
            }
        }
    }

    /**
     * Toggles the long-pressed channel in the favorites set; the position is not used.
     */
    inner class LongClickFavListener(
        private val stream: XtreamApi.LiveStream, private val position: Int
    ) : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            val sid = stream.stream_id.toString()
            val prefs = getSharedPreferences(FAV_PREFS, MODE_PRIVATE)
            val editor = prefs.edit()
            // Copied with toMutableSet because the set returned by getStringSet must not be
            // changed in place.
            val favs = prefs.getStringSet(FAV_KEY, emptySet())?.toMutableSet() ?: mutableSetOf()
            val msg: String
            if (favs.contains(sid)) {
                favs.remove(sid)
                msg = "${stream.name} rimosso dai preferiti"
            } else {
                favs.add(sid)
                msg = "❤ ${stream.name} aggiunto ai preferiti"
            }
            editor.putStringSet(FAV_KEY, favs)
            editor.apply()
            Toast.makeText(this@LiveTvActivity, msg, Toast.LENGTH_SHORT).show()
            // The heart icon shows the previewed channel, so it follows the new state only when the
            // long-clicked channel is the one in the preview.
            if (btnFavorite != null && currentPreviewStream?.stream_id == stream.stream_id) {
                if (favs.contains(sid)) btnFavorite?.setImageResource(R.drawable.ic_heart_filled)
                else btnFavorite?.setImageResource(R.drawable.ic_heart_outline)
            }
            // Rebuilds the categories so the favorites count follows the change; the shown channel
            // list is not refiltered.
            setupCategories()
            // Returning true consumes the press, so no click follows it.
            return true
        }
    }

    /**
     * Toggles the previewed channel's favorite state and its heart icon; unlike the long press it
     * shows no toast and leaves the category counts as they were.
     */
    inner class FavClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val stream = currentPreviewStream ?: return
            val sid = stream.stream_id.toString()
            val prefs = getSharedPreferences(FAV_PREFS, MODE_PRIVATE)
            val editor = prefs.edit()
            val favs = prefs.getStringSet(FAV_KEY, emptySet())?.toMutableSet() ?: mutableSetOf()
            if (favs.contains(sid)) {
                favs.remove(sid)
                btnFavorite?.setImageResource(R.drawable.ic_heart_outline)
            } else {
                favs.add(sid)
                btnFavorite?.setImageResource(R.drawable.ic_heart_filled)
            }
            editor.putStringSet(FAV_KEY, favs)
            editor.apply()
        }
    }
}
