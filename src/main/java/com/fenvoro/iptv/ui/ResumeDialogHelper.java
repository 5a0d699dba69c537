/*
 * Asks whether to resume playback at a saved position or start over, with the position shown as
 * [h:]m:ss on the resume button. The dialog cannot be cancelled. The resume listener records the
 * position in EpisodeProgressHelper.sPendingSeek and seeks the player, and the start-over listener
 * sets that field to 0.
 */
package com.fenvoro.iptv.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fenvoro.iptv.player.IjkPlayerHelper;
import com.fenvoro.iptv.util.StringHelper;

public class ResumeDialogHelper {

    public static void showResumeDialog(PlayerActivity activity, long resumePos, IjkPlayerHelper playerHelper) {
        // For example, 3,725,000 ms gives 3725 s, which is 1 h 2 min 5 s and formats as "1:02:05".
        // 65,000 ms gives "1:05", because minutes are zero-padded only when hours are shown.
        long totalSeconds = resumePos / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        StringBuilder timeStr = new StringBuilder();
        if (hours > 0) {
            timeStr.append(hours).append(":");
            if (minutes < 10) timeStr.append("0");
        }
        timeStr.append(minutes).append(":");
        if (seconds < 10) timeStr.append("0");
        timeStr.append(seconds);

        // The literal "%s" in the localized text is replaced, rather than formatted with
        // String.format.
        String message = StringHelper.getString(activity, "nv_resume_from").replace("%s", timeStr.toString());
        String startOver = StringHelper.getString(activity, "nv_start_over");

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(StringHelper.getString(activity, "nv_resume_title"));
        // Back presses and outside touches cannot close the dialog, so the user must pick one of
        // the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(message, new ResumeClickListener(resumePos, playerHelper));
        builder.setNegativeButton(startOver, new StartOverClickListener());
        builder.show();
    }

    public static class ResumeClickListener implements DialogInterface.OnClickListener {
        private final long posMs;
        private final IjkPlayerHelper helper;

        public ResumeClickListener(long posMs, IjkPlayerHelper helper) {
            this.posMs = posMs;
            this.helper = helper;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The pending seek is stored before the direct seek, so the position stays available
            // through the static field even if the seek call does not take effect.
            EpisodeProgressHelper.sPendingSeek = posMs;
            helper.seekTo(posMs);
        }
    }

    public static class StartOverClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            EpisodeProgressHelper.sPendingSeek = 0;
        }
    }

}
