/*
 * A function object that returns a SeriesInfo's name, matching the selectName type of the name
 * comparators.
 */
package com.fenvoro.iptv.ui

import com.fenvoro.iptv.api.XtreamApi

internal object SeriesNameSelector : (XtreamApi.SeriesInfo) -> String {
    override fun invoke(it: XtreamApi.SeriesInfo) = it.name
}
