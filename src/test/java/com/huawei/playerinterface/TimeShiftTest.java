/*
 * Plays time-shift streams through the remote service and checks position, absolute time and EIT
 * handling, then tests TimeShiftTimer on its own. bind and close set up and tear down the server
 * and service around every test. open stores a playlist on the server and creates a player with
 * type 2, a 60 s window and the given history point, then prepares and starts it. hls builds a
 * live playlist whose programme date is T0, so positions and absolute times can be compared as
 * offsets from T0.
 */
package com.huawei.playerinterface;

import static org.junit.Assert.*;

import android.os.RemoteException;

import com.huawei.HlsServer;
import com.huawei.Host;
import com.huawei.clientplayer.ClientBinder;
import com.huawei.playerinterface.parameter.HAGetParam;
import com.huawei.playerinterface.parameter.HASetParam;
import com.huawei.remoteplayer.IRegistMediaPlay;
import com.huawei.remoteplayer.RemoteParameter;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Time-shift playback through the player service, and EIT entries. */
@RunWith(RobolectricTestRunner.class)
public class TimeShiftTest
{
    /** 2023-11-14T22:13:20Z, the playlist's programme date. */
    private static final long T0 = 1700000000000L;

    private HlsServer server;

    private ClientBinder client;

    private IRegistMediaPlay player;

    /**
     * The id stays -1 until open creates a player, so close releases only a player that exists.
     */
    private int id = -1;

    @Before
    public void bind() throws Exception
    {
        server = new HlsServer();
        client = Host.open();
        player = client.getMediaPlay();
    }

    @After
    public void close() throws Exception
    {
        if (id >= 0)
        {
            client.releasePlayer(id);
        }
        server.close();
    }

    /** A time-shift player of the window length, history point and playlist (served at path). */
    private void open(Host.Recorder listener, int history, String path, String body) throws RemoteException
    {
        // The playlist must be on the server before setMediaUrl and prepare fetch it.
        server.put(path, body);
        id = client.createPlayer(listener, 0, null);
        set(HASetParam.VIDEO_TYPE, 2);
        set(HASetParam.TSTV_LENGTH, 60000);
        set(HASetParam.HISTORY_PLAY_POINT, history);
        player.setMediaUrl(id, server.url(path));
        player.prepare(id);
        player.start(id);
    }

    /** A live playlist of seconds 1 s segments from T0, with the EIT lines given. */
    private static String hls(int seconds, String eit)
    {
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:1\n");
        // The programme date-time line must match T0, and any EIT lines sit between the header and
        // the segments.
        b.append("#EXT-X-PROGRAM-DATE-TIME:2023-11-14T22:13:20Z\n").append(eit);
        for (int i = 0; i < seconds; i++)
        {
            // Segments cycle through seg0 to seg2, so a playlist of any length needs only three
            // files; 60 seconds gives 60 entries.
            b.append("#EXTINF:1.0,\nhls/seg").append(i % 3).append(".ts\n");
        }
        return b.toString();
    }

    private long absoluteTime() throws RemoteException
    {
        return (Long) player.getParameter(id, HAGetParam.PLAYING_ABSOLUTE_TIME.getValue()).getData();
    }

    private void set(HASetParam key, Object value) throws RemoteException
    {
        // Every set must return 0, and the key name is the message, so a rejected parameter names
        // itself.
        assertEquals(key.toString(), 0, player.setParameter(id, key.getValue(), new RemoteParameter(value)));
    }

    private int position() throws RemoteException
    {
        return (Integer) player.getParameter(id, HAGetParam.CURRENT_POSITION.getValue()).getData();
    }

    @Test
    public void timeShiftPlaysFromHistoryWithEit() throws Exception
    {
        Host.Recorder listener = new Host.Recorder()
        {
            @Override
            public void onInfo(Object p, int what, int extra, Object data)
            {
                super.onInfo(p, what, extra, data);
                // 820 infos also have their data recorded as "text ...", so the EIT text can be
                // ordered against the other events; the base Recorder still logs the plain onInfo
                // line.
                if (what == 820)
                {
                    events.add("text " + data);
                }
            }
        };
        // black 0.3 s after the history point, again at 0.7 s (no change), off at 1.1 s with a jump to 1 s
        open(listener, 20000, "/ts.m3u8", hls(60, "#EXT-X-EIT:" + (T0 + 40300) + "|1|-1|Blacked out\n#EXT-X-EIT:"
                + (T0 + 40700) + "|1|-1|Still out\n#EXT-X-EIT:" + (T0 + 41100) + "|0|1|Back\n"));
        assertTrue(listener.events.toString(), listener.await("onStartPlaying", 5000));
        // 20 s back from the end of the 60 s window, where the proxy starts the stream
        assertEquals(40000, position());
        assertEquals(T0 + 40000, absoluteTime(), 1000);

        assertTrue(listener.events.toString(), listener.await("onSeekComplete", 4000));
        List<String> events = listener.events;
        // The 0.7 s EIT repeats the blackout, so 803 must occur only once, and 804 only once when
        // the blackout ends.
        assertEquals(events.toString(), 1, Collections.frequency(events, "onInfo 803 0"));
        assertEquals(1, Collections.frequency(events, "onInfo 804 0"));
        assertEquals(1, Collections.frequency(events, "text Blacked out"));
        assertTrue(events.indexOf("onInfo 803 0") < events.indexOf("text Blacked out"));
        assertTrue(events.indexOf("text Blacked out") < events.indexOf("onInfo 804 0"));
        assertTrue(events.indexOf("onInfo 804 0") < events.indexOf("text Back"));
        assertTrue(events.contains("onInfo 820 1") && events.contains("onInfo 820 0"));
        // The jump in the last EIT follows its text, so onSeekStart comes after it; the position
        // lands at 999, just under 1 s.
        assertTrue(events.indexOf("onSeekStart") > events.indexOf("text Back"));
        assertEquals(999, position());

        // the engine restarted at the EIT point: pausing holds the timer, the window moves on
        assertTrue(Host.await(() -> Collections.frequency(events, "onStartPlaying") == 2, 3000));
        player.pause(id);
        // A condition that is never true turns Host.await into a plain wait of the given length.
        Host.await(() -> false, 300);
        // A paused position above 0 shows the timer ran after the restart. The equality after
        // start and a further 200 ms is what the test takes as the timer being held.
        int paused = position();
        assertTrue(String.valueOf(paused), paused < 999 && paused > 0);
        player.start(id);
        Host.await(() -> false, 200);
        assertEquals(paused, position());

        // Seeking to 10 s reports 9999, one millisecond short, as with the 999 after the EIT jump.
        player.seek(id, 10000, 1);
        assertTrue(Host.await(() -> Collections.frequency(events, "onSeekComplete") == 2, 2000));
        assertEquals(9999, position());
        assertTrue(Host.await(() -> Collections.frequency(events, "onStartPlaying") == 3, 3000));
        // the stream restarts at the time-shift time; the window has moved on since the prepare
        assertEquals(T0 + 10000, absoluteTime(), 2000);
    }

    @Test
    public void positionStopsAtTheWindowStart() throws Exception
    {
        Host.Recorder listener = new Host.Recorder();
        // The history point equals the window length, so playback starts at the window's first
        // millisecond. Position 0 must not move during 300 ms of pause.
        open(listener, 60000, "/start.m3u8", hls(3, ""));
        assertTrue(listener.events.toString(), listener.await("onStartPlaying", 5000));
        assertEquals(0, position());
        player.pause(id);
        Host.await(() -> false, 300);
        assertEquals(0, position());
    }

    @Test
    public void dashTakesTheWindowOfTheStream() throws Exception
    {
        Host.Recorder listener = new Host.Recorder();
        // History -1 and a DASH manifest with a 30 s timeShiftBufferDepth; the reported duration
        // of 30000 comes from the manifest, not from the 60 s TSTV_LENGTH set in open.
        open(listener, -1, "/ts.mpd", "<MPD type=\"dynamic\" timeShiftBufferDepth=\"PT30S\"><Period><AdaptationSet>"
                + "<Representation bandwidth=\"800000\" width=\"640\" height=\"360\"/></AdaptationSet></Period></MPD>");
        assertTrue(listener.events.toString(), listener.await("onPrepared", 5000));
        assertEquals(30000, player.getParameter(id, HAGetParam.MEDIA_DURATION.getValue()).getData());
    }

    @Test
    public void tsTimeIsZeroWithinThirtySecondsOfTheEnd()
    {
        // The supplier always returns -1L; only the clock, relative time and ts time are
        // exercised.
        TimeShiftTimer timer = new TimeShiftTimer(2, () -> -1L);
        long now = System.currentTimeMillis();
        timer.startClock(now);
        // 29999 ms behind now still gives a ts time of 0. From 30000 ms the ts time is now minus
        // 30000, allowed 1 s of clock drift.
        timer.setRelativeTime(29999);
        assertEquals(0, timer.getTsTime());
        timer.setRelativeTime(30000);
        assertEquals(now - 30000, timer.getTsTime(), 1000);
        timer.stop();
    }
}
