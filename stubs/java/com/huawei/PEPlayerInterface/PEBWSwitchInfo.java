/*
 * Stand-in for the playback engine's bitrate switch report (see PEPlayer).
 */
package com.huawei.PEPlayerInterface;

public class PEBWSwitchInfo {
    public final int fromBitrate;
    public final int toBitrate;

    PEBWSwitchInfo(int fromBitrate, int toBitrate) {
        this.fromBitrate = fromBitrate;
        this.toBitrate = toBitrate;
    }

    @Override
    public String toString() {
        return fromBitrate + "->" + toBitrate;
    }
}
