/*
 * A comparator that orders items A to Z by a selected name, lowercased first so case is ignored.
 * For example, "apple" comes before "Banana", and names that differ only in case compare as 0.
 */
package com.fenvoro.iptv.ui

@Suppress("unused")
internal class SortedByNameAscending<T>(
    private val selectName: (T) -> String
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val av = selectName(a).lowercase()
        val bv = selectName(b).lowercase()
        return compareValues(av, bv)
    }
}
