/*
 * Checks in-app playback of movies and episodes: the stream requested, the resume offer built from
 * saved progress, progress saved while playing and on leaving, and the audio track dialog.
 * playMovie opens Film, the movie and Riproduci, then waits for the Tracce button that shows the
 * player is up. Progress is written and read through WatchProgressRepositoryImpl, the player is
 * reached with playerOf, and awaitPlayer advances the clock 200 ms per check so the player's main
 * looper work runs.
 */
package com.dravinex.iptv.ui.player

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.media3.common.Player
import androidx.test.core.app.ActivityScenario
import com.dravinex.iptv.AppRule
import com.dravinex.iptv.await
import com.dravinex.iptv.MainActivity
import com.dravinex.iptv.advance
import com.dravinex.iptv.playerOf
import com.dravinex.iptv.appContext
import com.dravinex.iptv.data.repository.WatchProgressRepositoryImpl
import com.dravinex.iptv.domain.model.WatchProgress
import com.dravinex.iptv.hasText
import com.dravinex.iptv.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.IptvServer

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    @get:Rule val app = AppRule()
    private val compose get() = app.compose
    /**
     * A fresh repository per test instance on the application context.
     */
    private val progress = WatchProgressRepositoryImpl(appContext)

    private fun playMovie(): ActivityScenario<MainActivity> {
        val home = app.launchHome()
        compose.onNodeWithText("Film").performClick()
        compose.waitForText("La grande fuga")
        compose.onNodeWithText("La grande fuga").performClick()
        compose.waitForText("Riproduci")
        compose.onNodeWithText("Riproduci").performClick()
        compose.await(10_000) { compose.onAllNodesWithContentDescription("Tracce").fetchSemanticsNodes().isNotEmpty() }
        return home
    }

    /** The player answers on the main looper, whose clock moves here along with Compose's. */
    private fun awaitPlayer(condition: () -> Boolean) = compose.await(15_000) { compose.advance(200); condition() }

    /** Records where the player was sent by seeks. */
    private fun seeksOf(player: Player) = mutableListOf<Long>().also { seeks ->
        player.addListener(object : Player.Listener {
            override fun onPositionDiscontinuity(old: Player.PositionInfo, new: Player.PositionInfo, reason: Int) {
                // Only seek discontinuities are kept, each as its target position, so other
                // position jumps do not count.
                if (reason == Player.DISCONTINUITY_REASON_SEEK) seeks += new.positionMs
            }
        })
    }

    @Test fun moviesAndEpisodesPlayTheirStreams() {
        playMovie()
        // The movie's stream for id 1001 is requested with its .mp4 extension.
        compose.await(10_000) { "/movie/demo/demo123/1001.mp4" in IptvServer.requests }
        compose.onNodeWithContentDescription("Indietro").performClick()
        compose.waitForText("La grande fuga")
        // Two more backs return from the movie list to home, where Serie TV is.
        repeat(2) { compose.onNodeWithContentDescription("Indietro").performClick(); compose.waitForIdle() }
        compose.onNodeWithText("Serie TV").performClick()
        compose.onNodeWithText("La casa sul lago").performClick()
        compose.waitForText("Ep. 1: L'arrivo")
        compose.onNodeWithText("Ep. 1: L'arrivo").performClick()
        compose.await(10_000) { "/series/demo/demo123/50111.mp4" in IptvServer.requests }
    }

    @Test fun continueResumesFromTheSavedPosition() {
        // 15 of 20 seconds saved and unfinished, past the ten second line, so the resume offer
        // appears.
        progress.saveProgress(WatchProgress("1001", positionMs = 15_000, durationMs = 20_000, isFinished = false))
        val home = playMovie()
        compose.waitForText("Riprendi visione")
        // The listener is attached before the choice, so only seeks caused by Continua are
        // recorded.
        val seeks = seeksOf(playerOf(home))
        compose.onNodeWithText("Continua").performClick()
        compose.await(10_000) { seeks.isNotEmpty() }
        assertEquals(listOf(15_000L), seeks)
    }

    @Test fun startOverDoesNotSeek() {
        progress.saveProgress(WatchProgress("1001", positionMs = 15_000, durationMs = 20_000, isFinished = false))
        val home = playMovie()
        compose.waitForText("Riprendi visione")
        val seeks = seeksOf(playerOf(home))
        compose.onNodeWithText("Ricomincia dall'inizio").performClick()
        // Three seconds of clock let any delayed seek happen; the offer is gone and no seek was
        // made.
        compose.advance(3_000)
        assertFalse(compose.hasText("Riprendi visione"))
        assertEquals(emptyList<Long>(), seeks)
    }

    @Test fun noResumeOfferUnderTenSecondsOrWhenFinished() {
        // 9 seconds is under ten, so no offer; the second save is at 15 seconds but already
        // finished.
        progress.saveProgress(WatchProgress("1001", positionMs = 9_000, durationMs = 20_000, isFinished = false))
        playMovie()
        assertFalse(compose.hasText("Riprendi visione"))
        compose.onNodeWithContentDescription("Indietro").performClick()
        progress.saveProgress(WatchProgress("1001", positionMs = 15_000, durationMs = 20_000, isFinished = true))
        // Back from the player lands on the movie detail, where Riproduci starts again and reads
        // the new progress.
        compose.onNodeWithText("Riproduci").performClick()
        compose.await(10_000) { compose.onAllNodesWithContentDescription("Tracce").fetchSemanticsNodes().isNotEmpty() }
        assertFalse(compose.hasText("Riprendi visione"))
    }

    @Test fun progressIsSavedEveryFiveSecondsAndOnLeavingAndFinishesAtTheEnd() {
        val home = playMovie()
        val player = playerOf(home)
        awaitPlayer { player.duration == 20_000L }
        // Once the 20 second duration is known, 5.5 seconds of clock pass the first five-second
        // save.
        compose.advance(5_500)
        assertTrue(progress.getProgress("1001") != null)
        // Plays to the end; leaving then stores the full duration and marks the movie finished.
        awaitPlayer { player.playbackState == Player.STATE_ENDED }
        compose.onNodeWithContentDescription("Indietro").performClick()
        compose.waitForText("La grande fuga")
        val saved = progress.getProgress("1001")!!
        assertEquals(20_000L, saved.durationMs)
        assertTrue(saved.isFinished)
    }

    @Test fun theTrackDialogListsTheAudio() {
        val home = playMovie()
        val player = playerOf(home)
        awaitPlayer { player.duration == 20_000L }
        compose.onNodeWithContentDescription("Tracce").performClick()
        compose.waitForText("Audio 1.1")
        // No audio track is marked selected until one is picked; afterwards exactly one is, and
        // Chiudi closes the dialog.
        compose.onAllNodes(isSelected()).assertCountEquals(0)
        compose.onNodeWithText("Audio 1.1").performClick()
        compose.onAllNodes(isSelected()).assertCountEquals(1)
        compose.onNodeWithText("Chiudi").performClick()
        assertFalse(compose.hasText("Audio 1.1"))
    }
}
