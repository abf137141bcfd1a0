/*
 * Stand-in for the playback engine's video info (see PEPlayer): size, bitrate and codec of the
 * variant being played, as the playlist declares them.
 */
package com.huawei.PEPlayerInterface;

public class PEVideoInfo {
    public final int width;
    public final int height;
    public final int bitrate;
    private final String codecs;

    PEVideoInfo(int width, int height, int bitrate, String codecs) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.codecs = codecs;
    }

    /**
     * "H265" or "H264" from the declared codecs; null when the playlist names neither.
     */
    public String getVmosCodecType() {
        if (codecs == null) {
            return null;
        }
        if (codecs.contains("hvc1") || codecs.contains("hev1")) {
            return "H265";
        }
        return codecs.contains("avc") ? "H264" : null;
    }
}
