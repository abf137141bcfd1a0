/*
 * Stand-in for the playback engine's aspect setting (see PEPlayer): mode 0 and 1 are the engine's
 * fit modes, mode 2 uses widthRatio:heightRatio.
 */
package com.huawei.PEPlayerInterface;

public class PEAspectRatio {
    public int mode;
    public int heightRatio;
    public int widthRatio;
}
