/*
 * Checks the static playback state of DonglePlayer against a local playlist of two segments,
 * following status and position through start, pause, seek, resume to end of stream, and close. It
 * then forces loadSuccess false to check every call's fallback.
 */
package com.huawei.dongleplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DonglePlayerTest
{
    @Test
    public void statusAndPositionFollowTheCalls() throws Exception
    {
        File list = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dongle.m3u8");
        // Segments of 10.0 and 5.5 seconds add up to the 15500 ms duration asserted below.
        Files.write(list.toPath(), "#EXTM3U\n#EXTINF:10.0,\na.ts\n#EXTINF:5.5,\nb.ts\n#EXT-X-ENDLIST\n"
                .getBytes(StandardCharsets.UTF_8));
        assertEquals(DonglePlayer.DONGLE_OK, DonglePlayer.start(list.getPath(), null, "user", "pass"));
        DonglePlayer.setWinRect(0, 0, 720, 1280);
        assertEquals(DonglePlayer.DONGLE_STATUS_PLAY, DonglePlayer.getPlayerStatus());
        assertEquals(15500, DonglePlayer.getDuration());
        // Position advances with wall time while playing, so after 50 ms it must be at least 50,
        // and it must stay fixed while paused.
        Thread.sleep(50);
        assertEquals(DonglePlayer.DONGLE_OK, DonglePlayer.pause());
        int paused = DonglePlayer.getCurrentPosition();
        assertTrue(String.valueOf(paused), paused >= 50 && paused < 15500);
        Thread.sleep(30);
        assertEquals(DonglePlayer.DONGLE_STATUS_PAUSE, DonglePlayer.getPlayerStatus());
        assertEquals(paused, DonglePlayer.getCurrentPosition());

        // Seeking to 15000 leaves 500 ms, so 600 ms after resume the player has reached end of
        // stream with the position held at the duration.
        DonglePlayer.seek(15000);
        assertEquals(15000, DonglePlayer.getCurrentPosition());
        DonglePlayer.resume();
        Thread.sleep(600);
        assertEquals(DonglePlayer.DONGLE_STATUS_EOS, DonglePlayer.getPlayerStatus());
        assertEquals(15500, DonglePlayer.getCurrentPosition());

        assertEquals(DonglePlayer.DONGLE_OK, DonglePlayer.close());
        assertEquals(DonglePlayer.DONGLE_STATUS_STOP, DonglePlayer.getPlayerStatus());
        // close resets the status to stop and the position to zero.
        assertEquals(0, DonglePlayer.getCurrentPosition());
    }

    @Test
    public void withoutTheLibraryEveryCallFallsBack()
    {
        // Forcing loadSuccess false makes every call take its no-library branch; the finally block
        // restores it for other tests.
        ReflectionHelpers.setStaticField(DonglePlayer.class, "loadSuccess", false);
        try
        {
            assertEquals(DonglePlayer.DONGLE_ERR, DonglePlayer.start("a.m3u8", null, "user", "pass"));
            assertEquals(DonglePlayer.DONGLE_ERR, DonglePlayer.seek(1000));
            assertEquals(0, DonglePlayer.getDuration());
            assertEquals(DonglePlayer.DONGLE_STATUS_STOP, DonglePlayer.getPlayerStatus());
        }
        finally
        {
            ReflectionHelpers.setStaticField(DonglePlayer.class, "loadSuccess", true);
        }
    }
}
