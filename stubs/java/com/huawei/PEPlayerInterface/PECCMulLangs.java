/*
 * Stand-in for the playback engine's closed-caption list (see PEPlayer): the playlist's
 * CLOSED-CAPTIONS names and their channel numbers.
 */
package com.huawei.PEPlayerInterface;

public class PECCMulLangs {
    public final int amount;
    public final String[] name;
    public final long[] seq;

    PECCMulLangs(String[] name, long[] seq) {
        this.amount = name.length;
        this.name = name;
        this.seq = seq;
    }
}
