/*
 * Picks HLS or DASH from the playlist extension in a URL's path, ignoring case and the query.
 */
package com.huawei.playerinterface;

import java.util.Locale;

/**
 * The streaming protocol, told by the playlist name in the URL's path.
 */
public enum NetMedia {
    HLS, DASH, OTHER;

    public static NetMedia of(String url) {
        if (url == null) {
            return OTHER;
        }
        String path = url.toLowerCase(Locale.US);
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        if (path.contains(".m3u8")) {
            return HLS;
        }
        return path.contains(".mpd") ? DASH : OTHER;
    }
}
