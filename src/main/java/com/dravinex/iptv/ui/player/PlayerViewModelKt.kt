/*
 * Holds shared player constants, and RESUME_THRESHOLD_MS decides which saved positions get a
 * resume prompt.
 */
package com.dravinex.iptv.ui.player

internal const val RESUME_THRESHOLD_MS = 10_000L

internal const val DEFAULT_STREAM_URL = ""
