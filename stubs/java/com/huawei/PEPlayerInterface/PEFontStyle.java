/*
 * Stand-in for the playback engine's subtitle font setting (see PEPlayer).
 */
package com.huawei.PEPlayerInterface;

public class PEFontStyle {
    public String fontPath;
}
