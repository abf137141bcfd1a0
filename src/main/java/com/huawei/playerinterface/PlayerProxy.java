/*
 * Wraps one native stream proxy for a player: init creates the native handle, start opens a
 * session, buildProxyUrl opens the stream and returns the proxied play URL, and destroy frees the
 * handle. Every getter reads a named info string, or bitrate and resolution tables, from that
 * handle. Every setter passes a name/value pair to it. The bitrate caps and the IPv6 switch are
 * held in Java and applied only when buildProxyUrl calls tsOpen, so they must be set before it.
 * Calls after destroy go to handle 0.
 */
package com.huawei.playerinterface;

import com.huawei.dmpbase.PlayerLog;
import com.huawei.so.OTTProxy;

/**
 * The player's proxy over OTTProxy: it opens the stream (playlists, first chunk), answers the
 * stream figures and keeps the settings. The URL handed to the engine leads through the proxy,
 * which hands on the variants within the bitrate caps and starts time-shift at its point (the
 * original URL when the proxy cannot read it, so the engine reports the error).
 */
public class PlayerProxy {
    private static final String TAG = "HAPlayer_PlayerProxy";
    /**
     * Native handle; 0 before init and after destroy. isReady needs a positive value, so a zero or
     * negative result from create counts as not ready.
     */
    private long proxy = 0;
    /**
     * True only when native_proxy_start returned 0. load just reports it, and stopProxy clears it
     * without any native call.
     */
    private boolean started = false;
    /**
     * Only stored and returned; buildProxyUrl never sets it, so callers must call setProxyUrl
     * themselves.
     */
    private String proxyUrl = null;
    /**
     * The caps and closeIpv6 are read only by tsOpen, so changing them after buildProxyUrl has no
     * effect until the next open.
     */
    private int maxBitrate = 0;
    private int minBitrate = 0;
    private int closeIpv6 = 0;

    void init(Object handle) {
        proxy = OTTProxy.native_proxy_create();
        PlayerLog.i(TAG, "proxy " + proxy + " for player " + handle);
    }

    boolean isReady() {
        return proxy > 0;
    }

    /** A new source: fresh figures. */
    void start() {
        started = OTTProxy.native_proxy_start(proxy) == 0;
    }

    boolean load() {
        return started;
    }

    void stopProxy() {
        started = false;
    }

    void destroy() {
        OTTProxy.native_proxy_destroy(proxy);
        // Zeroed so isReady reports false afterwards.
        proxy = 0;
    }

    String buildProxyUrl(String url, int contentType, int duration, float bufferSeconds) {
        // Any negative result falls back to the caller's url. contentType only appears in the log
        // line.
        if (OTTProxy.native_proxy_tsOpen(proxy, url, maxBitrate, minBitrate, closeIpv6) < 0) {
            PlayerLog.e(TAG, "proxy cannot read " + url + " (type " + contentType + ")");
            return url;
        }
        // On success the play URL is whatever the proxy reports under "playUrl".
        return OTTProxy.native_proxy_get_info(proxy, "playUrl");
    }

    void setProxyUrl(String url) {
        proxyUrl = url;
    }

    String getProxyUrl() {
        return proxyUrl;
    }

    int[] getBitrates() {
        return OTTProxy.native_proxy_get_bitrates(proxy);
    }

    int getHeightForBitrate(int bitrate) {
        return OTTProxy.native_proxy_get_resolution_height(proxy, bitrate);
    }

    int getWidthForBitrate(int bitrate) {
        return OTTProxy.native_proxy_get_resolution_width(proxy, bitrate);
    }

    String getFinalUrl() {
        return OTTProxy.native_proxy_get_info(proxy, "finalUrl");
    }

    /** The media playlist read, whose entries DtEit parses. */
    String getEitSourceUrl() {
        return OTTProxy.native_proxy_get_info(proxy, "mediaUrl");
    }

    String getChunkIp() {
        return OTTProxy.native_proxy_get_info(proxy, "chunkIp");
    }

    String getChunkHost() {
        return OTTProxy.native_proxy_get_info(proxy, "chunkHost");
    }

    int getChunkPort() {
        return (int) number("chunkPort");
    }

    long getFirstPackageTime() {
        return (long) number("firstPackage");
    }

    /** KB/s over the proxy's requests. */
    double getDownloadSpeed() {
        return number("speed");
    }

    long getReceivedBytes() {
        // A negative native count is clamped to 0.
        return Math.max(0, OTTProxy.native_proxy_get_http_received_bytes(proxy));
    }

    /**
     * Parses a numeric info string, and an empty string gives 0. For example "8080" gives 8080.0,
     * which getChunkPort casts to 8080, while "12.7" becomes 12 after the long or int cast.
     */
    private double number(String name) {
        String v = OTTProxy.native_proxy_get_info(proxy, name);
        return v.length() > 0 ? Double.parseDouble(v) : 0;
    }

    void setMaxBitrate(int bitrate) {
        maxBitrate = bitrate;
    }

    void setMinBitrate(int bitrate) {
        minBitrate = bitrate;
    }

    void setCloseIpv6(int close) {
        closeIpv6 = close;
    }

    void setCookie(String cookie) {
        set("Cookie", cookie);
    }

    void setUserAgent(String userAgent) {
        set("User-Agent", userAgent);
    }

    void setXOnline(String host) {
        set("X-Online-Host", host);
    }

    /**
     * Any value other than 1, including 0 or 2, sends "close".
     */
    void setLongConnection(int on) {
        set("Connection", on == 1 ? "keep-alive" : "close");
    }

    /**
     * Values other than 1 pass a null value for the name.
     */
    void setNoCache(int on) {
        set("Cache-Control", on == 1 ? "no-cache" : null);
    }

    void setCdnDisasterRecovery(int on) {
        set("cdn", String.valueOf(on));
    }

    void setTraceLevel(int level) {
        set("trace", String.valueOf(level));
    }

    void setCacheMode(int mode) {
        set("cacheMode", String.valueOf(mode));
    }

    void setSwitchMode(int mode) {
        set("switchMode", String.valueOf(mode));
    }

    /** How many ms the stream's UTC clock runs ahead of this device's. */
    void setTimeDiff(int diff) {
        set("timeDiff", String.valueOf(diff));
    }

    /** Seconds of media the engine holds. */
    void setBufferSize(int seconds) {
        set("bufferSize", String.valueOf(seconds));
    }

    /** The time-shift time (UTC ms on this device's clock, 0 for live) the stream restarts at. */
    void setTsTime(long tsTime) {
        set("seek", null);
        set("tsTime", String.valueOf(tsTime));
    }

    /** The time-shift position (ms after the window's start) the stream starts at. */
    void seekProxy(int position) {
        set("tsTime", null);
        set("seek", String.valueOf(position));
    }

    /**
     * pauseProxy and playHls toggle the same "paused" param, "1" to pause and "0" to resume.
     */
    void pauseProxy() {
        set("paused", "1");
    }

    void playHls() {
        set("paused", "0");
    }

    /**
     * Every setter goes through here, so each one applies to whatever handle is current, including
     * 0 after destroy.
     */
    private void set(String name, String value) {
        OTTProxy.native_proxy_set_param(proxy, name, value);
    }
}
