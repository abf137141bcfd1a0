/*
 * Static-only access to download queries, each routed through ClientBinder.executeDownload.
 */
package com.huawei.download;

import com.huawei.clientplayer.ClientBinder;

/**
 * Offline download actions through the player service.
 */
public final class DownloadManager {
    /**
     * Private, so the class is only used through its static methods.
     */
    private DownloadManager() {
    }

    /**
     * The EOP SQM info JSON (download action 115); null while no ClientBinder exists.
     */
    public static String getEopSqmInfo() {
        ClientBinder binder = ClientBinder.getInstance(null);
        return binder == null ? null : binder.executeDownload(115, 0, "", "");
    }
}
