/*
 * Stand-in for ijkplayer's IjkMediaPlayer: the device's player, kept plain. No native code and no
 * decoding: prepareAsync opens the source over HTTP and reads its header (a WAV file gives its
 * duration; anything else plays as a live stream without one), then reports onPrepared on the
 * main looper, or onError when the source can't be opened. Playback is a clock: start, pause and
 * seekTo move the position, and the end of a known duration reports onCompletion.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Object> options = new HashMap<>();
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;
    private OnInfoListener onInfo;
    private String source;
    private boolean prepared;
    private boolean playing;
    private boolean released;
    private long durationMs;
    private long positionMs;
    private long playingSince;

    private final Runnable complete = () -> {
        playing = false;
        positionMs = durationMs;
        if (onCompletion != null) onCompletion.onCompletion(this);
    };

    /**
     * This stub loads nothing and ignores the loader, whereas ijkplayer's version loads its native
     * libraries through it.
     */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    /**
     * This does nothing in the stub; in ijkplayer it is a native call.
     */
    public static void native_profileBegin(String libName) {
    }

    /**
     * Options are only stored in the map, and the stub reads just start-on-prepared and the format
     * user_agent, whereas ijkplayer hands every option to its native player.
     */
    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    /**
     * Volume is ignored here, unlike ijkplayer, which applies it to playback.
     */
    public void setVolume(float left, float right) {
    }

    /**
     * The holder is ignored, so nothing is drawn, whereas ijkplayer renders video onto the
     * holder's surface.
     */
    public void setDisplay(SurfaceHolder holder) {
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onError = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfo = l;
    }

    public void setDataSource(String path) throws IOException {
        if (path == null || path.isEmpty()) throw new IOException("No data source");
        source = path;
    }

    public void prepareAsync() {
        final String url = source;
        new Thread(() -> {
            long duration;
            try {
                duration = probe(url);
            } catch (IOException e) {
                main.post(() -> {
                    if (released) return;
                    boolean handled = onError != null && onError.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                    if (!handled && onCompletion != null) onCompletion.onCompletion(this);
                });
                return;
            }
            main.post(() -> {
                if (released) return;
                durationMs = duration;
                prepared = true;
                if (onPrepared != null) onPrepared.onPrepared(this);
                if (Long.valueOf(1).equals(options.get(OPT_CATEGORY_PLAYER + ":start-on-prepared"))) start();
            });
        }, "ijk-prepare").start();
    }

    /** Opens the source and reads its header: a WAV file's length in ms, or 0 for a stream. */
    private long probe(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        Object agent = options.get(OPT_CATEGORY_FORMAT + ":user_agent");
        if (agent != null) conn.setRequestProperty("User-Agent", agent.toString());
        conn.setConnectTimeout(10_000);
        conn.setReadTimeout(10_000);
        try {
            if (conn.getResponseCode() >= 400) throw new IOException("HTTP " + conn.getResponseCode());
            byte[] h = new byte[44];
            try (InputStream in = conn.getInputStream()) {
                new DataInputStream(in).readFully(h);
            } catch (IOException tooShort) {
                return 0;
            }
            if (!"RIFF".equals(new String(h, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(h, 8, 4, "US-ASCII"))) return 0;
            long byteRate = le(h, 28);
            long dataSize = le(h, 40);
            return byteRate > 0 ? dataSize * 1000 / byteRate : 0;
        } finally {
            conn.disconnect();
        }
    }

    private static long le(byte[] b, int at) {
        return (b[at] & 0xFFL) | (b[at + 1] & 0xFFL) << 8 | (b[at + 2] & 0xFFL) << 16 | (b[at + 3] & 0xFFL) << 24;
    }

    public void start() {
        if (!prepared || released || playing) return;
        playing = true;
        playingSince = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    public void pause() {
        if (!playing) return;
        positionMs = getCurrentPosition();
        playing = false;
        main.removeCallbacks(complete);
    }

    public void stop() {
        pause();
    }

    public void release() {
        released = true;
        playing = false;
        prepared = false;
        main.removeCallbacksAndMessages(null);
    }

    public void seekTo(long msec) {
        positionMs = durationMs > 0 ? Math.max(0, Math.min(msec, durationMs)) : Math.max(0, msec);
        if (playing) {
            playingSince = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
    }

    private void scheduleCompletion() {
        main.removeCallbacks(complete);
        if (durationMs > 0) main.postDelayed(complete, durationMs - positionMs);
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        long pos = positionMs + (playing ? SystemClock.uptimeMillis() - playingSince : 0);
        return durationMs > 0 ? Math.min(pos, durationMs) : pos;
    }

    public long getDuration() {
        return durationMs;
    }
}
