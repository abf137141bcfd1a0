/*
 * Runs a PowerPlayer on a local HLS stream and fires the output-control event three times under
 * different configs and reported API levels. It checks that the player bans output, caps the
 * bitrate, or reports error 110 and stops. Before each event the config JSON is written into the
 * engine through pePlayer_SetParam, and the outcome is read back through pePlayer_GetInfo and
 * pePlayer_GetState.
 */
package com.huawei.playerinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.huawei.Host;
import com.huawei.HlsServer;
import com.huawei.playerinterface.parameter.HASetParam;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The engine's output-control event (427349782) acted on through OTTCA.getPlayConfig. */
@RunWith(RobolectricTestRunner.class)
public class OutputControlTest
{
    /**
     * Builds the config JSON the event handler reads. Only hdcp and best effort vary here,
     * anti-mirroring is always false, and cit is always true unless the string is edited
     * afterwards.
     */
    private static String config(boolean hdcp, boolean best)
    {
        return "{\"hdcp_enabled\":" + hdcp + ",\"anti_mirroring_enabled\":false,\"best_effort_enabled\":" + best
                + ",\"cit_digital_enabled\":true}";
    }

    @Test
    public void outputControlDropsBitrateBlocksOutputOrStopsWithError110() throws Exception
    {
        try (HlsServer server = new HlsServer())
        {
            PowerPlayer player = (PowerPlayer) DmpFactory.createInner(RuntimeEnvironment.getApplication(), 0, null);
            List<String> errors = new CopyOnWriteArrayList<String>();
            player.setOnErrorListener((p, what, extra, data) -> errors.add(what + " " + extra));
            List<String> prepared = new CopyOnWriteArrayList<String>();
            player.setOnPreparedListener(p -> prepared.add("prepared"));
            player.setProperties(HASetParam.VIDEO_TYPE, 0);
            player.setDataSource(server.url("/hls/master.m3u8"));
            player.prepare();
            // The events are fired only once the player is prepared and started, so they act on a
            // playing stream.
            assertTrue(Host.await(() -> !prepared.isEmpty(), 5000));
            player.start();

            // API 35, hdcp: output is banned, the frame cleared
            player.pePlayer.pePlayer_SetParam(422945500, config(true, false));
            player.onPEPlayerEvent(427349782);
            assertTrue(Host.await(() -> Integer.valueOf(1).equals(player.pePlayer.pePlayer_GetInfo(187785933)), 2000));
            assertTrue(player.isPlaying());

            int sdk = Build.VERSION.SDK_INT;
            // SDK_INT is a static shared with every later test in the same JVM, so it is faked
            // down to 16 here and restored in finally.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
            try
            {
                // before API 17 with cit: the bitrate is capped
                player.onPEPlayerEvent(427349782);
                // With cit on, the engine must report the capped bitrate 520000 and no error.
                assertTrue(Host.await(() -> Integer.valueOf(520000).equals(player.pePlayer.pePlayer_GetInfo(388900630)),
                        2000));
                assertTrue(errors.isEmpty());

                // before API 17 without cit or best effort: error 110 and stop
                player.pePlayer.pePlayer_SetParam(422945500, config(true, false).replace("\"cit_digital_enabled\":true",
                        "\"cit_digital_enabled\":false"));
                player.onPEPlayerEvent(427349782);
                assertTrue(Host.await(() -> errors.contains("110 0"), 2000));
                assertFalse(player.isPlaying());
                // Besides isPlaying turning false, the engine's own state must have moved, to 6.
                assertEquals(6, player.pePlayer.pePlayer_GetState());
            }
            finally
            {
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
                player.release();
            }
        }
    }
}
