/*
 * Shows one series fetched from XtreamApi. It reads the account and series fields from the
 * launching Intent, loads the series detail in a coroutine, then fills the info panel and builds
 * one chip per season. Tapping a chip sets selectedSeason, recolors the chips and rebuilds the
 * episode list. Tapping an episode builds a playlist of that season's episodes and starts either
 * an external player or PlayerActivity. SharedPreferences carry state between visits: favorites by
 * series id, the last clicked index by series name, and episode id/URL pairs.
 */
package com.fenvoro.iptv.ui

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.google.android.material.chip.Chip
import com.fenvoro.iptv.R
import com.fenvoro.iptv.api.HeartbeatService
import com.fenvoro.iptv.api.XtreamApi
import com.fenvoro.iptv.databinding.ActivitySeriesDetailBinding
import com.fenvoro.iptv.databinding.ItemEpisodeBinding
import kotlinx.coroutines.launch

class SeriesDetailActivity : AppCompatActivity() {

    /**
     * Set in onCreate; onResume checks isInitialized before touching it.
     */
    private lateinit var binding: ActivitySeriesDetailBinding
    /**
     * Filled from Intent extras in onCreate: missing strings become empty, and a missing series_id
     * becomes 0, which is still passed to the API.
     */
    private var username = ""
    private var password = ""
    private var seriesId = 0
    private var seriesName = ""
    private var seriesCover = ""
    /**
     * Null until getSeriesInfo returns; displayInfo and setupSeasonChips read it, and showEpisodes
     * treats null as no episodes.
     */
    private var seriesDetail: XtreamApi.SeriesDetail? = null
    /**
     * A key into seriesDetail.episodes. It is set to the lowest-numbered season when chips are
     * built and changed by chip clicks; each chip's tag holds the same string so
     * highlightSeasonChip can match it.
     */
    private var selectedSeason: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Forza Immersive Mode
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        )
        binding = ActivitySeriesDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        username = intent.getStringExtra("username") ?: ""
        password = intent.getStringExtra("password") ?: ""
        seriesId = intent.getIntExtra("series_id", 0)
        seriesName = intent.getStringExtra("series_name") ?: ""
        seriesCover = intent.getStringExtra("series_cover") ?: ""

        binding.tvSeriesName.text = seriesName
        binding.btnBack.setOnClickListener { finish() }

        // Controlla se già nei preferiti
        val prefs = getSharedPreferences("fenvoro_favorites", MODE_PRIVATE)
        // The empty default covers the first launch. Ids are stored as strings, so seriesId 42 is
        // looked up as "42".
        val favSet = prefs.getStringSet("series_favorites", emptySet()) ?: emptySet()
        isFavorite = favSet.contains(seriesId.toString())
        // isFavorite must be assigned first, because updateFavoriteButton only reads the field.
        updateFavoriteButton()

        binding.btnFavorite.setOnClickListener { toggleFavorite() }

        binding.rvEpisodes.layoutManager = LinearLayoutManager(this)

        // Runs after the layout manager is set, so the adapter assigned later has a manager to lay
        // out with.
        loadSeriesDetail()
    }

    private fun loadSeriesDetail() {
        binding.progressSeries.visibility = View.VISIBLE
        // lifecycleScope ties the request to this activity. Any exception from the fetch or from
        // building the UI shows a long toast with its message. The spinner is hidden on both paths
        // because that line sits outside the try.
        lifecycleScope.launch {
            try {
                seriesDetail = XtreamApi.getSeriesInfo(username, password, seriesId)
                displayInfo()
                setupSeasonChips()
            } catch (e: Exception) {
                Toast.makeText(this@SeriesDetailActivity, "Errore: ${e.message}", Toast.LENGTH_LONG).show()
            }
            binding.progressSeries.visibility = View.GONE
        }
    }

    private fun displayInfo() {
        // Returns without touching layoutInfo when the detail or its info block is null.
        val info = seriesDetail?.info ?: return
        binding.layoutInfo.visibility = View.VISIBLE

        if (!info.cover.isNullOrEmpty()) {
            binding.ivCover.load(info.cover) { crossfade(true) }
        }
        binding.tvGenre.text = info.genre ?: ""
        val ratingText = StringBuilder()
        // Builds one text block: the rating line only when rating is non-empty and not the literal
        // "0", then the cast on the next line. Example: rating "7.5" with cast "A, B" gives "⭐
        // 7.5\nA, B"; rating "0" with the same cast gives just "A, B".
        if (!info.rating.isNullOrEmpty() && info.rating != "0") ratingText.append("⭐ ${info.rating}")
        if (!info.cast.isNullOrEmpty()) {
            if (ratingText.isNotEmpty()) ratingText.append("\n")
            ratingText.append(info.cast)
        }
        binding.tvRating.text = ratingText.toString()
        binding.tvPlot.text = info.plot ?: ""
    }

    /**
     * Initialized during construction like every property, which finishes before onCreate, so
     * onCreate can assign it even though it is declared lower in the class.
     */
    private var isFavorite = false

    private fun setupSeasonChips() {
        // Clears old chips so a repeated call does not duplicate seasons.
        binding.chipGroupSeasons.removeAllViews()
        val episodes = seriesDetail?.episodes
        if (episodes.isNullOrEmpty()) {
            Toast.makeText(this, "Nessun episodio disponibile", Toast.LENGTH_SHORT).show()
            return
        }

        // Prendi le stagioni ordinate
        val seasons = episodes.keys.sortedBy { it.toIntOrNull() ?: 0 }
        if (seasons.isEmpty()) return

        // Season keys are strings sorted by integer value, so "2", "10", "1" become "1", "2",
        // "10". A non-numeric key sorts as 0, ahead of season 1. first() is therefore the
        // lowest-numbered season.
        selectedSeason = seasons.first()

        for (season in seasons) {
            val chip = Chip(this).apply {
                text = "Stagione $season"
                // The chips are not checkable; selection is shown only through the colors that
                // highlightSeasonChip sets.
                isCheckable = false
                setChipBackgroundColorResource(R.color.bg_input)
                setTextColor(resources.getColor(R.color.text_primary, theme))
                tag = season
                // Each click replaces the adapter with that season's episodes.
                setOnClickListener {
                    selectedSeason = season
                    highlightSeasonChip()
                    showEpisodes()
                }
            }
            binding.chipGroupSeasons.addView(chip)
        }
        // The initial selection is applied the same way a click would apply it.
        highlightSeasonChip()
        showEpisodes()
        // post defers the focus move until the new adapter has laid out, so the holder for row 0
        // can exist; if no row is bound yet, the null-safe calls do nothing. A saved row from
        // showEpisodes may take focus 300 ms later.
        binding.rvEpisodes.post {
            val firstChild = binding.rvEpisodes.findViewHolderForAdapterPosition(0)
            firstChild?.itemView?.requestFocus()
        }
    }

    private fun highlightSeasonChip() {
        for (i in 0 until binding.chipGroupSeasons.childCount) {
            val chip = binding.chipGroupSeasons.getChildAt(i) as? Chip ?: continue
            // Compares the season string in tag with selectedSeason. Every other chip is reset, so
            // only the matching chip shows the selected colors.
            if (chip.tag == selectedSeason) {
                chip.setChipBackgroundColorResource(R.color.purple_primary)
                chip.setTextColor(resources.getColor(R.color.white, theme))
            } else {
                chip.setChipBackgroundColorResource(R.color.bg_input)
                chip.setTextColor(resources.getColor(R.color.text_primary, theme))
            }
        }
    }

    private fun showEpisodes() {
        // No selected season, no detail, or a missing key all give an empty list. Episodes without
        // episode_num sort as 0, so they come first.
        val episodes = selectedSeason?.let { seriesDetail?.episodes?.get(it) } ?: emptyList()
        val sorted = episodes.sortedBy { it.episode_num ?: 0 }

        // A new adapter is made each time, so the click lambda captures this season's sorted list.
        binding.rvEpisodes.adapter = EpisodeAdapter(sorted) { episode ->
            val ext = episode.container_extension ?: "mp4"
            val epId = episode.id
            // A click on an episode without an id stops here with a toast, and nothing is launched
            // or saved.
            if (epId.isNullOrEmpty()) {
                Toast.makeText(this, "ID episodio non disponibile", Toast.LENGTH_SHORT).show()
                return@EpisodeAdapter
            }
            // Costruisci la lista degli URL e dei titoli degli episodi della stagione
            val epUrls = ArrayList<String>()
            val epTitles = ArrayList<String>()
            var startIndex = 0
            // Episodes without an id are skipped, so playlist positions can differ from list
            // positions; startIndex is the playlist position of the clicked id. Example: ids
            // [null, "a", "b"] with "b" clicked give two URLs and startIndex 1.
            sorted.forEachIndexed { index, ep ->
                val epIdInner = ep.id ?: return@forEachIndexed
                val epExtInner = ep.container_extension ?: "mp4"
                epUrls.add(XtreamApi.buildSeriesUrl(username, password, epIdInner, epExtInner))
                // A missing episode_num falls back to index + 1 in the sorted list, which counts
                // skipped items.
                val epNumInner = ep.episode_num ?: (index + 1)
                val seasonInner = ep.season ?: selectedSeason
                val epTitleInner = ep.title ?: "Episodio $epNumInner"
                // Example: series "Show", season "1", episode 3 with no title gives "Show - S1E3
                // Episodio 3".
                epTitles.add("$seriesName - S${seasonInner}E${epNumInner} $epTitleInner".trim())
                if (epIdInner == epId) {
                    startIndex = epUrls.size - 1
                }
            }

            // The single URL and title are built apart from the playlist. Here a missing
            // episode_num becomes an empty string rather than a position, so the two titles can
            // differ.
            val url = XtreamApi.buildSeriesUrl(username, password, epId, ext)
            val epNum = episode.episode_num ?: ""
            val season = episode.season ?: selectedSeason
            val epTitle = episode.title ?: "Episodio $epNum"
            val title = "$seriesName - S${season}E${epNum} $epTitle"

            // Choice 1 tries launchMxPlayer; if that reports failure, the internal player gets the
            // whole season playlist. Any other value goes straight to the internal player.
            val playerPref = SettingsActivity.getSelectedPlayer(this)
            if (playerPref == 1) {
                val launched = SettingsActivity.launchMxPlayer(this, url, title.trim())
                if (!launched) {
                    // Fallback con playlist
                    launchInternalPlayer(url, title.trim(), epUrls, epTitles, startIndex)
                }
            } else {
                launchInternalPlayer(url, title.trim(), epUrls, epTitles, startIndex)
            }

            // Salva indice episodio cliccato
            val epPrefs = getSharedPreferences("sg_last_episode", MODE_PRIVATE)
            epPrefs.edit().putInt(seriesName, startIndex).apply()

            // Salva la corrispondenza tra id episodio e URL
            val progPrefs = getSharedPreferences("episode_progress", MODE_PRIVATE)
            progPrefs.edit()
                .putString("url_${epId}", url)
                .putString("id_${url}", epId)
                .apply()
        }

        // Scroll e focus all'episodio cliccato l'ultima volta
        val epPrefs = getSharedPreferences("sg_last_episode", MODE_PRIVATE)
        // -1 means nothing was clicked yet. The key is only the series name, so the saved row
        // applies to whichever season is shown.
        val lastPos = epPrefs.getInt(seriesName, -1)
        if (lastPos != -1) {
            val rv = binding.rvEpisodes
            rv.scrollToPosition(lastPos)
            // scrollToPosition only requests the scroll; focus waits 300 ms so the row view can
            // exist when FocusRunnable looks it up.
            rv.postDelayed(FocusRunnable(rv, lastPos), 300)
        }
    }

    private fun toggleFavorite() {
        val prefs = getSharedPreferences("fenvoro_favorites", MODE_PRIVATE)
        // Edits a mutable copy, because the set returned by getStringSet must not be modified in
        // place.
        val favSet = prefs.getStringSet("series_favorites", emptySet())?.toMutableSet() ?: mutableSetOf()
        val key = seriesId.toString()
        // The in-memory flag, not the stored set, decides the direction; both are flipped together
        // here.
        if (isFavorite) {
            favSet.remove(key)
            isFavorite = false
            Toast.makeText(this, "Rimosso dai preferiti", Toast.LENGTH_SHORT).show()
        } else {
            favSet.add(key)
            isFavorite = true
            Toast.makeText(this, "Aggiunto ai preferiti", Toast.LENGTH_SHORT).show()
        }
        prefs.edit().putStringSet("series_favorites", favSet).apply()
        updateFavoriteButton()
    }

    private fun updateFavoriteButton() {
        binding.btnFavorite.setImageResource(
            if (isFavorite) R.drawable.ic_heart_filled else R.drawable.ic_heart_outline
        )
    }

    /**
     * episode_index tells PlayerActivity which playlist entry matches url.
     */
    private fun launchInternalPlayer(url: String, title: String, episodeUrls: ArrayList<String>, episodeTitles: ArrayList<String>, startIndex: Int) {
        val intent = Intent(this, PlayerActivity::class.java).apply {
            putExtra("url", url)
            putExtra("title", title)
            putExtra("type", "series")
            putStringArrayListExtra("episode_urls", episodeUrls)
            putStringArrayListExtra("episode_titles", episodeTitles)
            putExtra("episode_index", startIndex)
        }
        startActivity(intent)
    }

    override fun onPause() {
        super.onPause()
        HeartbeatService.setCurrentActivity(null)
    }

    override fun onResume() {
        super.onResume()
        // Registers with HeartbeatService before the early returns, so this runs on every resume.
        HeartbeatService.setCurrentActivity(this)
        if (!::binding.isInitialized) return
        val rv = binding.rvEpisodes
        // On the first resume no adapter is assigned yet while the fetch runs, so this returns.
        // Later resumes rebind all rows, which rereads watched ids and progress that may have
        // changed during playback.
        val adapter = rv.adapter ?: return
        adapter.notifyDataSetChanged()

        // Recupera l'ultimo episodio cliccato per questa serie
        val epPrefs = getSharedPreferences("sg_last_episode", MODE_PRIVATE)
        val lastPos = epPrefs.getInt(seriesName, -1)
        if (lastPos != -1) {
            rv.scrollToPosition(lastPos)
            // Waits 500 ms, longer than the 300 ms in showEpisodes, before moving focus.
            rv.postDelayed(FocusRunnable(rv, lastPos), 500)
        }
    }

    /**
     * Looks up the row only when run; if the row is not laid out, the lookup returns null and
     * nothing gets focus.
     */
    inner class FocusRunnable(private val rv: RecyclerView, private val pos: Int) : Runnable {
        override fun run() {
            rv.layoutManager?.findViewByPosition(pos)?.requestFocus()
        }
    }

    /**
     * Takes an already sorted season list and a click callback; it keeps no selection state of its
     * own.
     */
    class EpisodeAdapter(
        private val episodes: List<XtreamApi.Episode>,
        private val onClick: (XtreamApi.Episode) -> Unit
    ) : RecyclerView.Adapter<EpisodeAdapter.ViewHolder>() {

        class ViewHolder(val binding: ItemEpisodeBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val binding = ItemEpisodeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val ep = episodes[position]
            // Without episode_num the badge shows the 1-based row position.
            val num = ep.episode_num ?: (position + 1)
            holder.binding.tvEpisodeNum.text = "$num"
            val title = ep.title?.takeIf { it.isNotEmpty() } ?: "Episodio $num"
            val duration = ep.info?.duration?.let { " • $it" } ?: ""
            holder.binding.tvEpisodeTitle.text = "$title$duration"
            holder.itemView.setOnClickListener { onClick(ep) }

            val id = ep.id
            val context = holder.itemView.context
            // An id in watched_ids takes priority over stored progress. Progress is queried only
            // for unwatched episodes that have an id, and -1 means none.
            val isWatched = id != null && context.getSharedPreferences("watched_episodes", Context.MODE_PRIVATE)
                .getStringSet("watched_ids", HashSet())?.contains(id) == true
            val percentage = if (id != null && !isWatched) EpisodeProgressHelper.getPercentage(context, id) else -1

            // Found with findViewById and used through null-safe calls, so a row layout without
            // these views still binds.
            val percentageView = holder.itemView.findViewById<TextView>(com.dravinex.iptv.R.id.tvEpisodePercent)
            val progressBarView = holder.itemView.findViewById<View>(com.dravinex.iptv.R.id.progressEpisode)

            // Every branch sets the number badge and the percentage view explicitly, because
            // holders are reused across rows.
            if (isWatched) {
                holder.binding.tvEpisodeNum.background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(0xFF4CAF50.toInt()) }
                holder.binding.tvEpisodeNum.setTextColor(0xFFFFFFFF.toInt())

                percentageView?.apply {
                    text = "100%"
                    visibility = View.VISIBLE
                    background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(0xFF4CAF50.toInt()) }
                    setTextColor(0xFFFFFFFF.toInt())
                }
                progressBarView?.visibility = View.GONE
            } else if (percentage != -1) {
                // At 90% or more the row is drawn the same as a watched one, labeled "100%".
                // Example: 93 shows "100%", 45 shows "45%".
                if (percentage >= 90) {
                    holder.binding.tvEpisodeNum.background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(0xFF4CAF50.toInt()) }
                    holder.binding.tvEpisodeNum.setTextColor(0xFFFFFFFF.toInt())

                    percentageView?.apply {
                        text = "100%"
                        visibility = View.VISIBLE
                        background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(0xFF4CAF50.toInt()) }
                        setTextColor(0xFFFFFFFF.toInt())
                    }
                } else {
                    // A recycled row may still carry a watched episode's green badges.
                    percentageView?.apply {
                        text = "$percentage%"
                        visibility = View.VISIBLE
                        background = null
                        setTextColor(0xFF4FC3F7.toInt()) // Azzurro
                    }
                    holder.binding.tvEpisodeNum.background = null
                    holder.binding.tvEpisodeNum.setTextColor(0xFF14B8A6.toInt())
                }
            } else {
                // No id or no stored progress: hides the percentage and progress views and resets
                // the number badge.
                percentageView?.visibility = View.GONE
                holder.binding.tvEpisodeNum.background = null
                holder.binding.tvEpisodeNum.setTextColor(0xFF14B8A6.toInt())
                progressBarView?.visibility = View.GONE
            }
        }

        override fun getItemCount() = episodes.size
    }
}
