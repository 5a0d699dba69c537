/*
 * A comparator that orders items Z to A by a selected name while ignoring case. It reads b before
 * a, so "Banana" comes before "apple".
 */
package com.fenvoro.iptv.ui

@Suppress("unused")
internal class SortedByNameDescending<T>(
    private val selectName: (T) -> String
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val av = selectName(b).lowercase()
        val bv = selectName(a).lowercase()
        return compareValues(av, bv)
    }
}
