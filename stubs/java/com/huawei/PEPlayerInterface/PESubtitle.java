/*
 * Stand-in for the playback engine's subtitle cue type (see PEPlayer); the stand-in renders no
 * subtitles, so it sends none.
 */
package com.huawei.PEPlayerInterface;

public class PESubtitle {
}
