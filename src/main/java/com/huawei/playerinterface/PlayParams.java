/*
 * Per-player content state shared between app-facing calls and the player's own thread.
 * setProperties values live in a concurrent map and everything else in volatile fields. Each
 * single read or write is seen across threads, but no two fields change together atomically.
 * PlayerLogic writes the status and flags, and the helper methods interpret stored values.
 */
package com.huawei.playerinterface;

import android.text.TextUtils;

import com.huawei.PEPlayerInterface.PEFontStyle;
import com.huawei.playerinterface.parameter.HASetParam;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What a player keeps of its content: the values set through setProperties, the URL, times and
 * the playback flags.
 */
public class PlayParams {
    /**
     * ms of media ahead that make 100% when DEFAULT_BUFFER_SIZE is not set.
     */
    private static final int DEFAULT_BUFFER_MS = 10000;

    /**
     * ConcurrentHashMap refuses null keys and values, so setParam(key, null) throws
     * NullPointerException.
     */
    private final Map<HASetParam, Object> params = new ConcurrentHashMap<HASetParam, Object>();
    private volatile String url;
    private volatile int decodeType;
    private volatile int duration;
    private volatile int historyPlayPoint = -1;
    private volatile int playPosition;
    /**
     * PlayerLogic stores 1 ready, 2 playing and 3 finished here, and 0 after stopLogic or
     * setReady(false).
     */
    private volatile int status;
    private volatile int vrMode;
    private volatile boolean loaded;
    /**
     * Exposed through isActive; stopLogic and releaseLogic set it false.
     */
    private volatile boolean playing;
    private volatile boolean suspended;
    private volatile boolean switchingTrack;
    /**
     * The languages start as empty strings, never null.
     */
    private volatile String audioPreferLang = "";
    private volatile String textPreferLang = "";
    private volatile String ccLang = "";

    public Object getParam(HASetParam key) {
        return params.get(key);
    }

    public void setParam(HASetParam key, Object value) {
        params.put(key, value);
    }

    /**
     * The VIDEO_TYPE value: 0 VOD, 1 live, 2 time-shift, 3 AD; 0 while unset.
     */
    public int getContentType() {
        Object type = params.get(HASetParam.VIDEO_TYPE);
        // The stored value must be an Integer; any other type makes this cast throw
        // ClassCastException.
        return type == null ? 0 : (Integer) type;
    }

    /**
     * Percent of the buffer target (DEFAULT_BUFFER_SIZE, in ms of media) that the engine's buffer
     * size (seconds of media, as BUFFER_LENTH) fills, at most 100.
     */
    public int calcBufferPercent(long bufferSeconds) {
        Object target = params.get(HASetParam.DEFAULT_BUFFER_SIZE);
        // The same Integer rule applies here; an unset target falls back to 10000 ms.
        long full = target == null ? DEFAULT_BUFFER_MS : (Integer) target;
        // A zero or negative target counts as always full.
        if (full <= 0) {
            return 100;
        }
        // Multiplying by 100000 turns seconds into ms and scales by 100. So 4 s against 10000 ms
        // gives 4*100000/10000 = 40, and 15 s gives 150, which is capped to 100.
        return (int) Math.min(100L, bufferSeconds * 100000 / full);
    }

    /**
     * null when the font file does not exist.
     */
    public PEFontStyle buildFontStyle(String fontPath) {
        // isEmpty covers both null and "", and a directory path fails isFile.
        if (TextUtils.isEmpty(fontPath) || !new File(fontPath).isFile()) {
            return null;
        }
        PEFontStyle style = new PEFontStyle();
        style.fontPath = fontPath;
        return style;
    }

    /**
     * The SMPTE subtitle chosen with SWITCH_SMPTE_SUBTITLE.
     */
    public String getSmpteId() {
        // The value must have been stored as a String; null while unset.
        return (String) params.get(HASetParam.SWITCH_SMPTE_SUBTITLE);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDecodeType() {
        return decodeType;
    }

    public void setDecodeType(int decodeType) {
        this.decodeType = decodeType;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getHistoryPlayPoint() {
        return historyPlayPoint;
    }

    public void setHistoryPlayPoint(int historyPlayPoint) {
        this.historyPlayPoint = historyPlayPoint;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getVrMode() {
        return vrMode;
    }

    public void setVrMode(int vrMode) {
        this.vrMode = vrMode;
    }

    /**
     * Whether the listener has had onPrepared for the current URL.
     */
    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Whether the user wants playback (start, or seek/resume with play).
     */
    public boolean isActive() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * suspend sets this through setSuspended(true) and resume clears it; while set, buffering does
     * not start playback.
     */
    public boolean isSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public void setSwitchingTrack(boolean switchingTrack) {
        this.switchingTrack = switchingTrack;
    }

    public String getAudioPreferLang() {
        return audioPreferLang;
    }

    public void setAudioPreferLang(String audioPreferLang) {
        this.audioPreferLang = audioPreferLang;
    }

    public String getTextPreferLang() {
        return textPreferLang;
    }

    public void setTextPreferLang(String textPreferLang) {
        this.textPreferLang = textPreferLang;
    }

    public String getCcLang() {
        return ccLang;
    }

    public void setCcLang(String ccLang) {
        this.ccLang = ccLang;
    }
}
