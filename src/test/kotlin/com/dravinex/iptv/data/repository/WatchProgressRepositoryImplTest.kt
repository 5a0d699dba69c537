/*
 * Checks how WatchProgressRepositoryImpl derives isFinished when progress is saved, how
 * markFinished moves an entry to its end, and how the last watched episode is kept per series.
 * Each test writes through one repository instance and reads back through it.
 */
package com.dravinex.iptv.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.dravinex.iptv.domain.model.WatchProgress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WatchProgressRepositoryImplTest {
    /**
     * Built on the Robolectric application context, so getProgress reads what saveProgress wrote
     * earlier in the same test.
     */
    private val repo = WatchProgressRepositoryImpl(ApplicationProvider.getApplicationContext<Context>())

    @Test fun ninetyPercentMarksFinished() {
        repo.saveProgress(WatchProgress("m1", positionMs = 89_000, durationMs = 100_000, isFinished = false))
        assertFalse(repo.getProgress("m1")!!.isFinished)
        // 90_000 of 100_000 is exactly 90%, the first of these two positions that turns isFinished
        // true on save; the passed isFinished=false is replaced by the derived value.
        repo.saveProgress(WatchProgress("m1", positionMs = 90_000, durationMs = 100_000, isFinished = false))
        assertTrue(repo.getProgress("m1")!!.isFinished)
        // an unknown duration never counts as finished
        repo.saveProgress(WatchProgress("m2", positionMs = 90_000, durationMs = 0, isFinished = false))
        assertFalse(repo.getProgress("m2")!!.isFinished)
    }

    @Test fun markFinishedMovesToTheEnd() {
        repo.saveProgress(WatchProgress("e1", positionMs = 5_000, durationMs = 60_000, isFinished = false))
        // markFinished sets isFinished and moves positionMs to the stored duration, here 60_000;
        // for an id with no saved entry it creates nothing, so getProgress stays null.
        repo.markFinished("e1")
        val p = repo.getProgress("e1")!!
        assertTrue(p.isFinished)
        assertEquals(60_000, p.positionMs)
        repo.markFinished("unknown")
        assertNull(repo.getProgress("unknown"))
    }

    @Test fun lastWatchedEpisodeIsKeptPerSeries() {
        repo.setLastWatchedEpisode(1, "101")
        repo.setLastWatchedEpisode(2, "201")
        // A second call for series 1 replaces its episode without touching series 2, and a series
        // never set reads back null.
        repo.setLastWatchedEpisode(1, "102")
        assertEquals("102", repo.getLastWatchedEpisode(1))
        assertEquals("201", repo.getLastWatchedEpisode(2))
        assertNull(repo.getLastWatchedEpisode(3))
    }
}
