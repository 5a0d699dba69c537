/*
 * Drives ChannelListActivity, a RecyclerView grid of live channels, movies or series with a
 * category sidebar and bottom navigation, against IptvServer, with DataCache cleared before each
 * test so each catalogue is fetched again. The helpers read rows out of the two RecyclerViews:
 * grid gives item titles, sidebar gives category labels shaped "Name  (count)", pick clicks a
 * category by that prefix and click clicks an item by its title. Saved state lives in
 * SharedPreferences files (fenvoro_recent, fenvoro_favorites, fenvoro_prefs) that tests seed
 * before opening the screen and read afterwards. Together the tests cover caching per tab,
 * filters, sort, search, navigation extras, refresh, removal of watched items and logout.
 */
package com.fenvoro.iptv.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ActivityScenario
import com.dravinex.iptv.AppRule
import com.dravinex.iptv.appContext
import com.dravinex.iptv.awaitMain
import com.dravinex.iptv.nextStartedActivity
import com.dravinex.iptv.rows
import com.fenvoro.iptv.R
import com.fenvoro.iptv.api.DataCache
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import standin.IptvServer
import java.time.Duration

/** The other version's channel grid against the IPTV stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChannelListActivityTest {
    @get:Rule val app = AppRule()
    /**
     * A getter, so each use reads the preferences afresh.
     */
    private val recent get() = appContext.getSharedPreferences("fenvoro_recent", Context.MODE_PRIVATE)

    /**
     * DataCache outlives a single test in the same process; clearing it means each test's first
     * open requests its catalogue.
     */
    @Before fun noCatalogueYet() = DataCache.invalidateAll()

    private fun open(tab: String): ActivityScenario<ChannelListActivity> {
        // The extras give the account and the tab that opens first.
        val scenario = app.launch<ChannelListActivity>(Intent(appContext, ChannelListActivity::class.java)
            .putExtra("username", "demo").putExtra("password", "demo123").putExtra("tab", tab))
        // Returns only once the grid has rows, so the catalogue is loaded.
        awaitMain { grid(scenario).isNotEmpty() }
        return scenario
    }

    private fun list(scenario: ActivityScenario<ChannelListActivity>, id: Int): List<View> {
        var out = emptyList<View>()
        // Views are read on the main thread inside onActivity, and the rows are handed out through
        // a local.
        scenario.onActivity { out = it.findViewById<RecyclerView>(id).rows() }
        return out
    }

    private fun grid(scenario: ActivityScenario<ChannelListActivity>) =
        list(scenario, R.id.rvChannels).map { it.findViewById<TextView>(R.id.tvTitle).text.toString() }

    private fun sidebar(scenario: ActivityScenario<ChannelListActivity>) = list(scenario, R.id.rvCategories).map { (it as TextView).text.toString() }

    private fun pick(scenario: ActivityScenario<ChannelListActivity>, category: String) =
        list(scenario, R.id.rvCategories).first { (it as TextView).text.startsWith("$category  (") }.performClick()

    private fun click(scenario: ActivityScenario<ChannelListActivity>, title: String) =
        list(scenario, R.id.rvChannels).first { it.findViewById<TextView>(R.id.tvTitle).text == title }.performClick()

    @Test fun eachTabLoadsOnceThroughTheCacheWithItsSidebar() {
        val scenario = open("movies")
        assertTrue(DataCache.vodLoaded)
        // Four movies in all: two action, one comedy, one adult.
        assertEquals(listOf("Tutto  (4)", "Aggiunti di recente  (4)", "Azione  (2)", "Commedia  (1)", "Adulti  (1)"), sidebar(scenario))
        // with "Tutto" the adult category goes last
        assertEquals("Notte proibita", grid(scenario).last())
        // The request count before switching tabs, used to prove the return to movies is served
        // from the cache.
        val vodRequests = IptvServer.requests.count { it == "get_vod_streams" }
        scenario.onActivity { it.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.nav_series }
        awaitMain { grid(scenario).contains("La casa sul lago") }
        scenario.onActivity { it.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.nav_movies }
        // back on movies: from the cache, with no new request
        assertEquals(4, grid(scenario).size)
        assertEquals(vodRequests, IptvServer.requests.count { it == "get_vod_streams" })
    }

    @Test fun liveKeepsItsOwnSidebarWhileAnotherTabFinishesLoading() {
        recent.edit().putStringSet("recent_watched_series", setOf("501")).commit()
        val scenario = open("live")
        val live = sidebar(scenario)
        assertEquals(listOf("Tutto  (4)", "Notizie  (2)", "Sport  (1)", "Bambini  (1)"), live)
        scenario.onActivity {
            val nav = it.findViewById<BottomNavigationView>(R.id.bottomNav)
            nav.selectedItemId = R.id.nav_movies // the movie catalogue starts downloading
            // Switching straight back means the movie download finishes while live is on screen;
            // its result must not replace the live sidebar.
            nav.selectedItemId = R.id.nav_live
        }
        awaitMain { DataCache.vodLoaded }
        // Gives any late UI update 200 ms to land before the sidebar is compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(live, sidebar(scenario))
    }

    @Test fun favouritesRecentsAndCategoriesFilterTheGrid() {
        appContext.getSharedPreferences("fenvoro_favorites", Context.MODE_PRIVATE).edit().putStringSet("vod_favorites", setOf("1002")).commit()
        recent.edit().putStringSet("recent_watched_vod", setOf("1101")).commit()
        val scenario = open("movies")
        // The first test has neither Preferiti nor Visti di recente, so these rows appear only
        // when they have entries; here each has one.
        assertEquals(listOf("Tutto  (4)", "Preferiti  (1)", "Aggiunti di recente  (4)", "Visti di recente  (1)"), sidebar(scenario).take(4))
        pick(scenario, "Preferiti")
        assertEquals(listOf("Inseguimento notturno"), grid(scenario))
        pick(scenario, "Visti di recente")
        assertEquals(listOf("Risate in famiglia"), grid(scenario))
        pick(scenario, "Aggiunti di recente")
        assertEquals(listOf("Risate in famiglia", "Inseguimento notturno", "La grande fuga"), grid(scenario))
        pick(scenario, "Azione")
        assertEquals(listOf("La grande fuga", "Inseguimento notturno"), grid(scenario))
        // The header shows the picked category in upper case.
        scenario.onActivity { assertEquals("AZIONE", it.findViewById<TextView>(R.id.tvCategoryTitle).text) }
    }

    private fun highlighted(scenario: ActivityScenario<ChannelListActivity>) =
        list(scenario, R.id.rvCategories).filter { it.isSelected }.map { (it as TextView).text.toString() }

    @Test fun theHighlightFollowsTheSelectedCategoryWhenRowsMove() {
        val scenario = open("movies")
        pick(scenario, "Commedia")
        click(scenario, "Risate in famiglia")
        // back from the detail: a "Visti di recente" row now stands above the categories
        scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        // The highlight stays on Commedia even though the new row above it shifts it down by one.
        assertEquals(listOf("Commedia  (1)"), highlighted(scenario))
        // another tab has no such category: "Tutto", as the header says
        scenario.onActivity { it.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.nav_live }
        awaitMain { grid(scenario).contains("Sport Uno") }
        assertEquals(listOf("Tutto  (4)"), highlighted(scenario))
    }

    @Test fun theSortChoiceIsSavedPerTabAndSearchNarrows() {
        val scenario = open("movies")
        scenario.onActivity { it.findViewById<View>(R.id.btnSort).performClick() }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // Picks the fourth choice (index 3), which must be saved as 3 under sort_mode_MOVIES.
        shadowOf(dialog).clickOnItem(3)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the re-sort posted to the main looper before the grid is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Risate in famiglia", "La grande fuga", "Inseguimento notturno", "Notte proibita"), grid(scenario))
        assertEquals(3, appContext.getSharedPreferences("fenvoro_prefs", Context.MODE_PRIVATE).getInt("sort_mode_MOVIES", 0))
        // Surrounding spaces and upper case; the two matches show that search trims the query and
        // ignores case.
        scenario.onActivity { it.findViewById<EditText>(R.id.etSearch).setText(" NOTT ") }
        assertEquals(listOf("Inseguimento notturno", "Notte proibita"), grid(scenario))
    }

    @Test fun itemsOpenTheirScreensAndAreRememberedAsWatched() {
        val scenario = open("movies")
        click(scenario, "Inseguimento notturno")
        // Movies open VodDetailActivity with the id and the container extension as extras.
        scenario.nextStartedActivity()!!.let {
            assertEquals(VodDetailActivity::class.java.name, it.component!!.className)
            assertEquals(1002, it.getIntExtra("vod_id", 0))
            assertEquals("mkv", it.getStringExtra("vod_extension"))
        }
        // Opening an item adds its id to the recent movie set.
        assertEquals(setOf("1002"), recent.getStringSet("recent_watched_vod", null))
        scenario.onActivity { it.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.nav_live }
        awaitMain { grid(scenario).contains("Sport Uno") }
        click(scenario, "Sport Uno")
        scenario.nextStartedActivity()!!.let {
            assertEquals(PlayerActivity::class.java.name, it.component!!.className)
            // Live channels go to PlayerActivity with the whole list of four URLs and the tapped
            // channel's index, 2 for Sport Uno.
            assertEquals(2, it.getIntExtra("channel_index", -1))
            assertEquals(4, it.getStringArrayListExtra("channel_urls")!!.size)
        }
    }

    @Test fun pullToRefreshReloadsAndStops() {
        val scenario = open("series")
        val before = IptvServer.requests.count { it == "get_series" }
        scenario.onActivity { a ->
            val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
            swipe.isRefreshing = true
            // SwipeRefreshLayout has no getter for its listener, so the private mListener field is
            // read by reflection and called as a pull would call it.
            val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
            (listener as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        }
        // Passes once the activity has turned the spinner off after reloading.
        awaitMain {
            var refreshing = true
            scenario.onActivity { refreshing = it.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing }
            !refreshing
        }
        // Exactly one more get_series request, so the refresh went to the server instead of the
        // cache.
        assertEquals(before + 1, IptvServer.requests.count { it == "get_series" })
    }

    @Test fun watchedItemsCanBeRemovedInSelectionMode() {
        recent.edit().putStringSet("recent_watched_series", setOf("501", "502")).commit()
        val scenario = open("series")
        pick(scenario, "Visti di recente")
        scenario.onActivity {
            // The selection bar is visible while the recently watched category is shown.
            assertEquals(View.VISIBLE, it.findViewById<View>(com.dravinex.iptv.R.id.layoutSelectionBar).visibility)
            it.findViewById<View>(com.dravinex.iptv.R.id.btnSelectMode).performClick()
        }
        click(scenario, "Indagini a Milano")
        // In selection mode a tap selects the item and starts no activity.
        assertTrue(scenario.nextStartedActivity() == null)
        scenario.onActivity { it.findViewById<View>(com.dravinex.iptv.R.id.btnDeleteSelected).performClick() }
        assertEquals("1 elemento rimosso", ShadowToast.getTextOfLatestToast())
        // Only the tapped series, 502, leaves the recent set and the grid.
        assertEquals(setOf("501"), recent.getStringSet("recent_watched_series", null))
        assertEquals(listOf("La casa sul lago"), grid(scenario))
    }

    @Test fun theHeaderShowsTheUserAndItsButtonsClose() {
        val scenario = open("series")
        scenario.onActivity {
            assertEquals("demo", it.findViewById<TextView>(R.id.tvUserInfo).text)
            assertEquals("TUTTO", it.findViewById<TextView>(R.id.tvCategoryTitle).text)
            it.findViewById<View>(R.id.btnLogout).performClick()
            // The logout button finishes the activity.
            assertTrue(it.isFinishing)
        }
    }
}
