/*
 * Drives the live TV screen with the demo account and checks its categories, channel filters,
 * programme guide, preview playback, hand-off to full-screen playback and favourites. open() waits
 * for the channel list to fill, and the cache is emptied before each test, so every test begins
 * with a fresh fetch. The helpers read RecyclerView rows and the guide layout on the main thread
 * and turn them into strings for the assertions. The preview player is read from a private field
 * by reflection, and guide checks poll because loads triggered by focus and by clicks overlap.
 */
package com.fenvoro.iptv.ui

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import com.dravinex.iptv.AppRule
import com.dravinex.iptv.appContext
import com.dravinex.iptv.awaitMain
import com.dravinex.iptv.nextStartedActivity
import com.dravinex.iptv.rows
import com.fenvoro.iptv.R
import com.fenvoro.iptv.api.DataCache
import com.fenvoro.iptv.player.IjkPlayerHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.IptvServer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** The other version's live TV against the IPTV stand-in, with the ijkplayer stand-in. */
@RunWith(RobolectricTestRunner::class)
class LiveTvActivityTest {
    @get:Rule val app = AppRule()

    @Before fun noCatalogueYet() = DataCache.invalidateAll()

    private fun open(): ActivityScenario<LiveTvActivity> {
        val scenario = app.launch<LiveTvActivity>(Intent(appContext, LiveTvActivity::class.java)
            .putExtra("username", "demo").putExtra("password", "demo123"))
        // The channels load asynchronously, so open() returns only once at least one channel row
        // is bound.
        awaitMain { rows(scenario, R.id.rvChannels).isNotEmpty() }
        return scenario
    }

    private fun rows(scenario: ActivityScenario<LiveTvActivity>, id: Int): List<View> {
        var out = emptyList<View>()
        scenario.onActivity { out = it.findViewById<RecyclerView>(id).rows() }
        return out
    }

    /**
     * Category rows are plain TextViews, while channel rows hold a tvChannelName child, so one
     * helper reads both lists.
     */
    private fun rowTexts(scenario: ActivityScenario<LiveTvActivity>, id: Int) = rows(scenario, id).map { v ->
        (v as? TextView)?.text?.toString() ?: v.findViewById<TextView>(R.id.tvChannelName).text.toString()
    }

    /**
     * first throws NoSuchElementException when no row has that name, which fails the test at that
     * point.
     */
    private fun channelRow(scenario: ActivityScenario<LiveTvActivity>, name: String) =
        rows(scenario, R.id.rvChannels).first { it.findViewById<TextView>(R.id.tvChannelName).text == name }

    private fun text(scenario: ActivityScenario<LiveTvActivity>, id: Int): String {
        var t = ""
        scenario.onActivity { t = it.findViewById<TextView>(id).text.toString() }
        return t
    }

    private fun previewPlaying(scenario: ActivityScenario<LiveTvActivity>): Boolean {
        var playing = false
        scenario.onActivity { a ->
            val player = LiveTvActivity::class.java.getDeclaredField("previewPlayer").apply { isAccessible = true }.get(a) as IjkPlayerHelper?
            playing = player?.isPlaying == true
        }
        return playing
    }

    @Test fun theListsAreFetchedOnceAndTheFirstChannelPreviews() {
        val scenario = open()
        awaitMain { previewPlaying(scenario) }
        assertTrue(DataCache.liveLoaded)
        // The first category holds every channel and the second holds favourites; each label
        // carries its channel count in brackets.
        assertEquals(listOf("Tutto  (4)", "❤ Preferiti  (0)", "Notizie  (2)", "Sport  (1)", "Bambini  (1)"), rowTexts(scenario, R.id.rvCategories))
        assertEquals("Notizie 24", text(scenario, R.id.tvPreviewChannel))
        // The preview fetches the first channel's stream path from the server, and this waits
        // until that request has been made.
        awaitMain { "/live/demo/demo123/101" in IptvServer.requests }
        scenario.close()
        // A second launch after closing must reuse the cached channels, so get_live_streams is
        // requested only once across both launches.
        open()
        assertEquals(1, IptvServer.requests.count { it == "get_live_streams" })
    }

    @Test fun aCategoryAndTheSearchFilterTheChannels() {
        val scenario = open()
        // Index 3 is the sport category, which leaves a single channel.
        rows(scenario, R.id.rvCategories)[3].performClick()
        assertEquals(listOf("Sport Uno"), rowTexts(scenario, R.id.rvChannels))
        rows(scenario, R.id.rvCategories)[0].performClick()
        // The search goes back to the all-channels category, and the test expects the surrounding
        // spaces and upper case to be ignored when matching.
        scenario.onActivity { it.findViewById<EditText>(R.id.etSearch).setText("  NOTIZIE ") }
        assertEquals(listOf("Notizie 24", "Notizie Regione"), rowTexts(scenario, R.id.rvChannels))
    }

    private fun epg(scenario: ActivityScenario<LiveTvActivity>): List<String> {
        var epg = emptyList<String>()
        scenario.onActivity { a ->
            val layout = a.findViewById<LinearLayout>(R.id.layoutEpg)
            epg = (0 until layout.childCount).map { i ->
                val row = layout.getChildAt(i)
                // A guide row with text1 and text2 is turned into "title | time"; any other row is
                // taken as a plain TextView, such as a description line.
                row.findViewById<TextView>(android.R.id.text1)?.let { it.text.toString() + " | " + row.findViewById<TextView>(android.R.id.text2).text } ?: (row as TextView).text.toString()
            }
        }
        return epg
    }

    @Test fun aChannelShowsItsGuide() {
        val scenario = open()
        // the first channel's guide (loaded on start and again when its row takes focus) is in
        // before another channel is picked: two loads in flight would both fill the panel
        var seen = -1 to -1
        awaitMain {
            // The state is the guide's line count paired with how many guide requests have been
            // made so far.
            val now = epg(scenario).size to IptvServer.requests.count { it == "get_short_epg" }
            // It counts as settled only when the guide has lines and neither number changed since
            // the previous poll, 200 ms earlier.
            val settled = now.first > 0 && now == seen
            seen = now
            Thread.sleep(200)
            settled
        }
        // as on a TV: the D-pad moves the focus to the row, then OK picks it
        channelRow(scenario, "Sport Uno").apply { requestFocus() }.performClick()
        assertEquals("Sport Uno", text(scenario, R.id.tvPreviewChannel))
        awaitMain { epg(scenario).any { it.startsWith("Studio sport") } }
        val epg = epg(scenario)
        val hour = 3_600_000L
        // The expected window starts one whole hour before the current hour and lasts two hours;
        // for example, at 10:40 UTC it runs from 09:00 to 11:00.
        val start = System.currentTimeMillis() / hour * hour - hour
        // The times are formatted in UTC, so the test expects the guide to print them in UTC as
        // well.
        val fmt = SimpleDateFormat("HH:mm", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC") }
        assertEquals("Calcio | ${fmt.format(Date(start))} - ${fmt.format(Date(start + 2 * hour))}", epg[0])
        assertEquals("Partita in diretta", epg[1])
    }

    @Test fun focusMovingQuicklyLeavesTheLastChannelsGuideAlone() {
        val scenario = open()
        val regione = channelRow(scenario, "Notizie Regione")
        val sport = channelRow(scenario, "Sport Uno")
        // Focus passes over two rows in one main-thread turn, so both guide loads are in flight
        // together.
        scenario.onActivity { regione.requestFocus(); sport.requestFocus() }
        awaitMain { epg(scenario).any { it.startsWith("Studio sport") } }
        val settled = System.currentTimeMillis() + 1_000
        // Waiting a further second lets the earlier channel's answer arrive, if it was going to
        // overwrite the panel.
        awaitMain { System.currentTimeMillis() > settled } // the earlier loads have had their answers
        val guide = epg(scenario)
        // Four lines means two programmes, each a title-and-time line followed by a description,
        // all for the last focused channel; guide.toString() is the failure message, so a mismatch
        // shows the lines.
        assertEquals(guide.toString(), 4, guide.size)
        assertTrue(guide[0].startsWith("Calcio | ") && guide[2].startsWith("Studio sport | "))
    }

    @Test fun fullScreenHandsOverTheListTheUserSees() {
        val scenario = open()
        channelRow(scenario, "Notizie Regione").performClick()
        scenario.onActivity { it.findViewById<EditText>(R.id.etSearch).setText("regione") }
        // After the search narrows the list to one channel, the same channel is picked again from
        // the filtered list.
        channelRow(scenario, "Notizie Regione").performClick()
        scenario.onActivity { it.findViewById<View>(R.id.previewContainer).performClick() }
        val player = scenario.nextStartedActivity()!!
        assertEquals(PlayerActivity::class.java.name, player.component!!.className)
        assertEquals("live", player.getStringExtra("type"))
        assertEquals("http://stream.example:2805/live/demo/demo123/102", player.getStringExtra("url"))
        // The index and the URL list both come from the filtered list, so the channel is at
        // position 0 in a one-entry list.
        assertEquals(0, player.getIntExtra("channel_index", -1))
        assertEquals(listOf("http://stream.example:2805/live/demo/demo123/102"), PlayerActivity.pendingChannelUrls)
    }

    @Test fun withMxPlayerChosenAndInstalledTheStreamGoesToIt() {
        // Robolectric's package manager now reports the external player's package as installed,
        // and selected_player 1 chooses it; tapping the preview then sends the first channel's
        // stream URL to it as the intent's data.
        shadowOf(appContext.packageManager).installPackage(PackageInfo().apply { packageName = "com.mxtech.videoplayer.ad" })
        appContext.getSharedPreferences("dravinex_settings", Context.MODE_PRIVATE).edit().putInt("selected_player", 1).commit()
        val scenario = open()
        scenario.onActivity { it.findViewById<View>(R.id.previewContainer).performClick() }
        val mx = scenario.nextStartedActivity()!!
        assertEquals("com.mxtech.videoplayer.ad", mx.`package`)
        assertEquals("http://stream.example:2805/live/demo/demo123/101", mx.dataString)
    }

    @Test fun aLongPressOrTheHeartKeepsAFavourite() {
        val scenario = open()
        // A long press on a channel row toggles its favourite and updates the favourites
        // category's count from 0 to 1.
        channelRow(scenario, "Cartoni").performLongClick()
        assertEquals("❤ Cartoni aggiunto ai preferiti", ShadowToast.getTextOfLatestToast())
        assertEquals("❤ Preferiti  (1)", rowTexts(scenario, R.id.rvCategories)[1])
        val favs = { appContext.getSharedPreferences("fenvoro_live_favs", Context.MODE_PRIVATE).getStringSet("live_favs", emptySet())!! }
        assertEquals(setOf("301"), favs())
        // the heart acts on the channel in the preview, the first one
        scenario.onActivity { a ->
            val container = a.findViewById<android.widget.FrameLayout>(R.id.previewContainer)
            (0 until container.childCount).map { container.getChildAt(it) }.filterIsInstance<ImageButton>().single().performClick()
        }
        assertEquals(setOf("301", "101"), favs())
        rows(scenario, R.id.rvCategories)[1].performClick()
        // The favourites list shows Notizie 24 before Cartoni even though Cartoni was added first,
        // so the expected order is not the order in which they were added.
        assertEquals(listOf("Notizie 24", "Cartoni"), rowTexts(scenario, R.id.rvChannels))
        assertFalse(favs().contains("201"))
    }
}
