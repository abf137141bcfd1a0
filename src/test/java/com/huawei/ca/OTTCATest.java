/*
 * Exercises the static OTTCA entry points under Robolectric. Registration and licence calls go to
 * a server that cannot answer, and vmxRegister is checked against its own parameter check.
 * getPlayConfig chooses a play mode from JSON flags for HDCP, anti-mirroring, best effort and
 * digital output, and the test also checks how that choice changes when SDK_INT reads 16.
 */
package com.huawei.ca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.huawei.PEPlayerInterface.VeriMatrixCaInfo;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OTTCATest
{
    /**
     * A local port where the test expects no server to answer, so every call that needs a round
     * trip must come back non-zero.
     */
    private static final String SERVER = "http://127.0.0.1:1/ca";

    @Test
    public void registrationsAndLicencesAreRefusedWithoutAServer()
    {
        assertNotEquals("not support", OTTCA.getVer());
        assertNotEquals(0, OTTCA.vmxRegister(new VeriMatrixCaInfo(SERVER, "company", "device", "/tmp")));

        // The setters are expected to return 0 even with no server, while every call that has to
        // reach SERVER must fail.
        assertEquals(0, OTTCA.playReadySetPara(OTTCA.PLAYREADY_LICENSE_SERVER_URL, SERVER));
        assertNotEquals(0, OTTCA.playReadyJoinDomain(SERVER, "domain", "header"));
        assertNotEquals(0, OTTCA.playReadyLeaveDomain(SERVER, "domain", "header"));
        assertNotEquals(0, OTTCA.playReadyGetRootLicense(SERVER, "challenge", "header", "data"));
        assertNotEquals(0, OTTCA.playReadyGetLicense("challenge"));

        assertEquals(0, OTTCA.setNovelServer(SERVER));
        assertEquals(0, OTTCA.setNovelData("data".getBytes(StandardCharsets.UTF_8)));
        assertNotEquals(0, OTTCA.registNovel(1));
        assertNotEquals(0, OTTCA.registNovel(0));
    }

    @Test
    public void vmxRegisterRefusesAnEmptyFieldBeforeTheLibrary()
    {
        // An empty second field is rejected with exactly -1.
        assertEquals(-1, OTTCA.vmxRegister(new VeriMatrixCaInfo(SERVER, "", "device", "/tmp")));
        // the library's own refusal differs from the parameter check
        assertNotEquals(-1, OTTCA.vmxRegister(new VeriMatrixCaInfo(SERVER, "company", "device", "/tmp")));
    }

    @Test
    public void playConfigOnCurrentDevices() throws JSONException
    {
        // Both null and "{}" give NORMAL_PLAY without throwing, unlike the partial object in
        // playConfigMissingAFlagThrows.
        assertEquals(OTTCA.NORMAL_PLAY, OTTCA.getPlayConfig(null));
        assertEquals(OTTCA.NORMAL_PLAY, OTTCA.getPlayConfig("{}"));
        // Anti-mirroring is read from a quoted string: "1" with both booleans off plays normally,
        // while "true" with best effort on bans outside display.
        assertEquals(OTTCA.NORMAL_PLAY, OTTCA.getPlayConfig(config(false, "1", false) + "}"));
        assertEquals(OTTCA.BAN_OUT_DISPLAY, OTTCA.getPlayConfig(config(false, "true", true) + "}"));
        assertEquals(OTTCA.BAN_OUT_DISPLAY, OTTCA.getPlayConfig(config(true, "false", false)
                + ",\"cit_digital_enabled\":true}"));
    }

    @Test
    public void playConfigBeforeApi17() throws JSONException
    {
        // SDK_INT is overwritten by reflection, and the finally block puts the real value back so
        // later tests see it.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
        try
        {
            String hdcp = config(true, "false", false);
            assertEquals(OTTCA.DROP_BITRATE, OTTCA.getPlayConfig(hdcp + ",\"cit_digital_enabled\":true}"));
            assertEquals(OTTCA.PLAY_ERROR, OTTCA.getPlayConfig(hdcp + ",\"cit_digital_enabled\":false}"));
            // The same flags that banned outside display on current devices play normally at level
            // 16.
            assertEquals(OTTCA.NORMAL_PLAY, OTTCA.getPlayConfig(config(false, "true", true)
                    + ",\"cit_digital_enabled\":false}"));
        }
        finally
        {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test(expected = JSONException.class)
    public void playConfigMissingAFlagThrows() throws JSONException
    {
        OTTCA.getPlayConfig("{\"hdcp_enabled\":true}");
    }

    /**
     * Returns the JSON without its closing brace, so callers can append cit_digital_enabled or
     * just "}"; anti is written quoted and the two booleans bare.
     */
    private static String config(boolean hdcp, String anti, boolean best)
    {
        return "{\"hdcp_enabled\":" + hdcp + ",\"anti_mirroring_enabled\":\"" + anti + "\",\"best_effort_enabled\":"
                + best;
    }
}
