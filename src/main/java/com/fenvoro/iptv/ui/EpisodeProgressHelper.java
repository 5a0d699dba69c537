/*
 * Saves and reads per-episode playback progress in the "episode_progress" preferences, keyed by an
 * episode id taken from the stream URL's last path segment without its extension (for example
 * "series/123.mkv" gives "123"). saveProgress and ensureMapping both record the URL-to-id and
 * id-to-URL pairs the first time a URL is seen. saveProgress then stores position and duration
 * under that id and mirrors the position under the raw URL in "fenvoro_resume". getPercentage
 * reads the stored pair back by id.
 */
package com.fenvoro.iptv.ui;

import android.content.Context;
import android.content.SharedPreferences;

public class EpisodeProgressHelper {

    /**
     * Playback position in ms that the resume dialog's listeners set: the resume choice stores the
     * saved position and start over stores 0.
     */
    public static long sPendingSeek;
    public static PlayerActivity sPlayerActivity = null;

    public static void saveProgress(Context context, String streamUrl, long posMs, long durMs) {
        if (context == null || streamUrl == null || posMs <= 0 || durMs <= 0) return;

        SharedPreferences prefsProgress = context.getSharedPreferences("episode_progress", Context.MODE_PRIVATE);

        // An existing mapping is reused, so the id is derived only once per URL.
        String episodeId = prefsProgress.getString("id_" + streamUrl, null);

        if (episodeId == null) {
            int lastSlash = streamUrl.lastIndexOf("/");
            // Returns without saving for a URL that has no slash or that ends in one, since no
            // segment follows it.
            if (lastSlash < 0 || lastSlash + 1 >= streamUrl.length()) return;

            String lastPart = streamUrl.substring(lastSlash + 1);
            int dotIdx = lastPart.lastIndexOf(".");
            // Only the last dot is stripped, so "b.c.mp4" gives "b.c"; dotIdx > 0 keeps a name
            // such as ".mkv" whole.
            if (dotIdx > 0) lastPart = lastPart.substring(0, dotIdx);
            if (lastPart.length() <= 0) return;

            episodeId = lastPart;
            prefsProgress.edit()
                .putString("id_" + streamUrl, episodeId)
                .putString("url_" + episodeId, streamUrl)
                .apply();
        }

        // Position and duration are written as a separate asynchronous apply, after the mapping
        // edit.
        prefsProgress.edit()
            .putLong("pos_" + episodeId, posMs)
            .putLong("dur_" + episodeId, durMs)
            .apply();

        SharedPreferences prefsResume = context.getSharedPreferences("fenvoro_resume", Context.MODE_PRIVATE);
        prefsResume.edit().putLong(streamUrl, posMs).apply();
    }

    /**
     * Repeats saveProgress's id derivation so that an id exists for a URL before any progress is
     * saved. An existing mapping is never overwritten.
     */
    public static void ensureMapping(Context context, String streamUrl) {
        if (context == null || streamUrl == null) return;

        int lastSlash = streamUrl.lastIndexOf("/");
        if (lastSlash < 0 || lastSlash + 1 >= streamUrl.length()) return;

        String lastPart = streamUrl.substring(lastSlash + 1);
        int dotIdx = lastPart.lastIndexOf(".");
        if (dotIdx > 0) lastPart = lastPart.substring(0, dotIdx);
        if (lastPart.length() <= 0) return;

        String episodeId = lastPart;

        SharedPreferences prefs = context.getSharedPreferences("episode_progress", Context.MODE_PRIVATE);
        String existingId = prefs.getString("id_" + streamUrl, null);

        if (existingId == null) {
            prefs.edit()
                .putString("id_" + streamUrl, episodeId)
                .putString("url_" + episodeId, streamUrl)
                .apply();
        }
    }

    public static int getPercentage(Context context, String episodeId) {
        if (context == null || episodeId == null) return -1;

        SharedPreferences prefs = context.getSharedPreferences("episode_progress", Context.MODE_PRIVATE);
        long posMs = prefs.getLong("pos_" + episodeId, 0);
        long durMs = prefs.getLong("dur_" + episodeId, 0);

        if (posMs <= 0 || durMs <= 0) return -1;

        // The product is computed in long before the division, so large positions do not overflow.
        // For example, 1,500,000 ms of 3,000,000 ms gives 50. A position past the duration is
        // clamped to 100.
        int percentage = (int)(posMs * 100 / durMs);
        if (percentage > 100) percentage = 100;

        return percentage;
    }

}
