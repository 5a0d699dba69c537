/*
 * Its run() calls applyFilter on the ChannelListActivity it holds, and it keeps a strong reference
 * to that activity.
 */
package com.fenvoro.iptv.ui

@Suppress("unused")
internal class RefreshRunnable(
    private val activity: ChannelListActivity
) : Runnable {
    override fun run() {
        activity.applyFilter()
    }
}
