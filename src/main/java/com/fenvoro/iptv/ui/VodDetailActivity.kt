/*
 * Shows one movie with views built in code: poster and name come from the intent, and details
 * arrive later from XtreamApi.getVodInfo in lifecycleScope. Play builds the stream URL from the
 * credentials, id and extension, tries the external launch in SettingsActivity when setting 1 is
 * selected, and otherwise opens PlayerActivity as a "movie". The favourite is the vod id as a
 * string in the "vod_favorites" set; toggling it rewrites the set and redraws the heart.
 */
package com.fenvoro.iptv.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import coil.load
import com.fenvoro.iptv.R
import com.fenvoro.iptv.api.XtreamApi
import kotlinx.coroutines.launch

/**
 * A movie of the grid: poster and name from the extras, details from the server, play (MX Player
 * when chosen and installed, else the player) and the favourite the grid reads.
 */
class VodDetailActivity : AppCompatActivity() {

    private var username = ""
    private var password = ""
    /**
     * 0 means no id was passed, and onCreate then closes the screen.
     */
    private var vodId = 0
    private lateinit var btnFavorite: ImageButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        username = intent.getStringExtra("username") ?: ""
        password = intent.getStringExtra("password") ?: ""
        vodId = intent.getIntExtra("vod_id", 0)
        val name = intent.getStringExtra("vod_name") ?: ""
        // Used as the stream URL's extension when the intent gives none.
        val extension = intent.getStringExtra("vod_extension") ?: "mp4"
        // Finishes before any layout is set when credentials or id are missing.
        if (username.isEmpty() || password.isEmpty() || vodId == 0) { finish(); return }

        // dp to pixels: at density 2, pad is 32 px and the poster is 320 by 480 px.
        val d = resources.displayMetrics.density
        val pad = (16 * d).toInt()
        fun text(size: Float, color: Int = Color.WHITE) = TextView(this).apply { textSize = size; setTextColor(color) }
        val poster = ImageView(this).apply {
            layoutParams = LinearLayout.LayoutParams((160 * d).toInt(), (240 * d).toInt())
            scaleType = ImageView.ScaleType.CENTER_CROP
            setBackgroundColor(0xFF16172A.toInt())
        }
        val title = text(22f).apply { text = name }
        val details = text(14f, 0xFFB0B0C8.toInt())
        val plot = text(14f)
        val btnBack = ImageButton(this).apply {
            setImageResource(android.R.drawable.ic_media_previous); contentDescription = "Indietro"
            setOnClickListener { finish() }
        }
        btnFavorite = ImageButton(this).apply { contentDescription = "Preferito"; setOnClickListener { toggleFavorite() } }
        val btnPlay = TextView(this).apply {
            text = "▶  Riproduci"; textSize = 16f; setTextColor(Color.WHITE); isFocusable = true
            setPadding(pad, pad / 2, pad, pad / 2); setBackgroundResource(R.drawable.bg_item_focus)
            setOnClickListener { play(name, extension) }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(pad, pad, pad, pad)
            setBackgroundColor(0xFF0F0F1A.toInt())
            addView(LinearLayout(this@VodDetailActivity).apply {
                orientation = LinearLayout.VERTICAL
                addView(btnBack); addView(poster)
            })
            addView(LinearLayout(this@VodDetailActivity).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(pad, 0, 0, 0)
                addView(title); addView(details); addView(plot)
                addView(LinearLayout(this@VodDetailActivity).apply { addView(btnPlay); addView(btnFavorite) })
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        })

        // A missing or empty icon leaves the poster's plain background.
        intent.getStringExtra("vod_icon")?.takeIf { it.isNotEmpty() }?.let { poster.load(it) }
        showFavorite()
        // Starts D-pad focus on play.
        btnPlay.requestFocus()

        lifecycleScope.launch {
            // Any failure or a null answer leaves details and plot as they are.
            val info = try { XtreamApi.getVodInfo(username, password, vodId) } catch (_: Exception) { null } ?: return@launch
            // Blank fields are skipped and a rating of "0" counts as none; genre "Drama" with
            // rating "7.5" and nothing else gives "Drama", a newline, then "⭐ 7.5".
            details.text = listOfNotNull(
                info.genre?.takeIf { it.isNotBlank() },
                info.releasedate?.takeIf { it.isNotBlank() },
                info.duration?.takeIf { it.isNotBlank() },
                info.rating?.takeIf { it.isNotBlank() && it != "0" }?.let { "⭐ $it" },
                info.director?.takeIf { it.isNotBlank() }?.let { "Regia: $it" },
                info.cast?.takeIf { it.isNotBlank() }?.let { "Cast: $it" },
            ).joinToString("\n")
            plot.text = info.plot ?: ""
            // Hides the plot view when there is no plot, so it takes no space.
            plot.visibility = if (info.plot.isNullOrBlank()) View.GONE else View.VISIBLE
        }
    }

    private fun play(name: String, extension: String) {
        val url = XtreamApi.buildMovieUrl(username, password, vodId, extension)
        // The external launch is tried only with setting 1; if it returns false, the built-in
        // player opens instead.
        if (SettingsActivity.getSelectedPlayer(this) == 1 && SettingsActivity.launchMxPlayer(this, url, name)) return
        startActivity(Intent(this, PlayerActivity::class.java).apply {
            putExtra("url", url); putExtra("title", name); putExtra("type", "movie")
        })
    }

    private fun favorites() = getSharedPreferences("fenvoro_favorites", MODE_PRIVATE)

    /**
     * The emptySet default is what makes the non-null assertion hold.
     */
    private fun isFavorite() = favorites().getStringSet("vod_favorites", emptySet())!!.contains(vodId.toString())

    private fun toggleFavorite() {
        // Copies the set, since the instance from getStringSet must not be modified.
        val set = HashSet(favorites().getStringSet("vod_favorites", emptySet()) ?: emptySet())
        // add returns false when the id is already present, and then it is removed, so one call
        // flips the state.
        val added = set.add(vodId.toString())
        if (!added) set.remove(vodId.toString())
        favorites().edit().putStringSet("vod_favorites", set).apply()
        showFavorite()
        Toast.makeText(this, if (added) "Aggiunto ai preferiti" else "Rimosso dai preferiti", Toast.LENGTH_SHORT).show()
    }

    private fun showFavorite() {
        btnFavorite.setImageResource(if (isFavorite()) R.drawable.ic_heart_filled else R.drawable.ic_heart_outline)
    }
}
