/*
 * Maps engine error codes onto the HA error codes reported with error events.
 */
package com.huawei.playerinterface;

public class HSSPlayer {
    /**
     * Maps an engine error to the HA error code reported with event 100. Engine code 1: the URL
     * can't be read (spec: the HTTP status, 0 when no answer came), giving 106 for an HTTP error
     * status and 104 otherwise; code 2: reading timed out, giving 105; code 3: what was read can't
     * be played, giving 107. Any other gives 111.
     */
    public static int switchPEcode2Hacode(int code, int spec) {
        switch (code) {
            case 1:
                // e.g. spec 404 gives 106, while spec 0 (no answer) or 302 gives 104.
                return spec >= 400 ? 106 : 104;
            case 2:
                return 105;
            case 3:
                return 107;
            default:
                return 111;
        }
    }
}
