/*
 * Holds the navigation route patterns with their placeholders, and builders that fill those
 * placeholders, so each builder must keep the shape of its pattern.
 */
package com.dravinex.iptv

object Routes {
    const val Home = "home"
    const val Live = "live"
    const val Movies = "movies"
    const val Series = "series"
    const val Settings = "settings"
    const val Login = "login"
    const val Player = "player/{streamId}?type={type}&ext={ext}"
    const val VodDetail = "vod_detail/{streamId}"
    const val SeriesDetail = "series_detail/{seriesId}"
    const val AccountInfo = "account_info"
    const val ParentalControl = "parental_control"
    const val PlayerSelection = "player_selection"
    const val Vpn = "vpn"

    /**
     * For example, player("42", "movie", "mp4") gives "player/42?type=movie&ext=mp4"; values are
     * inserted exactly as given.
     */
    fun player(streamId: String, type: String = "live", ext: String = ""): String =
        "player/$streamId?type=$type&ext=$ext"

    fun vodDetail(streamId: Int): String = "vod_detail/$streamId"

    fun seriesDetail(seriesId: Int): String = "series_detail/$seriesId"
}
