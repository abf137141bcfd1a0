/*
 * Stand-in for the playback engine's segment report (see PEPlayer): the media segment playback
 * has entered and its duration in ms.
 */
package com.huawei.PEPlayerInterface;

public class PESegDownInfo {
    public final String url;
    public final int duration;

    PESegDownInfo(String url, int duration) {
        this.url = url;
        this.duration = duration;
    }

    @Override
    public String toString() {
        return url + " " + duration + "ms";
    }
}
