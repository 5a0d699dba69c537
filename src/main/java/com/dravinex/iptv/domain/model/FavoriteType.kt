/*
 * Three content kinds: live, movie and series.
 */
package com.dravinex.iptv.domain.model

enum class FavoriteType { LIVE, MOVIE, SERIES }
