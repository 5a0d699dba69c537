/*
 * Keeps favorite ids for each FavoriteType in one SharedPreferences JSON string, stored as a map
 * from the type name to a set of ids. Every read parses the whole map from storage. Every change
 * loads the map, edits one set and writes the whole map back. Toggling reads the current set first
 * and then delegates to the add or remove method.
 */
package com.dravinex.iptv.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dravinex.iptv.domain.model.FavoriteType
import com.dravinex.iptv.domain.repository.FavoritesRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.lang.reflect.Type
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FavoritesRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
) : FavoritesRepository {

    companion object {
        private const val PREFS_NAME = "dravinex_favorites"
        private const val KEY_FAVORITES = "favorites"
    }

    /**
     * Lazy, so the preferences file is opened on first use rather than at injection.
     */
    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    private val gson = Gson()

    override fun getFavorites(type: FavoriteType): Set<Int> {
        // Entries are keyed by the enum constant's name, so stored ids belong to whatever constant
        // carries that exact name.
        return loadAll()[type.name] ?: emptySet()
    }

    override fun isFavorite(type: FavoriteType, id: Int): Boolean {
        return getFavorites(type).contains(id)
    }

    override fun addFavorite(type: FavoriteType, id: Int) {
        val all = loadAll().toMutableMap()
        val current = (all[type.name] ?: emptySet()).toMutableSet()
        current.add(id)
        all[type.name] = current
        saveAll(all)
    }

    override fun removeFavorite(type: FavoriteType, id: Int) {
        val all = loadAll().toMutableMap()
        val current = (all[type.name] ?: emptySet()).toMutableSet()
        current.remove(id)
        // Removing the last id drops the type's key, so the saved JSON keeps no empty sets.
        if (current.isEmpty()) {
            all.remove(type.name)
        } else {
            all[type.name] = current
        }
        saveAll(all)
    }

    /**
     * Returns the new state: true if the id was added, false if it was removed.
     */
    override fun toggleFavorite(type: FavoriteType, id: Int): Boolean {
        val current = getFavorites(type)
        return if (current.contains(id)) {
            removeFavorite(type, id)
            false
        } else {
            addFavorite(type, id)
            true
        }
    }

    private fun loadAll(): Map<String, Set<Int>> {
        val json = prefs.getString(KEY_FAVORITES, null) ?: return emptyMap()
        return try {
            // The TypeToken carries the generic map type at runtime, so Gson builds sets of Int
            // instead of its default types.
            val type: Type = object : TypeToken<Map<String, Set<Int>>>() {}.type
            gson.fromJson<Map<String, Set<Int>>>(json, type) ?: emptyMap()
        } catch (e: Exception) {
            emptyMap()
        }
    }

    private fun saveAll(all: Map<String, Set<Int>>) {
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // the next loadAll already sees this change.
        prefs.edit().putString(KEY_FAVORITES, gson.toJson(all)).apply()
    }
}
