package com.fenvoro.iptv.util

import android.content.Context

/**
 * Looks a string resource up by its name, for code that has no R reference to it.
 */
object StringHelper {
    @JvmStatic
    fun getString(context: Context, name: String): String {
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        return if (id != 0) context.getString(id) else name
    }
}
