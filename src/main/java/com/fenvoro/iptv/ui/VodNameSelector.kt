/*
 * A function object that returns a VodStream's name, matching the selectName type of the name
 * comparators.
 */
package com.fenvoro.iptv.ui

import com.fenvoro.iptv.api.XtreamApi

internal object VodNameSelector : (XtreamApi.VodStream) -> String {
    override fun invoke(it: XtreamApi.VodStream) = it.name
}
