/*
 * Declares non-suspending favorites storage keyed by FavoriteType and integer id, so each type
 * keeps its own set of ids.
 */
package com.dravinex.iptv.domain.repository

import com.dravinex.iptv.domain.model.FavoriteType

interface FavoritesRepository {
    fun getFavorites(type: FavoriteType): Set<Int>
    fun isFavorite(type: FavoriteType, id: Int): Boolean
    fun addFavorite(type: FavoriteType, id: Int)
    fun removeFavorite(type: FavoriteType, id: Int)
    /**
     * Returns a Boolean, unlike addFavorite and removeFavorite, which return nothing.
     */
    fun toggleFavorite(type: FavoriteType, id: Int): Boolean
}
