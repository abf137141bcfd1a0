/*
 * The player contract between the player service and an engine. Listeners are registered first,
 * then setDataSource, prepare and start drive playback. Events return through the nested listener
 * types. PlayerLogic implements the event side for every player.
 */
package com.huawei.playerinterface;

import android.graphics.Rect;
import android.view.Surface;

import com.huawei.playerinterface.parameter.HAGetParam;
import com.huawei.playerinterface.parameter.HASetParam;

/**
 * A player as the player service drives it, and the listeners its events reach.
 */
public interface DmpPlayer {
    /**
     * PlayerLogic calls this once per URL, on the player's own thread.
     */
    interface OnPreparedListener {
        void onPrepared(DmpPlayer player);
    }

    interface OnCompletionListener {
        void onCompletion(DmpPlayer player);
    }

    /**
     * Buffering progress, and the start of playing that follows it.
     */
    interface OnBufferingUpdateListener {
        void onBufferingUpdate(DmpPlayer player, int percent);

        void onStartPlaying(DmpPlayer player);
    }

    interface OnErrorListener {
        void onError(DmpPlayer player, int what, int extra, Object data);
    }

    interface OnInfoListener {
        void onInfo(DmpPlayer player, int what, int extra, Object data);
    }

    interface OnSeekListener {
        void onSeekStart(DmpPlayer player);

        void onSeekComplete(DmpPlayer player);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(DmpPlayer player, int width, int height);
    }

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnSeekListener(OnSeekListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setDataSource(String url);

    void setSurfaceSize(Surface surface, Rect rect);

    /**
     * PlayerLogic's version always returns 0 and acts only on OUTPUT_BLOCKING with Integer 1.
     */
    int setProperties(HASetParam key, Object value);

    /**
     * PlayerLogic answers only ONE_KEY_DATA. It removes and returns the oldest diagnose record,
     * null when none remain, and gives null for every other key.
     */
    Object getProperties(HAGetParam key);

    void prepare();

    void start();

    void pause();

    void seekTo(int msec, int playerStatus);

    void suspend();

    void resume(int playerStatus);

    void stop();

    void release();

    boolean isPlaying();

    int getCurrentPosition();

    int getDuration();

    int getVideoWidth();

    int getVideoHeight();

    int getVideoHeightByBitrate(int bitrate);

    int getVideoWidthByBitrate(int bitrate);
}
