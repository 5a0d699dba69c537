/*
 * A function object that returns a SeriesInfo's series_id, which may be null.
 */
package com.fenvoro.iptv.ui

import com.fenvoro.iptv.api.XtreamApi

internal object SeriesIdSelector : (XtreamApi.SeriesInfo) -> Int? {
    override fun invoke(it: XtreamApi.SeriesInfo) = it.series_id
}
