/*
 * Shows a browsable grid of live channels, movies or series fetched through XtreamApi, with a
 * category sidebar, search, a per-tab sort order, and launch of the player or detail screens. Each
 * tab loads its categories and items once, either from the shared DataCache or by a coroutine
 * fetch that also fills that cache. setupSidebarCategories then builds the sidebar, and
 * applyFilter derives the grid from the selected category, the search text and the sort mode.
 * Category and search state are shared by all tabs and are reset by the bottom navigation before a
 * tab switch. Favorites, recently watched ids and sort modes are kept in SharedPreferences, so
 * onResume rebuilds the sidebar counts after another screen has been in front.
 */
package com.fenvoro.iptv.ui

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenvoro.iptv.R
import com.fenvoro.iptv.api.DataCache
import com.fenvoro.iptv.api.HeartbeatService
import com.fenvoro.iptv.api.XtreamApi
import com.fenvoro.iptv.databinding.ActivityChannelsBinding
import java.util.Collections
import java.util.Comparator
import kotlinx.coroutines.launch

/**
 * Credentials come from intent extras and are reused for every XtreamApi call and passed on to the
 * detail screens and stream URLs.
 */
class ChannelListActivity : AppCompatActivity() {

    private lateinit var binding: ActivityChannelsBinding
    private lateinit var gridAdapter: GridAdapter
    private lateinit var categoryAdapter: CategoryAdapter
    /**
     * Created in onCreate and also published through GridAdapter.recentHelper; it can put the grid
     * into a selection mode that onGridItemClick checks before anything else.
     */
    private var recentWatchedHelper: RecentWatchedHelper? = null

    private var username: String = ""
    private var password: String = ""
    /**
     * Decides which data lists applyFilter reads, which sort_mode key is used, and how many grid
     * columns are shown.
     */
    private var currentTab = Tab.LIVE

    // Data
    private var liveStreams: List<XtreamApi.LiveStream> = emptyList()
    private var liveCategories: List<XtreamApi.Category> = emptyList()
    private var vodStreams: List<XtreamApi.VodStream> = emptyList()
    private var vodCategories: List<XtreamApi.Category> = emptyList()
    private var seriesList: List<XtreamApi.SeriesInfo> = emptyList()
    private var seriesCategories: List<XtreamApi.Category> = emptyList()

    // Filter state
    private var selectedCategoryId: String? = null
    /**
     * applyFilter upper-cases this into the header; TUTTO goes with a null selectedCategoryId,
     * which means no category filter.
     */
    private var selectedCategoryName: String = "TUTTO"
    /**
     * The TextWatcher already trims and lower-cases this, so filters compare it directly with
     * lower-cased names; an empty value turns search off.
     */
    private var searchQuery: String = ""
    /**
     * Sentinel ids for the sidebar's synthetic entries; they share selectedCategoryId with real
     * server category ids, so they must not equal any server id.
     */
    private val FAVORITES_ID = "__favorites__"
    private val RECENT_ADDED_ID = "__recent_added__"
    private val RECENT_WATCHED_ID = "__recent_watched__"

    // State preservation
    private var sortMode = 0 // 0=Default, 1=Recently Added, 2=A-Z, 3=Z-A

    /**
     * Sort mode is stored per tab, e.g. under key sort_mode_MOVIES, so saving on Movies leaves the
     * Live and Series choices untouched; it must run before currentTab changes or the value lands
     * under the wrong tab.
     */
    private fun saveSortMode() {
        val key = "sort_mode_${currentTab.name}"
        getSharedPreferences("fenvoro_prefs", MODE_PRIVATE).edit()
            .putInt(key, sortMode).apply()
    }

    /**
     * Reads the mode for the tab now in currentTab and defaults to 0 (Default order), so callers
     * set currentTab first, as onCreate and the bottom nav listener do.
     */
    private fun loadSortMode() {
        val key = "sort_mode_${currentTab.name}"
        sortMode = getSharedPreferences("fenvoro_prefs", MODE_PRIVATE)
            .getInt(key, 0)
    }

    private enum class Tab { LIVE, MOVIES, SERIES }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Immersive fullscreen
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        binding = ActivityChannelsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Missing extras become empty strings, which the next check treats as having no login.
        username = intent.getStringExtra("username") ?: ""
        password = intent.getStringExtra("password") ?: ""

        // Finishing before setupUI means the lateinit adapters are never touched on this path.
        if (username.isEmpty() || password.isEmpty()) {
            finish()
            return
        }

        // Any tab extra other than movies or series, including none, opens Live.
        currentTab = when (intent.getStringExtra("tab")) {
            "movies" -> Tab.MOVIES
            "series" -> Tab.SERIES
            else -> Tab.LIVE
        }

        setupUI()
        // The helper is wired before loadCurrentTab, so the first applyFilter can already report
        // the category to it; its refresh callback reruns applyFilter.
        recentWatchedHelper = RecentWatchedHelper()
        GridAdapter.recentHelper = recentWatchedHelper
        recentWatchedHelper?.init(this, binding.rvChannels)
        recentWatchedHelper?.setRefreshCallback(Runnable { applyFilter() })
        // Must follow the currentTab assignment, because the preference key includes the tab name.
        loadSortMode()

        // Set correct tab
        when (currentTab) {
            Tab.LIVE -> binding.bottomNav.selectedItemId = R.id.nav_live
            Tab.MOVIES -> binding.bottomNav.selectedItemId = R.id.nav_movies
            Tab.SERIES -> binding.bottomNav.selectedItemId = R.id.nav_series
        }

        loadCurrentTab()

        // Focus first category after layout
        binding.rvCategories.post {
            // Posting defers this until after layout, when the first sidebar holder can exist; if
            // the list is still empty, the safe calls do nothing.
            binding.rvCategories.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
        }
    }

    override fun onResume() {
        super.onResume()
        // Set here and cleared to null in onPause, so the value holds this activity only between
        // resume and pause.
        HeartbeatService.setCurrentActivity(this)
        // Refresh sidebar counts when returning from detail activity
        if (currentTab == Tab.MOVIES && vodLoaded) {
            val catIds = vodStreams.map { it.category_id }
            setupSidebarCategories(vodCategories, catIds)
            if (selectedCategoryId == FAVORITES_ID) applyFilter()
        }
        if (currentTab == Tab.SERIES && seriesLoaded) {
            val catIds = seriesList.map { it.category_id }
            setupSidebarCategories(seriesCategories, catIds)
            if (selectedCategoryId == FAVORITES_ID) applyFilter()
        }
    }

    override fun onPause() {
        super.onPause()
        HeartbeatService.setCurrentActivity(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared helper holds this activity, so it is let go unless another screen set its own.
        if (GridAdapter.recentHelper === recentWatchedHelper) GridAdapter.recentHelper = null
    }

    /**
     * Creates the adapters and listeners only; no data is shown until loadCurrentTab fills the
     * lists.
     */
    private fun setupUI() {
        // Grid adapter
        gridAdapter = GridAdapter { item -> onGridItemClick(item) }
        // The column count is read from currentTab now and is changed later by updateGridColumns
        // on tab switches.
        binding.rvChannels.layoutManager = GridLayoutManager(this, getGridColumns())
        binding.rvChannels.adapter = gridAdapter

        // Sidebar category adapter
        categoryAdapter = CategoryAdapter { category, _ ->
            selectedCategoryId = category.id
            // A sidebar click stores the entry's id, which is null for Tutto or may be a sentinel
            // id, and then refilters the grid.
            selectedCategoryName = category.name
            binding.tvCategoryTitle.text = category.name.uppercase()
            applyFilter()
        }
        binding.rvCategories.layoutManager = LinearLayoutManager(this)
        binding.rvCategories.adapter = categoryAdapter

        // Header
        binding.tvUserInfo.text = username
        binding.tvCategoryTitle.text = "TUTTO"
        // Both buttons just close this screen.
        binding.btnBack.setOnClickListener { finish() }
        binding.btnLogout.setOnClickListener { finish() }

        // Sort button
        binding.btnSort.setOnClickListener { showSortDialog() }

        // Search
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Runs on every edit, so the grid is refiltered on each keystroke.
                searchQuery = s.toString().trim().lowercase()
                applyFilter()
            }
        })

        // Swipe refresh
        binding.swipeRefresh.setOnRefreshListener {
            when (currentTab) {
                // Clearing both the activity flag and the DataCache flag forces the loader past
                // its cache checks into a network fetch; that fetch's coroutine then stops the
                // refresh spinner.
                Tab.LIVE -> { liveLoaded = false; DataCache.liveLoaded = false; loadCurrentTab() }
                Tab.MOVIES -> { vodLoaded = false; DataCache.vodLoaded = false; loadCurrentTab() }
                Tab.SERIES -> { seriesLoaded = false; DataCache.seriesLoaded = false; loadCurrentTab() }
            }
        }

        // Bottom nav
        binding.bottomNav.setOnItemSelectedListener { item ->
            selectedCategoryId = null
            // Category and search are reset before currentTab changes; the setText below also
            // fires the search TextWatcher, which runs applyFilter on the tab that is still
            // current.
            selectedCategoryName = "TUTTO"
            searchQuery = ""
            binding.etSearch.setText("")
            binding.tvCategoryTitle.text = "TUTTO"
            when (item.itemId) {
                R.id.nav_live -> {
                    // currentTab is set before loadSortMode and updateGridColumns, because both of
                    // them read it.
                    currentTab = Tab.LIVE
                    loadSortMode()
                    updateGridColumns()
                    loadCurrentTab()
                    // Returning true lets the navigation view mark the item as selected.
                    true
                }
                R.id.nav_movies -> {
                    currentTab = Tab.MOVIES
                    loadSortMode()
                    updateGridColumns()
                    loadCurrentTab()
                    true
                }
                R.id.nav_series -> {
                    currentTab = Tab.SERIES
                    loadSortMode()
                    updateGridColumns()
                    loadCurrentTab()
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Live shows 5 columns; movies and series show 4.
     */
    private fun getGridColumns() = if (currentTab == Tab.LIVE) 5 else 4

    /**
     * The safe cast leaves the grid alone if its layout manager is not a GridLayoutManager.
     */
    private fun updateGridColumns() {
        (binding.rvChannels.layoutManager as? GridLayoutManager)?.spanCount = getGridColumns()
    }

    /**
     * In selection mode the click is handed to the helper with the item id as a string, and
     * nothing is opened.
     */
    private fun onGridItemClick(item: GridAdapter.GridItem) {
        // If selection mode active, route to helper
        recentWatchedHelper?.let {
            if (it.isSelectionMode) {
                it.onItemClicked(item.id.toString())
                return
            }
        }
        when (item.type) {
            GridAdapter.ItemType.LIVE -> {
                // The URL is built from the stored credentials and the stream id.
                val url = XtreamApi.buildStreamUrl(username, password, item.id)
                // Launch in MX Player if that's the selected app
                if (SettingsActivity.getSelectedPlayer(this) == 1 &&
                    SettingsActivity.launchMxPlayer(this, url, item.name)) {
                    // The built-in player is skipped only when the player setting is 1 and
                    // launchMxPlayer returns true; otherwise control falls through to
                    // PlayerActivity.
                    return
                }
                // The whole filtered live list is passed as parallel URL and name lists so the
                // player can move between channels; e.g. clicking the third visible channel gives
                // channel_index 2, and an id that is not found (-1) becomes 0.
                val channelIndex = currentFilteredLive.indexOfFirst { it.id == item.id }
                val channelUrls = ArrayList(currentFilteredLive.map { XtreamApi.buildStreamUrl(username, password, it.id) })
                val channelNames = ArrayList(currentFilteredLive.map { it.name })
                val intent = Intent(this, PlayerActivity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("title", item.name)
                intent.putExtra("type", "live")
                intent.putStringArrayListExtra("channel_urls", channelUrls)
                intent.putStringArrayListExtra("channel_names", channelNames)
                intent.putExtra("channel_index", if (channelIndex >= 0) channelIndex else 0)
                startActivity(intent)
            }
            GridAdapter.ItemType.VOD -> {
                val intent = Intent(this, VodDetailActivity::class.java)
                intent.putExtra("username", username)
                intent.putExtra("password", password)
                intent.putExtra("vod_id", item.id)
                intent.putExtra("vod_name", item.name)
                // A missing extension defaults to mp4 and a missing icon to an empty string.
                intent.putExtra("vod_extension", item.extension ?: "mp4")
                intent.putExtra("vod_icon", item.icon ?: "")
                // The item is recorded as watched when its detail screen is opened, before
                // startActivity.
                saveRecentlyWatched("vod", item.id.toString())
                startActivity(intent)
            }
            GridAdapter.ItemType.SERIES -> {
                val intent = Intent(this, SeriesDetailActivity::class.java)
                intent.putExtra("username", username)
                intent.putExtra("password", password)
                intent.putExtra("series_id", item.id)
                intent.putExtra("series_name", item.name)
                intent.putExtra("series_cover", item.icon ?: "")
                saveRecentlyWatched("series", item.id.toString())
                startActivity(intent)
            }
            else -> {}
        }
    }

    // ─── Load Data ────────────────────────────────────
    private var liveLoaded = false
    /**
     * Per-activity flags that sit beside the process-wide DataCache flags; the loaders treat
     * either flag being true as data present, and swipe refresh clears both.
     */
    private var vodLoaded = false
    private var seriesLoaded = false

    /**
     * Each loader either shows data that is already loaded at once or starts an asynchronous
     * fetch.
     */
    private fun loadCurrentTab() {
        when (currentTab) {
            Tab.LIVE -> loadLive()
            Tab.MOVIES -> loadMovies()
            Tab.SERIES -> loadSeries()
        }
    }

    /**
     * A DataCache hit copies its lists into the fields and falls into the loaded branch, so no
     * network call is made.
     */
    private fun loadLive() {
        // Check cache first
        if (DataCache.liveLoaded) {
            liveCategories = DataCache.liveCategories
            liveStreams = DataCache.liveStreams
            liveLoaded = true
        }
        if (liveLoaded) {
            val categories = liveCategories
            val catIds = liveStreams.map { it.category_id }
            setupSidebarCategories(categories, catIds)
            applyFilter()
            return
        }
        // The spinner is shown only on the fetch path and hidden after the try/catch, so it goes
        // away on success and on failure alike.
        binding.progressChannels.visibility = View.VISIBLE
        lifecycleScope.launch {
            try {
                // Categories are fetched before streams; if either call throws, liveLoaded stays
                // false and the next visit to the tab fetches again.
                liveCategories = XtreamApi.getLiveCategories(username, password)
                liveStreams = XtreamApi.getLiveStreams(username, password)
                liveLoaded = true
                // Save to cache
                DataCache.liveCategories = liveCategories
                DataCache.liveStreams = liveStreams
                DataCache.liveLoaded = true

                // A tab switched to meanwhile keeps its own sidebar and grid.
                if (currentTab == Tab.LIVE) {
                    setupSidebarCategories(liveCategories, liveStreams.map { it.category_id })
                    applyFilter()
                }
            } catch (e: Exception) {
                // A failure only shows a toast; the grid keeps whatever it showed before.
                Toast.makeText(this@ChannelListActivity, "Errore: ${e.message}", Toast.LENGTH_LONG).show()
            }
            binding.progressChannels.visibility = View.GONE
            binding.swipeRefresh.isRefreshing = false
        }
    }

    /**
     * Follows the same flow as loadLive, using the VOD lists and DataCache's vod fields.
     */
    private fun loadMovies() {
        // Check cache first
        if (DataCache.vodLoaded) {
            vodCategories = DataCache.vodCategories
            vodStreams = DataCache.vodStreams
            vodLoaded = true
        }
        if (vodLoaded) {
            val categories = vodCategories
            setupSidebarCategories(categories, vodStreams.map { it.category_id })
            applyFilter()
            return
        }
        binding.progressChannels.visibility = View.VISIBLE
        lifecycleScope.launch {
            try {
                vodCategories = XtreamApi.getVodCategories(username, password)
                vodStreams = XtreamApi.getVodStreams(username, password)
                vodLoaded = true
                // Save to cache
                DataCache.vodCategories = vodCategories
                DataCache.vodStreams = vodStreams
                DataCache.vodLoaded = true

                // A tab switched to meanwhile keeps its own sidebar and grid.
                if (currentTab == Tab.MOVIES) {
                    setupSidebarCategories(vodCategories, vodStreams.map { it.category_id })
                    applyFilter()
                }
            } catch (e: Exception) {
                Toast.makeText(this@ChannelListActivity, "Errore: ${e.message}", Toast.LENGTH_LONG).show()
            }
            binding.progressChannels.visibility = View.GONE
            binding.swipeRefresh.isRefreshing = false
        }
    }

    /**
     * Follows the same flow as loadLive, using the series lists and DataCache's series fields.
     */
    private fun loadSeries() {
        // Check cache first
        if (DataCache.seriesLoaded) {
            seriesCategories = DataCache.seriesCategories
            seriesList = DataCache.seriesList
            seriesLoaded = true
        }
        if (seriesLoaded) {
            val categories = seriesCategories
            setupSidebarCategories(categories, seriesList.map { it.category_id })
            applyFilter()
            return
        }
        binding.progressChannels.visibility = View.VISIBLE
        lifecycleScope.launch {
            try {
                seriesCategories = XtreamApi.getSeriesCategories(username, password)
                seriesList = XtreamApi.getSeries(username, password)
                seriesLoaded = true
                // Save to cache
                DataCache.seriesCategories = seriesCategories
                DataCache.seriesList = seriesList
                DataCache.seriesLoaded = true

                // A tab switched to meanwhile keeps its own sidebar and grid.
                if (currentTab == Tab.SERIES) {
                    setupSidebarCategories(seriesCategories, seriesList.map { it.category_id })
                    applyFilter()
                }
            } catch (e: Exception) {
                Toast.makeText(this@ChannelListActivity, "Errore: ${e.message}", Toast.LENGTH_LONG).show()
            }
            binding.progressChannels.visibility = View.GONE
            binding.swipeRefresh.isRefreshing = false
        }
    }

    /**
     * Favorite ids are stored as strings, so callers compare them with stream_id.toString(); a
     * missing key yields an empty set.
     */
    private fun getVodFavoriteIds(): Set<String> {
        val prefs = getSharedPreferences("fenvoro_favorites", MODE_PRIVATE)
        return prefs.getStringSet("vod_favorites", emptySet()) ?: emptySet()
    }

    /**
     * Uses the same store under the key series_favorites; callers compare against series_id
     * strings.
     */
    private fun getSeriesFavoriteIds(): Set<String> {
        val prefs = getSharedPreferences("fenvoro_favorites", MODE_PRIVATE)
        return prefs.getStringSet("series_favorites", emptySet()) ?: emptySet()
    }

    private fun setupSidebarCategories(
        categories: List<XtreamApi.Category>,
        itemCategoryIds: List<String>
    ) {
        // Sidebar order is Tutto, Preferiti, Aggiunti di recente, Visti di recente, then the
        // server categories in server order. Categories with no items are left out; live shows only
        // Tutto and its categories.
        val catItems = mutableListOf<CategoryAdapter.CategoryItem>()
        // Tutto's count covers every loaded item, since itemCategoryIds holds one entry per item.
        val totalCount = itemCategoryIds.size

        // "Tutto" always first
        catItems.add(CategoryAdapter.CategoryItem(null, "Tutto", totalCount))

        // "Preferiti" right after "Tutto" (only for Movies and Series, if there are favorites)
        if (currentTab == Tab.MOVIES) {
            val favIds = getVodFavoriteIds()
            // Only favorites that exist in the loaded list are counted, so stale ids in
            // preferences add nothing; with a count of zero the entry is left out.
            val favCount = vodStreams.count { favIds.contains(it.stream_id.toString()) }
            if (favCount > 0) {
                catItems.add(CategoryAdapter.CategoryItem(FAVORITES_ID, "Preferiti", favCount))
            }
        }
        if (currentTab == Tab.SERIES) {
            val favIds = getSeriesFavoriteIds()
            val favCount = seriesList.count { favIds.contains(it.series_id.toString()) }
            if (favCount > 0) {
                catItems.add(CategoryAdapter.CategoryItem(FAVORITES_ID, "Preferiti", favCount))
            }
        }

        // "Aggiunti di recente" - at most 30 items (Movies and Series only: live has no such view)
        val recentCount = minOf(totalCount, 30)
        // The count is capped at 30, e.g. 12 series give 12 and 400 movies give 30; 30 is also the
        // cut applied in applyFilter.
        if (currentTab != Tab.LIVE) {
            catItems.add(CategoryAdapter.CategoryItem(RECENT_ADDED_ID, "Aggiunti di recente", recentCount))
        }

        // "Visti di recente" - only show if there are recently watched items
        val watchedIds = getRecentlyWatchedIds(if (currentTab == Tab.MOVIES) "vod" else "series")
        // On Live the watched lookup still runs, against the series key, but this condition
        // discards it.
        if (currentTab != Tab.LIVE && watchedIds.isNotEmpty()) {
            catItems.add(CategoryAdapter.CategoryItem(RECENT_WATCHED_ID, "Visti di recente", watchedIds.size))
        }

        // Real categories
        for (cat in categories) {
            // Each server category is counted by scanning every item's category id, e.g. ids [7,
            // 7, 9] give category 7 a count of 2, and a category with no items is dropped.
            val count = itemCategoryIds.count { it == cat.category_id }
            if (count > 0) {
                catItems.add(CategoryAdapter.CategoryItem(cat.category_id, cat.category_name, count))
            }
        }

        categoryAdapter.updateList(catItems)
    }

    /**
     * Radio clicks set sortMode directly; SALVA writes it under the current tab's key and
     * refilters.
     */
    private fun showSortDialog() {
        val options = arrayOf("Default", "Recently Added", "A-Z", "Z-A")
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Ordina Secondo :")
        builder.setSingleChoiceItems(options, sortMode) { _, which ->
            sortMode = which
        }
        builder.setPositiveButton("SALVA") { _, _ ->
            saveSortMode()
            applyFilter()
        }
        builder.setNegativeButton("CHIUDI", null)
        builder.show()
    }

    /**
     * Maps each mode to a list operation: 1 reverses the server order, e.g. [A, C, B] becomes [B,
     * C, A]; 2 and 3 sort by name with case-sensitive String ordering; any other value keeps the
     * server order.
     */
    private fun <T> applySorting(list: List<T>, getName: T.() -> String, getId: T.() -> Int): List<T> {
        return when (sortMode) {
            1 -> list.reversed() // Recently Added (reverse of default)
            2 -> list.sortedBy { it.getName() } // A-Z
            3 -> list.sortedByDescending { it.getName() } // Z-A
            else -> list // Default order
        }
    }

    /**
     * Rebuilds the grid on every call from the current tab's full list, narrowing first by
     * category or sentinel view, then by search, then sorting; it is called from sidebar clicks,
     * search edits, the sort dialog, the loaders and the helper's refresh callback.
     */
    internal fun applyFilter() {
        binding.tvCategoryTitle.text = selectedCategoryName.uppercase()
        when (currentTab) {
            Tab.LIVE -> {
                // Live: no sorting, just filter
                var filtered = liveStreams
                // Copied into a local val so the filter lambda sees a stable, non-null value.
                val effectiveCatId = selectedCategoryId
                if (effectiveCatId != null) {
                    filtered = filtered.filter { it.category_id == effectiveCatId }
                }
                if (searchQuery.isNotEmpty()) {
                    filtered = filtered.filter { it.name.lowercase().contains(searchQuery) }
                }
                val items = filtered.map { GridAdapter.GridItem(it.stream_id, it.name, it.stream_icon, null, GridAdapter.ItemType.LIVE, null) }
                // Saved for onGridItemClick, which builds the player's channel list from exactly
                // what is shown.
                currentFilteredLive = items
                gridAdapter.updateList(items)
            }
            Tab.MOVIES -> {
                var filtered = vodStreams

                // Category filter
                if (selectedCategoryId == FAVORITES_ID) {
                    val favIds = getVodFavoriteIds()
                    filtered = filtered.filter { favIds.contains(it.stream_id.toString()) }
                } else if (selectedCategoryId == RECENT_ADDED_ID) {
                    // Recently added leaves out categories whose lower-cased name contains any of
                    // the listed words; a category with a null name is kept.
                    val adultCatIds = vodCategories.filter { cat ->
                        val name = cat.category_name?.lowercase() ?: return@filter false
                        name.contains("adult") || name.contains("erotic") || name.contains("xxx") || name.contains("porn")
                    }.map { it.category_id }.toSet()

                    filtered = filtered.filter { it.category_id !in adultCatIds }

                    // Sort by ID (newest first) before limiting
                    val limitedList = ArrayList(filtered)
                    // Sorts highest stream_id first, and then the first 30 are kept, e.g. 120
                    // remaining movies are cut to the 30 with the largest ids.
                    sortVodByIdDesc(limitedList)

                    val recentCount = 30
                    filtered = if (limitedList.size > recentCount) limitedList.subList(0, recentCount) else limitedList
                } else if (selectedCategoryId == RECENT_WATCHED_ID) {
                    val watchedIds = getRecentlyWatchedIds("vod")
                    filtered = filtered.filter { watchedIds.contains(it.stream_id.toString()) }
                } else if (selectedCategoryId != null) {
                    filtered = filtered.filter { it.category_id == selectedCategoryId }
                }

                // Search Filter
                if (searchQuery.isNotEmpty()) filtered = filtered.filter { it.name.lowercase().contains(searchQuery) }

                // Recently added keeps its id order, so the user's sort is skipped for that view.
                if (selectedCategoryId != RECENT_ADDED_ID) {
                    filtered = applySorting(filtered, { name }, { stream_id })
                }

                // Move adult categories to the end when "Tutto" is selected
                if (selectedCategoryId == null) {
                    // With Tutto selected, items from the same word-matched categories are moved
                    // after all others, and each group keeps its sorted order, e.g. [X1, A1, X2]
                    // with A1 matched becomes [X1, X2, A1].
                    val adultCatIds = vodCategories.filter { cat ->
                        val name = cat.category_name.lowercase()
                        name.contains("adult") || name.contains("erotic") || name.contains("xxx") || name.contains("porn")
                    }.map { it.category_id }.toSet()

                    val others = filtered.filter { it.category_id !in adultCatIds }
                    val adults = filtered.filter { it.category_id in adultCatIds }
                    filtered = others + adults
                }

                // Rating and container extension are carried into each item; onGridItemClick uses
                // the extension for the VOD detail intent.
                val items = filtered.map { GridAdapter.GridItem(it.stream_id, it.name, it.stream_icon, it.rating, GridAdapter.ItemType.VOD, it.container_extension) }
                gridAdapter.updateList(items)
            }
            Tab.SERIES -> {
                var filtered = seriesList
                // Series follows the movie steps but does not move any categories to the end when
                // Tutto is selected.
                if (selectedCategoryId == FAVORITES_ID) {
                    val favIds = getSeriesFavoriteIds()
                    filtered = filtered.filter { favIds.contains(it.series_id.toString()) }
                } else if (selectedCategoryId == RECENT_ADDED_ID) {
                    val adultCatIds = seriesCategories.filter { cat ->
                        val name = cat.category_name?.lowercase() ?: return@filter false
                        name.contains("adult") || name.contains("erotic") || name.contains("xxx") || name.contains("porn")
                    }.map { it.category_id }.toSet()
                    filtered = filtered.filter { it.category_id !in adultCatIds }

                    // Sort by ID (newest first) before limiting
                    val limitedList = ArrayList(filtered)
                    // Sorts highest series_id first before the 30-item cut below.
                    sortSeriesByIdDesc(limitedList)

                    val recentCount = 30
                    filtered = if (limitedList.size > recentCount) limitedList.subList(0, recentCount) else limitedList
                } else if (selectedCategoryId == RECENT_WATCHED_ID) {
                    val watchedIds = getRecentlyWatchedIds("series")
                    filtered = filtered.filter { watchedIds.contains(it.series_id.toString()) }
                } else if (selectedCategoryId != null) {
                    filtered = filtered.filter { it.category_id == selectedCategoryId }
                }

                if (searchQuery.isNotEmpty()) filtered = filtered.filter { it.name.lowercase().contains(searchQuery) }

                if (selectedCategoryId != RECENT_ADDED_ID) {
                    filtered = applySorting(filtered, { name }, { series_id })
                }

                // Series use their cover as the grid image and carry no extension.
                val items = filtered.map { GridAdapter.GridItem(it.series_id, it.name, it.cover, it.rating, GridAdapter.ItemType.SERIES, null) }
                gridAdapter.updateList(items)
            }
        }
        // Tells the helper whether the recently watched view is showing; the type is vod on Movies
        // and series on both other tabs.
        recentWatchedHelper?.onCategoryChanged(
            selectedCategoryId == RECENT_WATCHED_ID,
            if (currentTab == Tab.MOVIES) "vod" else "series"
        )
    }

    /**
     * A missing key gives an empty set; within this class, type is vod or series.
     */
    private fun getRecentlyWatchedIds(type: String): Set<String> {
        val prefs = getSharedPreferences("fenvoro_recent", MODE_PRIVATE)
        return prefs.getStringSet("recent_watched_$type", emptySet()) ?: emptySet()
    }

    private fun saveRecentlyWatched(type: String, itemId: String) {
        val prefs = getSharedPreferences("fenvoro_recent", MODE_PRIVATE)
        val key = "recent_watched_$type"
        // The stored set is copied into a HashSet before adding, since Android forbids modifying
        // the instance that getStringSet returns.
        val current = prefs.getStringSet(key, emptySet())?.let { HashSet(it) } ?: HashSet()
        current.add(itemId)
        // Keep at most 50 watched items; the one just opened is never the one dropped
        if (current.size > 50) {
            // The entry dropped is whichever one the HashSet iterator yields first, not
            // necessarily the oldest; with at least 51 entries, a second next() always exists.
            val iterator = current.iterator()
            if (iterator.next() == itemId) iterator.next()
            iterator.remove()
        }
        prefs.edit().putStringSet(key, current).apply()
    }

    /**
     * Sorts in place with the descending-id comparator; the only caller passes a fresh ArrayList
     * copy.
     */
    private fun sortSeriesByIdDesc(list: ArrayList<XtreamApi.SeriesInfo>) {
        Collections.sort(list, SeriesIdComparator())
    }

    /**
     * Sorts in place with the descending-id comparator; the only caller passes a fresh ArrayList
     * copy.
     */
    private fun sortVodByIdDesc(list: ArrayList<XtreamApi.VodStream>) {
        Collections.sort(list, VodIdComparator())
    }

    /**
     * Returns b minus a, so larger series_id values come first, e.g. ids 7 and 3 give 3 - 7 = -4,
     * which places 7 before 3.
     */
    class SeriesIdComparator : Comparator<XtreamApi.SeriesInfo> {
        override fun compare(a: XtreamApi.SeriesInfo, b: XtreamApi.SeriesInfo): Int {
            return b.series_id - a.series_id
        }
    }

    /**
     * Orders by stream_id the same way, largest first.
     */
    class VodIdComparator : Comparator<XtreamApi.VodStream> {
        override fun compare(a: XtreamApi.VodStream, b: XtreamApi.VodStream): Int {
            return b.stream_id - a.stream_id
        }
    }

    /**
     * Written only by the Live branch of applyFilter and stays empty until that branch has run.
     */
    private var currentFilteredLive: List<GridAdapter.GridItem> = emptyList()
}
