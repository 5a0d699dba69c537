/*
 * Wraps an ijkplayer media player behind methods shaped like a Media3 player, so callers can hand
 * it a media item, call prepare and receive playback states. setMediaItem stores a URL. prepare
 * discards any previous player, builds a new one configured from the saved hardware-decoding
 * setting and starts asynchronous preparation. The prepared callback then attaches the surface,
 * starts playback if play-when-ready is set, applies a pending seek and reports STATE_READY.
 * Errors report STATE_IDLE, and completion advances to the next episode through static state in
 * EpisodeProgressHelper.
 */
package com.fenvoro.iptv.player;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenvoro.iptv.ui.EpisodeProgressHelper;
import com.fenvoro.iptv.ui.PlayerActivity;

import androidx.media3.common.Player;

import java.io.IOException;
import java.lang.reflect.Method;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 基于 ijkplayer 的播放器封装
 */
public class IjkPlayerHelper {
    private static final String TAG = "IjkPlayerHelper";

    /**
     * Replaced on each prepare and null after release, so every use of it is guarded by a null
     * check.
     */
    private IjkMediaPlayer mPlayer;
    /**
     * Set only in the prepared callback and cleared on release; it gates pause, seekTo and the
     * immediate start in setPlayWhenReady.
     */
    private boolean mIsPrepared = false;
    /**
     * URL from the last media item; it is not cleared by release, so prepare can be called again
     * for the same stream.
     */
    private String mPendingUrl = null;
    private SurfaceView mSurfaceView;
    private Context mContext;
    /**
     * Held as Object and called by reflection, so any listener with a public
     * onPlaybackStateChanged(int) works; only one is kept, and a later addListener replaces it.
     */
    private Object mListener = null;
    /**
     * Remembered so that a player built later by prepare starts at the same volume.
     */
    private float mVolume = 1.0f;
    /**
     * Read when preparation finishes, so setting it either before or after prepare leads to
     * playback once the stream is ready.
     */
    private boolean mPlayWhenReady = false;

    /**
     * Both native calls catch Throwable and swallow it, so constructing the helper never throws
     * from them.
     */
    public IjkPlayerHelper() {
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } catch (Throwable ignored) {}
    }

    public void setContext(Context ctx) {
        mContext = ctx;
    }

    /**
     * Attaches the surface to an existing player at once and also registers a callback, so a
     * surface created later is bound to whatever player exists at that time.
     */
    public void setVideoSurfaceView(SurfaceView sv) {
        mSurfaceView = sv;
        if (mPlayer != null && sv != null) {
            mPlayer.setDisplay(sv.getHolder());
        }
        if (sv != null) {
            sv.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override public void surfaceCreated(SurfaceHolder holder) {
                    if (mPlayer != null) mPlayer.setDisplay(holder);
                }
                @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
                @Override public void surfaceDestroyed(SurfaceHolder holder) {}
            });
        }
    }

    /** 获取音轨信息（返回 null） */
    public Object getCurrentTracks() { return null; }

    /** 获取轨道选择参数（返回 null） */
    public Object getTrackSelectionParameters() { return null; }

    /** 设置轨道选择参数（忽略） */
    public void setTrackSelectionParameters(Object params) {}

    /**
     * 添加 Listener（用于接收 playbackState 回调）
     */
    public void addListener(Object listener) {
        mListener = listener;
    }

    /**
     * 设置 MediaItem（设置待播放的 URL）
     */
    public void setMediaItem(Object mediaItem) {
        // Reads the public localConfiguration field of a Media3 MediaItem by reflection and takes
        // its uri; any reflection failure or null value falls through to the fallback below.
        try {
            // MediaItem.localConfiguration.uri
            Object localConfig = mediaItem.getClass().getField("localConfiguration").get(mediaItem);
            if (localConfig != null) {
                Uri uri = (Uri) localConfig.getClass().getField("uri").get(localConfig);
                if (uri != null) {
                    mPendingUrl = uri.toString();
                    return;
                }
            }
        } catch (Exception ignored) {}

        // The fallback stores whatever toString returns, so a plain String passed as the item
        // becomes the URL unchanged.
        try {
            // 回退：使用 toString() 的结果作为 URL
            Object mediaId = mediaItem.getClass().getMethod("toString").invoke(mediaItem);
            mPendingUrl = mediaId.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 准备播放器
     */
    public void prepare() {
        // Without a URL, the current player, if any, is left untouched.
        if (mPendingUrl == null || mPendingUrl.isEmpty()) return;

        // Releasing first keeps a single native player at a time and resets mIsPrepared, so
        // controls wait for the new player's prepared callback.
        releaseInternal();

        mPlayer = new IjkMediaPlayer();

        // 播放器配置（从用户设置读取硬件解码/软件解码）
        boolean savedHwDecode = true;
        // Hardware decoding defaults to on when no context is set or reading the preferences
        // throws.
        if (mContext != null) {
            try {
                android.content.SharedPreferences prefs = mContext.getSharedPreferences("dravinex_settings", Context.MODE_PRIVATE);
                savedHwDecode = prefs.getBoolean("hardware_decoder", true);
            } catch (Exception ignored) {}
        }
        // 硬件解码：MediaCodec  软件解码：FFmpeg
        int hwCodec = savedHwDecode ? 1 : 0;
        // The same 1 or 0 flag drives every MediaCodec option here and the OpenSL ES option below,
        // so turning the setting off sets all of them to 0 at once.
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", hwCodec);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", hwCodec);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", hwCodec);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "subtitle", 0);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 5000000);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 4194304);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "find_stream_info", 1);
        // 硬件解码选项
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-all-videos", hwCodec);
        // 视频缓冲：2MB
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 2 * 1024 * 1024);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 5);
        // onPrepared starts playback itself when play-when-ready is set.
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        // 网络重连与超时
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect_streamed", 1);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect_delay_max", 3);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 10000000);
        // OpenSL ES 音频输出
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", hwCodec);
        // 减少初始缓冲延迟
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer");
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
        // 视频丢帧策略
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 10);
        // skip_loop_filter：48=跳过全部环路滤波
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
        // 不检测 HTTP Range 支持
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
        // 设置 User-Agent
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "iptvsmarterspro v1.0.0");

        // 设置当前音量
        mPlayer.setVolume(mVolume, mVolume);

        // 准备完成回调
        mPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // The flag is set before the seek below because seekTo ignores calls while
                // mIsPrepared is false.
                mIsPrepared = true;

                // 绑定 SurfaceView
                if (mSurfaceView != null) {
                    // The surface is bound again here because prepare only binds it when its
                    // surface was already valid.
                    mPlayer.setDisplay(mSurfaceView.getHolder());
                }

                // 如果用户已经调用了 setPlayWhenReady(true)，自动开始播放
                if (mPlayWhenReady) {
                    try {
                        mPlayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // 处理 pending seek
                if (EpisodeProgressHelper.sPendingSeek > 0) {
                    // The pending seek is applied once and then reset to 0, so the next prepared
                    // player does not jump to the same position; a value of 0 or less means no
                    // seek.
                    seekTo(EpisodeProgressHelper.sPendingSeek);
                    EpisodeProgressHelper.sPendingSeek = 0;
                }

                // Goes through notifyPlaybackState, so it reaches the listener only when both a
                // listener and a surface view are set.
                notifyPlaybackState(Player.STATE_READY);
            }
        });

        // 错误回调
        mPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so the completion listener is not
                // fired for it. The listener learns of it as STATE_IDLE, as with a failed player.
                notifyPlaybackState(Player.STATE_IDLE);
                return true;
            }
        });

        // 播放完成回调
        mPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // 完成时自动切换下一集
                PlayerActivity pa = EpisodeProgressHelper.sPlayerActivity;
                // Completion reads the episode list and index straight from the registered
                // PlayerActivity; with 5 episodes at index 3, the index becomes 4 and that episode
                // plays, while at index 4 nothing further starts.
                if (pa != null) {
                    // 清除当前播放位置记录
                    pa.clearPlaybackPosition();

                    // 自动播放下一集
                    if (pa.episodeUrls != null && pa.currentEpisodeIndex < pa.episodeUrls.size() - 1) {
                        pa.currentEpisodeIndex++;
                        pa.playEpisode(pa.currentEpisodeIndex);
                    }
                }
            }
        });

        // 信息回调
        mPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Info events are consumed here and are never forwarded to the listener.
                return true;
            }
        });

        // 绑定 SurfaceView
        if (mSurfaceView != null && mSurfaceView.getHolder().getSurface() != null && mSurfaceView.getHolder().getSurface().isValid()) {
            // Binding now requires a valid surface; otherwise the surface callback or onPrepared
            // binds it later.
            mPlayer.setDisplay(mSurfaceView.getHolder());
        }

        // 设置数据源
        try {
            // prepareAsync returns before the stream is opened, so all later state arrives through
            // the listeners set above.
            mPlayer.setDataSource(mPendingUrl);
            mPlayer.prepareAsync();
        } catch (IOException e) {
            // On failure prepareAsync is never called, so onPrepared never fires and mIsPrepared
            // stays false; the listener learns of it as STATE_IDLE.
            e.printStackTrace();
            notifyPlaybackState(Player.STATE_IDLE);
        }
    }

    /** 设置准备完成后是否自动开始播放 */
    public void setPlayWhenReady(boolean playWhenReady) {
        // The flag is stored either way, and playback starts here only if preparation has already
        // finished; otherwise onPrepared starts it. Passing false only clears the flag and does
        // not pause.
        mPlayWhenReady = playWhenReady;
        if (playWhenReady && mIsPrepared && mPlayer != null) {
            try {
                mPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 开始播放 */
    public void play() {
        // Checks only that a player exists, not that it is prepared; any exception from start is
        // printed and swallowed.
        if (mPlayer != null) {
            try {
                mPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 暂停 */
    public void pause() {
        if (mIsPrepared && mPlayer != null) {
            try {
                mPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 跳转到指定时间(ms) */
    public void seekTo(long positionMs) {
        // Ignored before preparation, so a seek wanted earlier goes through
        // EpisodeProgressHelper.sPendingSeek, which onPrepared applies.
        if (mIsPrepared && mPlayer != null) {
            try {
                mPlayer.seekTo(positionMs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 获取播放状态 */
    public boolean isPlaying() {
        try {
            // Returns false when there is no player or when the query throws, instead of
            // propagating the exception.
            return mPlayer != null && mPlayer.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    /** 获取当前播放位置(ms) */
    public long getCurrentPosition() {
        try {
            // Position and duration both fall back to 0 when there is no player or the query
            // throws.
            return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /** 获取总时长(ms) */
    public long getDuration() {
        try {
            return mPlayer != null ? mPlayer.getDuration() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /** 设置音量 (0.0-1.0) */
    public void setVolume(float volume) {
        // Stored even without a player so the next prepare applies it; left and right channels
        // always get the same value.
        mVolume = volume;
        if (mPlayer != null) {
            try {
                mPlayer.setVolume(volume, volume);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 释放资源 */
    public void release() {
        releaseInternal();
    }

    /**
     * Stop and release are guarded separately so a failing stop still lets release run; nulling
     * the field makes later calls see no player.
     */
    private void releaseInternal() {
        mIsPrepared = false;
        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (Exception ignored) {}
            try {
                mPlayer.release();
            } catch (Exception ignored) {}
            mPlayer = null;
        }
    }

    /** 通知监听器播放状态变化 */
    private void notifyPlaybackState(final int state) {
        // Delivery is posted to the main thread through the surface view, so the state is dropped
        // when there is no listener or no surface view. The method is looked up by reflection on
        // every call, and a failed lookup or call is only logged.
        if (mListener == null) return;
        // 在主线程执行
        if (mSurfaceView != null) {
            mSurfaceView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 通过反射调用 onPlaybackStateChanged(int)
                        Method m = mListener.getClass().getMethod("onPlaybackStateChanged", int.class);
                        m.invoke(mListener, state);
                    } catch (Exception e) {
                        Log.w(TAG, "notifyPlaybackState failed: " + e.getMessage());
                    }
                }
            });
        }
    }
}
