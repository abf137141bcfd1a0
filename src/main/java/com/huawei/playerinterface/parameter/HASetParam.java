/*
 * Lists every property key a client may set, each fixed to three facts: its wire code, its engine
 * key or -1, and the required value class. A caller sends getValue() across the binder, and the
 * service matches that code to choose the handling. A key with a peKey other than -1 can be
 * forwarded to the engine as is, while a -1 key needs handling of its own. valueType lets the
 * receiver check the value before use.
 */
package com.huawei.playerinterface.parameter;

import android.graphics.Rect;

import com.huawei.playerinterface.entity.DRMInfo;
import com.huawei.vr.VRPosition;

/**
 * Keys of setProperties. Each constant carries the code ServiceBinder.setParameter matches
 * (unique), the engine key of the keys passed straight to the engine (-1 where none), and the
 * exact class a value must have.
 */
public enum HASetParam {
    /**
     * The codes run from 1 to 70 without gaps, in declaration order. A new key needs a code that
     * is not yet used.
     */
    VIDEO_TYPE(1, -1, Integer.class),
    TSTV_LENGTH(2, -1, Integer.class),
    /**
     * Needs a Long, so an Integer value of the same number does not match the exact class.
     */
    TIME_DIFF_UTC(3, -1, Long.class),
    HISTORY_PLAY_POINT(4, -1, Integer.class),
    PROXY_ON(5, -1, Integer.class),
    /**
     * Takes a DRMInfo object rather than a number or string.
     */
    DRM(6, -1, DRMInfo.class),
    MAX_BITRATE(7, -1, Integer.class),
    MIN_BITRATE(8, -1, Integer.class),
    DESIGNATED_BITRATE(9, -1, Integer.class),
    SWITCH_BANDWIDTH_SMOOTH(10, -1, Integer.class),
    /**
     * The engine keys are plain constants; copy them exactly as given.
     */
    DEFAULT_BITRATE(11, 700000011, Integer.class),
    MAX_PLAYER_BITRATE(12, 700000012, Integer.class),
    MIN_PLAYER_BITRATE(13, 700000013, Integer.class),
    SWITCH_BANDWIDTH_MODE(14, 700000014, Integer.class),
    DEFAULT_BUFFER_SIZE(15, -1, Integer.class),
    SET_BUFFERING_TIME(16, 490595102, Integer.class),
    SET_BUFFERING_SIZE_LIMIT(17, 700000017, Integer.class),
    HLS_LIVE_PLAYLIST_SIZE_LIMIT(18, 376006110, Integer.class),
    /**
     * PLAY_RATE and ASPECT_RATIO_USER take Float, not Double.
     */
    PLAY_RATE(19, -1, Float.class),
    SCALE_MODE(20, -1, Integer.class),
    ASPECT_RATIO_USER(21, -1, Float.class),
    SET_VIDEO_SCALING(22, 700000022, Integer.class),
    /**
     * The surface size comes as a Rect.
     */
    SET_SURFACE_SIZE(23, -1, Rect.class),
    SET_BLACK_SWITCH(24, -1, Integer.class),
    OUTPUT_BLOCKING(25, -1, Integer.class),
    SET_VOLUME(26, 700000026, Integer.class),
    SET_AUDIO_FADE_OUT(27, 700000027, Integer.class),
    SWITCH_AUDIO_TRACK(28, -1, String.class),
    AUDIO_PREFER_LANG(29, 238880145, String.class),
    TEXT_PREFER_LANG(30, 238880606, String.class),
    SWITCH_SUBTITLES_TRACK(31, -1, String.class),
    SUBTITLE_FONT_FILE_PATH(32, -1, String.class),
    SET_CC_ONOFF(33, 490595149, Integer.class),
    SET_CC_SUBITITLE(34, -1, String.class),
    SET_SMPTE_LANGUAGE(35, -1, String.class),
    SWITCH_SMPTE_SUBTITLE(36, -1, String.class),
    SET_DOLBY_DAA_END_POINT(37, 240698330, Integer.class),
    SET_DOLBY_DAA_DAP_ONOFF(38, 240698265, Integer.class),
    SET_DOLBY_DAA_DIALOG_ENHANCEMENT(39, 240698255, Integer.class),
    SET_VISUALIZATION(40, 541972438, Integer.class),
    SET_PE_SELECT(41, -1, String.class),
    PERFORMANCE_ADAPTIVE(42, 700000042, Integer.class),
    HTTP_MONITOR(43, 700000043, Integer.class),
    SEGMENT_MONITOR(44, 700000044, Integer.class),
    BWSWITCH_MONITOR(45, 700000045, Integer.class),
    /**
     * NETWORK_SUSPEND takes an Integer while NETWORK_RESUME takes a String, so each needs its own
     * value class.
     */
    NETWORK_SUSPEND(46, 700000046, Integer.class),
    NETWORK_RESUME(47, -1, String.class),
    SET_LOCALCACHE(48, 700000048, Integer.class),
    SET_LOCALCACHE_PARAM(49, 700000049, String.class),
    SET_LOCALCACHE_THREAD_NUM(50, 700000050, Integer.class),
    SET_THREE_TCP_THREADS(51, 700000051, Integer.class),
    SET_THREE_TCP_SLICE_SIZE(52, 700000052, Integer.class),
    SET_LOG_OUTPUT_DIR(53, 700000053, String.class),
    SET_LOG_LEVEL(54, 700000054, Integer.class),
    SET_QP_FOR_UVMOS_ENABLE(55, 700000055, Integer.class),
    SET_HTTP_LONG_CONNECTION(56, -1, Integer.class),
    SET_COOKIE(57, -1, String.class),
    SET_USER_AGENT(58, -1, String.class),
    SET_CLOSE_IPV6(59, -1, Integer.class),
    SET_X_ONLINE(60, -1, String.class),
    SET_CDN_DISASTER_RECOVERY(61, -1, Integer.class),
    SET_NO_CACHE(62, -1, Integer.class),
    SET_REGIST_NOVEL(63, -1, Integer.class),
    USE_VR_SURFACE(64, -1, Integer.class),
    /**
     * The rotation comes as a VRPosition.
     */
    SET_VR_ROTATE(65, -1, VRPosition.class),
    SET_VR_ASPECT(66, -1, Float.class),
    TRACE_LOG_SWITCH(67, -1, Integer.class),
    SET_PHYSICAL_DEVICE_ID(68, -1, String.class),
    SET_SUBSCRIBE_ID(69, -1, String.class),
    /**
     * CONTENT_CODE is the last constant, with code 70.
     */
    SET_CONTENT_CODE(70, -1, String.class);

    private final int value;
    private final int peKey;
    private final Class<?> valueType;

    /**
     * Enum constructors are implicitly private; these fields never change after construction.
     */
    private HASetParam(int value, int peKey, Class<?> valueType) {
        this.value = value;
        this.peKey = peKey;
        this.valueType = valueType;
    }

    public int getValue() {
        return value;
    }

    public int getPeKey() {
        return peKey;
    }

    public Class<?> getValueType() {
        return valueType;
    }
}
