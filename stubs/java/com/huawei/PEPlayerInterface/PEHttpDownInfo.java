/*
 * Stand-in for the playback engine's HTTP report type (see PEPlayer); the stand-in sends none.
 */
package com.huawei.PEPlayerInterface;

public class PEHttpDownInfo {
}
