/*
 * A mutable pair of byte count and time that a download speed is measured from.
 */
package com.huawei.sqm;

/**
 * A download speed baseline: the received byte total at a time (elapsed realtime, ms).
 */
class DownloadNode {
    long bytes;

    long time;

    DownloadNode(long bytes, long time) {
        this.bytes = bytes;
        this.time = time;
    }
}
