/*
 * Tests FavoritesRepositoryImpl against the "dravinex_favorites" preferences, where all types are
 * kept as one stored JSON map under "favorites".
 */
package com.dravinex.iptv.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.dravinex.iptv.domain.model.FavoriteType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FavoritesRepositoryImplTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val repo = FavoritesRepositoryImpl(context)
    private val prefs = context.getSharedPreferences("dravinex_favorites", Context.MODE_PRIVATE)

    @Test fun toggleAddsThenRemovesAndAnEmptiedTypeIsDropped() {
        repo.addFavorite(FavoriteType.MOVIE, 7)
        // toggle returns true when it adds and false when it removes.
        assertTrue(repo.toggleFavorite(FavoriteType.LIVE, 3))
        assertEquals(setOf(3), repo.getFavorites(FavoriteType.LIVE))
        assertFalse(repo.toggleFavorite(FavoriteType.LIVE, 3))
        assertFalse(repo.isFavorite(FavoriteType.LIVE, 3))
        // the emptied type is gone from the stored map, the other type stays
        val stored = prefs.getString("favorites", null)!!
        // Looks at the raw stored text to prove the emptied type's key is removed, not just
        // emptied.
        assertFalse(stored.contains("LIVE"))
        // A fresh instance reads the same preferences, so MOVIE 7 survived the LIVE changes on
        // disk.
        assertEquals(setOf(7), FavoritesRepositoryImpl(context).getFavorites(FavoriteType.MOVIE))
    }

    @Test fun unparsableStoredJsonReadsAsNoFavourites() {
        // Corrupt data must read as empty and then be overwritten by the next add.
        prefs.edit().putString("favorites", "{not json").commit()
        assertEquals(emptySet<Int>(), repo.getFavorites(FavoriteType.SERIES))
        repo.addFavorite(FavoriteType.SERIES, 1)
        assertEquals(setOf(1), repo.getFavorites(FavoriteType.SERIES))
    }
}
