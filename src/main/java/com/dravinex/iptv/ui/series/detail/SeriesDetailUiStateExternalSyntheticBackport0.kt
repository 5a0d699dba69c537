/*
 * Declares an empty public class with no members and no behaviour.
 */
package com.dravinex.iptv.ui.series.detail

public class `SeriesDetailUiState$$ExternalSyntheticBackport0` {
}
