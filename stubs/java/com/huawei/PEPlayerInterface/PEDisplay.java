/*
 * Stand-in for the playback engine's display area (see PEPlayer).
 */
package com.huawei.PEPlayerInterface;

public class PEDisplay {
    public int width;
    public int height;
    public int pixFormat;
}
