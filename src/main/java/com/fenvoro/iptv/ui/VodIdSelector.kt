/*
 * A function object that returns a VodStream's stream_id, which may be null.
 */
package com.fenvoro.iptv.ui

import com.fenvoro.iptv.api.XtreamApi

internal object VodIdSelector : (XtreamApi.VodStream) -> Int? {
    override fun invoke(it: XtreamApi.VodStream) = it.stream_id
}
