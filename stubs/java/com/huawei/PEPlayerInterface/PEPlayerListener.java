/*
 * Stand-in for the playback engine's listener (see PEPlayer). Called on the engine's own thread.
 */
package com.huawei.PEPlayerInterface;

public interface PEPlayerListener {
    void onPEPlayerEvent(int event);

    void onPEPlayerSegMonitor(PESegDownInfo segmentInfo);

    void onPEPlayerBWSwitchMonitor(PEBWSwitchInfo bwSwitchInfo);
}
