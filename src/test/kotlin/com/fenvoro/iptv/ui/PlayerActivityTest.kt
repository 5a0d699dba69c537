/*
 * Robolectric tests that launch PlayerActivity with intent extras and check what it does through
 * three channels: the paths IptvServer records, the activity's view tree and fields, and the
 * SharedPreferences it writes. Every test opens the activity through play(), which routes the
 * intent to PlayerActivity through AppRule. Most tests first wait for the stream's path to show up
 * in IptvServer.requests, and only then move the paused main looper forward with idle() so that
 * the player's timed work can run. The live test sets its channel list on PlayerActivity's static
 * fields before launch instead of passing it in the intent.
 */
package com.fenvoro.iptv.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import androidx.test.core.app.ActivityScenario
import com.dravinex.iptv.AppRule
import com.dravinex.iptv.appContext
import com.dravinex.iptv.awaitMain
import com.dravinex.iptv.find
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.IptvServer
import java.time.Duration

/** The other version's player, on the ijkplayer stand-in against the IPTV stand-in. */
@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    @get:Rule val app = AppRule()
    /**
     * Assertions compare only request paths, so this host and port never appear in a check.
     */
    private val base = "http://stream.example:2805"
    /**
     * The last path segment without its extension, 50111 or 50112, is the id under which the
     * watched and progress preferences are read later.
     */
    private val episodes = arrayListOf("$base/series/demo/demo123/50111.mp4", "$base/series/demo/demo123/50112.mkv")

    /**
     * setClass replaces any target in the intent, so callers only add extras.
     */
    private fun play(intent: Intent): ActivityScenario<PlayerActivity> =
        app.launch(intent.setClass(appContext, PlayerActivity::class.java))

    /**
     * Moves the Robolectric main looper's clock forward by ms and runs every task due by then, so
     * timed player work fires with no real waiting.
     */
    private fun idle(ms: Long) = shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test fun aStreamThatFailsToOpenStopsTheSpinner() {
        val scenario = play(Intent().putExtra("url", "$base/movie/demo/demo123/9999.mp4").putExtra("title", "Nessuno").putExtra("type", "movie"))
        // Waiting for the request first proves the player really tried this URL before the spinner
        // is checked.
        awaitMain { "/movie/demo/demo123/9999.mp4" in IptvServer.requests }
        awaitMain(5_000) {
            var gone = false
            // The !! fails the test if the window holds no ProgressBar at all.
            scenario.onActivity { gone = it.window.decorView.find { v -> v is ProgressBar }!!.visibility == View.GONE }
            gone
        }
    }

    @Test fun liveChannelsSwitchWithinTheHandedList() {
        PlayerActivity.pendingChannelUrls = arrayListOf("$base/live/demo/demo123/101", "$base/live/demo/demo123/201")
        PlayerActivity.pendingChannelNames = arrayListOf("Notizie 24", "Sport Uno")
        val scenario = play(Intent().putExtra("url", "$base/live/demo/demo123/101").putExtra("title", "Notizie 24")
            .putExtra("type", "live").putExtra("channel_index", 0))
        awaitMain { "/live/demo/demo123/101" in IptvServer.requests }
        // From channel_index 0, one D-pad down moves to the second channel, so path 201 must be
        // requested.
        scenario.onActivity { it.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)) }
        awaitMain { "/live/demo/demo123/201" in IptvServer.requests }
        scenario.onActivity { it.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)) }
        // From the last channel of this two-item list, the next press lands on 101 again, so its
        // path is counted twice: once from the launch and once now.
        awaitMain { IptvServer.requests.count { it == "/live/demo/demo123/101" } == 2 }
    }

    @Test fun anEpisodeThatEndsIsWatchedAndTheNextOnePlays() {
        val scenario = play(Intent().putExtra("url", episodes[0]).putExtra("type", "series")
            .putStringArrayListExtra("episode_urls", episodes)
            .putStringArrayListExtra("episode_titles", arrayListOf("E1", "E2")).putExtra("episode_index", 0))
        awaitMain { "/series/demo/demo123/50111.mp4" in IptvServer.requests }
        idle(1_000)
        // Together 21 s of looper time pass, within which the first episode must end and the
        // second start.
        idle(20_000)
        awaitMain { "/series/demo/demo123/50112.mkv" in IptvServer.requests }
        scenario.onActivity { assertEquals(1, it.currentEpisodeIndex) }
        val watched = appContext.getSharedPreferences("watched_episodes", Context.MODE_PRIVATE).getStringSet("watched_ids", emptySet())
        assertEquals(setOf("50111"), watched)
        // The resume entry is keyed by the full URL and must be gone once the episode has ended.
        assertFalse(appContext.getSharedPreferences("fenvoro_resume", Context.MODE_PRIVATE).contains(episodes[0]))
        assertEquals(100, EpisodeProgressHelper.getPercentage(appContext, "50111"))
    }

    @Test fun aSavedPositionIsOfferedAndProgressIsSaved() {
        // Seeds 12,000 ms of resume position for the second episode before launch.
        appContext.getSharedPreferences("fenvoro_resume", Context.MODE_PRIVATE).edit().putLong(episodes[1], 12_000).commit()
        val scenario = play(Intent().putExtra("url", episodes[1]).putExtra("type", "series")
            .putStringArrayListExtra("episode_urls", episodes).putExtra("episode_index", 1))
        // The resume dialog must already be showing when launch returns, before any waiting.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // 12,000 ms is 12 s, shown as m:ss, which gives 0:12.
        assertEquals("Riprendi da 0:12", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
        awaitMain { "/series/demo/demo123/50112.mkv" in IptvServer.requests }
        idle(500)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(6_000)
        val progress = appContext.getSharedPreferences("episode_progress", Context.MODE_PRIVATE)
        // The position is at least 12,000 because playback resumed from the saved 12 s and then
        // ran for about 6 s more.
        assertTrue(progress.getLong("pos_50112", 0) >= 12_000)
        // The second episode is expected to report a length of 20,000 ms.
        assertEquals(20_000L, progress.getLong("dur_50112", 0))
        scenario.close()
    }
}
