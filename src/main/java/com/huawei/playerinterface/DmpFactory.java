/*
 * Builds the player the service drives. Every call logs its inputs and creates a new PowerPlayer.
 */
package com.huawei.playerinterface;

import android.content.Context;

import com.huawei.dmpbase.PlayerLog;

public class DmpFactory {
    private static final String TAG = "HAPlayer_DmpFactory";

    /**
     * playerType is the decode type (0 soft, 1 hard); the player plays through the proxy.
     */
    public static DmpPlayer createInner(Context context, int playerType, String uvRumPrio) {
        PlayerLog.i(TAG, "createInner playerType:" + playerType + " uvRumPrio:" + uvRumPrio);
        // uvRumPrio is only logged; it does not reach the player.
        return new PowerPlayer(context, playerType, 1);
    }
}
