/*
 * Exercises the movie and series detail screens under Robolectric, launching each with the intent
 * extras a caller would pass and reading the result back through ActivityScenario. movie() and
 * series() build those intents, and series() also waits until the episode list is bound, so every
 * series test starts on season one. episodes() and chips() read views inside onActivity, which
 * runs on the main thread, and hand the result out through a captured variable. The tests check
 * what each screen shows, the intent each action starts and what it writes to SharedPreferences.
 */
package com.fenvoro.iptv.ui

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import com.dravinex.iptv.AppRule
import com.dravinex.iptv.appContext
import com.dravinex.iptv.awaitMain
import com.dravinex.iptv.nextStartedActivity
import com.dravinex.iptv.rows
import com.dravinex.iptv.find
import com.dravinex.iptv.findText
import com.dravinex.iptv.texts
import com.fenvoro.iptv.R
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The other version's movie and series detail screens against the IPTV stand-in. */
@RunWith(RobolectricTestRunner::class)
class DetailActivitiesTest {
    @get:Rule val app = AppRule()
    /**
     * A getter rather than a stored value, so each use fetches the preferences file again after
     * the screen has written to it.
     */
    private val favourites get() = appContext.getSharedPreferences("fenvoro_favorites", Context.MODE_PRIVATE)

    /**
     * vod_extension becomes the file suffix of the playback URL, and vod_id the file name.
     */
    private fun movie(): ActivityScenario<VodDetailActivity> = app.launch(Intent(appContext, VodDetailActivity::class.java)
        .putExtra("username", "demo").putExtra("password", "demo123").putExtra("vod_id", 1002)
        .putExtra("vod_name", "Inseguimento notturno").putExtra("vod_extension", "mkv").putExtra("vod_icon", ""))

    private fun series(): ActivityScenario<SeriesDetailActivity> {
        val scenario = app.launch<SeriesDetailActivity>(Intent(appContext, SeriesDetailActivity::class.java)
            .putExtra("username", "demo").putExtra("password", "demo123").putExtra("series_id", 501)
            .putExtra("series_name", "La casa sul lago"))
        // The episodes arrive asynchronously, so this waits for at least one bound row; every
        // caller can then index rows without its own wait.
        awaitMain { episodes(scenario).isNotEmpty() }
        return scenario
    }

    private fun episodes(scenario: ActivityScenario<SeriesDetailActivity>): List<View> {
        var out = emptyList<View>()
        // rows() is read inside onActivity so the RecyclerView is touched on the main thread; the
        // list escapes through the captured variable.
        scenario.onActivity { out = it.findViewById<RecyclerView>(R.id.rvEpisodes).rows() }
        return out
    }

    private fun chips(scenario: ActivityScenario<SeriesDetailActivity>): List<Chip> {
        var out = emptyList<Chip>()
        // Every child of the season group is cast to Chip, so any other kind of child view would
        // make this throw ClassCastException.
        scenario.onActivity { a -> val g = a.findViewById<ChipGroup>(R.id.chipGroupSeasons); out = (0 until g.childCount).map { g.getChildAt(it) as Chip } }
        return out
    }

    @Test fun theMovieShowsItsInfoPlaysAndKeepsTheFavourite() {
        val scenario = movie()
        var shown = emptyList<String>()
        // The info text fills in after loading, so each poll takes a fresh snapshot of every text
        // under the window and stops once the director line appears; the next assertion reuses
        // that last snapshot.
        awaitMain { scenario.onActivity { shown = it.window.decorView.texts() }; shown.any { it.contains("Regia: Sara Gialli") } }
        assertTrue(shown.contains("Una notte in fuga per la città."))
        scenario.onActivity { a -> a.window.decorView.findText("▶  Riproduci")!!.performClick() }
        scenario.nextStartedActivity()!!.let {
            assertEquals(PlayerActivity::class.java.name, it.component!!.className)
            assertEquals("movie", it.getStringExtra("type"))
            // The URL is assembled as /movie/<username>/<password>/<vod_id>.<vod_extension>, here
            // demo, demo123, 1002 and mkv from the launch extras.
            assertEquals("http://stream.example:2805/movie/demo/demo123/1002.mkv", it.getStringExtra("url"))
        }
        // The favourite button has no id lookup here; it is found as the ImageButton whose content
        // description matches.
        scenario.onActivity { a -> a.window.decorView.find { it is ImageButton && it.contentDescription == "Preferito" }!!.performClick() }
        assertEquals("Aggiunto ai preferiti", ShadowToast.getTextOfLatestToast())
        // Favourite ids are kept as strings in a string set, so 1002 is stored as "1002".
        assertEquals(setOf("1002"), favourites.getStringSet("vod_favorites", null))
    }

    @Test fun withMxPlayerChosenAndInstalledTheMovieGoesToIt() {
        // Robolectric's package manager now reports the external player's package as installed,
        // and setting selected_player to 1 selects it, so Play should target that package instead
        // of PlayerActivity.
        shadowOf(appContext.packageManager).installPackage(PackageInfo().apply { packageName = "com.mxtech.videoplayer" })
        appContext.getSharedPreferences("dravinex_settings", Context.MODE_PRIVATE).edit().putInt("selected_player", 1).commit()
        val scenario = movie()
        scenario.onActivity { a -> a.window.decorView.findText("▶  Riproduci")!!.performClick() }
        assertEquals("com.mxtech.videoplayer", scenario.nextStartedActivity()!!.`package`)
    }

    @Test fun theSeriesShowsItsInfoAndSeasonsInOrder() {
        val scenario = series()
        scenario.onActivity {
            assertEquals(View.VISIBLE, it.findViewById<View>(R.id.layoutInfo).visibility)
            assertEquals("Drammatico", it.findViewById<TextView>(R.id.tvGenre).text)
            // The rating line and the cast line share one TextView, separated by a newline.
            assertEquals("⭐ 8.1\nElena Rosa", it.findViewById<TextView>(R.id.tvRating).text)
        }
        // Chips appear in season order, and the first season's episodes are bound by default.
        assertEquals(listOf("Stagione 1", "Stagione 2"), chips(scenario).map { it.text.toString() })
        // Each episode title is the episode name followed by " • " and its duration.
        assertEquals(listOf("L'arrivo • 00:00:20", "La tempesta • 00:00:20"), episodes(scenario).map { it.findViewById<TextView>(R.id.tvEpisodeTitle).text.toString() })
        // Clicking the second chip rebinds the list with only that season's episodes.
        chips(scenario)[1].performClick()
        assertEquals(listOf("Di nuovo a casa • 00:00:20"), episodes(scenario).map { it.findViewById<TextView>(R.id.tvEpisodeTitle).text.toString() })
    }

    @Test fun watchedAndStartedEpisodesCarryTheirBadges() {
        // Episode 50111 is marked as watched before the screen opens, so its row should show a
        // full badge.
        appContext.getSharedPreferences("watched_episodes", Context.MODE_PRIVATE).edit().putStringSet("watched_ids", setOf("50111")).commit()
        // With position 5000 and duration 20000, 5000 / 20000 gives the 25% expected on the second
        // row.
        appContext.getSharedPreferences("episode_progress", Context.MODE_PRIVATE).edit().putLong("pos_50112", 5_000).putLong("dur_50112", 20_000).commit()
        val scenario = series()
        val rows = episodes(scenario)
        val percent = { row: View -> row.findViewById<TextView>(com.dravinex.iptv.R.id.tvEpisodePercent) }
        assertEquals("100%", percent(rows[0]).text)
        assertEquals("25%", percent(rows[1]).text)
        assertEquals(View.VISIBLE, percent(rows[1]).visibility)
        // unwatched again: the rebound row loses its green badge
        appContext.getSharedPreferences("watched_episodes", Context.MODE_PRIVATE).edit().putStringSet("watched_ids", emptySet()).commit()
        // Moving to STARTED and back to RESUMED makes the activity run its resume path, which is
        // expected to reread the watched set and rebind the rows.
        scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        // The rebind happens asynchronously, so this polls for up to 3000 ms until the first row's
        // number badge has no background.
        awaitMain(3_000) { episodes(scenario)[0].findViewById<TextView>(R.id.tvEpisodeNum).background == null }
    }

    @Test fun anEpisodePlaysWithTheSeasonsPlaylistAndIsRemembered() {
        val scenario = series()
        // The second row of season one is clicked, so the player gets index 1 and that episode's
        // id, 50112, in the URL.
        episodes(scenario)[1].performClick()
        scenario.nextStartedActivity()!!.let {
            assertEquals("series", it.getStringExtra("type"))
            assertEquals("http://stream.example:2805/series/demo/demo123/50112.mkv", it.getStringExtra("url"))
            assertEquals(1, it.getIntExtra("episode_index", -1))
            // The player receives the whole season's titles, each built as "<series name> -
            // S<season>E<number> <episode name>".
            assertEquals(listOf("La casa sul lago - S1E1 L'arrivo", "La casa sul lago - S1E2 La tempesta"), it.getStringArrayListExtra("episode_titles"))
        }
        // The clicked index is remembered in sg_last_episode under the series name as the key.
        assertEquals(1, appContext.getSharedPreferences("sg_last_episode", Context.MODE_PRIVATE).getInt("La casa sul lago", -1))
        scenario.onActivity { it.findViewById<View>(R.id.btnFavorite).performClick() }
        // The series id from the launch extras, 501, is stored as a string in series_favorites.
        assertEquals(setOf("501"), favourites.getStringSet("series_favorites", null))
    }
}
