/*
 * Drives players through ClientBinder and the remote service as an app would, covering VOD, AD,
 * live, parameter handling, errors, a dropped connection and service unbinding. bind starts a
 * local server and opens the client before each test. open creates a player, records its id, and
 * sets its video type and URL. close releases every recorded player and then stops the server.
 * Events reach each player's Host.Recorder as strings such as "onInfo 811 0", so tests wait on
 * them and order them by text. The last test skips the client and calls RemoteService's binder
 * directly.
 */
package com.huawei.remoteplayer;

import static org.junit.Assert.*;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.RemoteException;
import android.view.Surface;

import com.huawei.HlsServer;
import com.huawei.Host;
import com.huawei.clientplayer.ClientBinder;
import com.huawei.playerinterface.DmpPlayer;
import com.huawei.playerinterface.parameter.HAGetParam;
import com.huawei.playerinterface.parameter.HASetParam;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An app plays VOD, live and AD streams through the player service. */
@RunWith(RobolectricTestRunner.class)
public class RemotePlaybackTest
{
    private HlsServer server;

    private ClientBinder client;

    private IRegistMediaPlay player;

    /**
     * Holds every player open created, so close releases them even when a test fails midway.
     */
    private final List<Integer> ids = new ArrayList<Integer>();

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
        for (int id : ids)
        {
            client.releasePlayer(id);
        }
        server.close();
    }

    /**
     * Type and URL are set but nothing is prepared, so each test chooses when to prepare and
     * start.
     */
    private int open(Host.Recorder listener, int type, String url) throws RemoteException
    {
        int id = client.createPlayer(listener, 0, null);
        ids.add(id);
        set(id, HASetParam.VIDEO_TYPE, type);
        player.setMediaUrl(id, url);
        return id;
    }

    /**
     * Returns the service's result code, which tests compare directly: 0 accepted, -1 rejected, or
     * an info code while the black screen is on.
     */
    private int set(int id, HASetParam key, Object value) throws RemoteException
    {
        return player.setParameter(id, key.getValue(), new RemoteParameter(value));
    }

    private Object get(int id, HAGetParam key) throws RemoteException
    {
        return player.getParameter(id, key.getValue()).getData();
    }

    /**
     * Only fields declared on the object's own class are found, not inherited ones.
     */
    private static Object field(Object owner, String name) throws Exception
    {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void vodAndAdPlayToTheEnd() throws Exception
    {
        String url = server.url("/hls/master.m3u8");
        Host.Recorder vod = new Host.Recorder();
        Host.Recorder ad = new Host.Recorder();
        int v = open(vod, 0, url);
        // Type 3 makes this the AD player, sharing the VOD stream's URL.
        int a = open(ad, 3, url);
        // The VOD player gets a surface backed by a SurfaceTexture and then a redraw to a smaller
        // rect, before any of the playback checks below.
        player.setSurfaceSize(v, new Surface(new SurfaceTexture(1)), new Rect(0, 0, 640, 360));
        player.redrawSurface(v, new Rect(0, 0, 320, 180));
        // the AD starts 2 s in, so it ends after 1 s of play
        set(a, HASetParam.HISTORY_PLAY_POINT, 2000);
        player.prepare(v);
        player.prepare(a);
        player.start(a);
        // Both players are prepared before the VOD one starts. Its buffering must reach 100 before
        // start, and onPrepared must be its first event.
        assertTrue(vod.events.toString(), vod.await("onBufferingUpdate 100", 5000));
        assertEquals("onPrepared", vod.events.get(0));
        assertTrue(vod.events.contains("onVideoSizeChanged 640 360"));
        player.start(v);
        assertTrue(vod.await("onStartPlaying", 2000));
        assertTrue(ad.events.toString(), ad.await("onStartPlaying", 2000));
        // The AD started from its 2000 ms history point, so its position is at least 2000.
        assertTrue((Integer) get(a, HAGetParam.CURRENT_POSITION) >= 2000);

        assertEquals(true, get(v, HAGetParam.IS_PLAYING));
        // Duration 3000 is the three-second stream. The two bitrates come from the master
        // playlist, and playback starts on the lower one, identifier 0.
        assertEquals(3000, get(v, HAGetParam.MEDIA_DURATION));
        assertEquals(640, get(v, HAGetParam.MEDIA_WIDTH));
        assertEquals(360, get(v, HAGetParam.MEDIA_HEIGHT));
        assertArrayEquals(new int[] {800000, 2000000}, (int[]) get(v, HAGetParam.MEDIA_BITRATES));
        assertEquals(2, get(v, HAGetParam.BITRATE_NUMBER));
        assertEquals(800000, get(v, HAGetParam.PLAY_BITRATE));
        assertEquals(0, get(v, HAGetParam.BITRATE_IDENTIFIER));
        assertEquals(url, get(v, HAGetParam.ORIGINAL_URL));
        assertEquals(url, get(v, HAGetParam.FINAL_URL));
        assertEquals(4, get(v, HAGetParam.PRESENT_STATE));
        assertEquals(0, get(v, HAGetParam.PLAY_TYPE));
        assertNotNull(get(v, HAGetParam.PLAYER_VERSION));
        assertTrue((Integer) get(v, HAGetParam.DOWNLOAD_SPEED) >= 0);
        // Size by bitrate answers for a listed variant, 1280x720 at 2000000, and gives 0 for an
        // unknown bitrate such as 123.
        assertEquals(720, player.getVideoHeightByBitrate(v, 2000000));
        assertEquals(1280, player.getVideoWidthByBitrate(v, 2000000));
        assertEquals(0, player.getVideoHeightByBitrate(v, 123));

        // Designating the higher bitrate returns 0 and is followed by a size change to 1280x720,
        // an 811 info and identifier 1.
        assertEquals(0, set(v, HASetParam.DESIGNATED_BITRATE, 2000000));
        assertTrue(vod.events.toString(), vod.await("onVideoSizeChanged 1280 720", 2000));
        assertTrue(vod.await("onInfo 811 0", 2000));
        assertEquals(1, get(v, HAGetParam.BITRATE_IDENTIFIER));

        player.pause(v);
        // The position read right after pause must be unchanged 200 ms later.
        int paused = (Integer) get(v, HAGetParam.CURRENT_POSITION);
        Host.await(() -> false, 200);
        assertEquals(paused, get(v, HAGetParam.CURRENT_POSITION));
        assertEquals(false, get(v, HAGetParam.IS_PLAYING));
        player.suspend(v);
        // After suspend, resume with 1 must bring IS_PLAYING back. The lambda turns a
        // RemoteException into false, so a failed call counts as not yet playing.
        player.resume(v, 1);
        assertTrue(Host.await(() -> {
            try
            {
                return Boolean.TRUE.equals(get(v, HAGetParam.IS_PLAYING));
            }
            catch (RemoteException e)
            {
                return false;
            }
        }, 2000));

        // Seeking to 2.5 s of the 3 s stream makes completion come soon; onSeekStart must precede
        // onSeekComplete.
        player.seek(v, 2500, 1);
        assertTrue(vod.await("onSeekComplete", 2000));
        assertTrue(vod.events.indexOf("onSeekStart") < vod.events.indexOf("onSeekComplete"));
        assertTrue((Integer) get(v, HAGetParam.CURRENT_POSITION) >= 2000);
        assertTrue(vod.events.toString(), vod.await("onCompletion", 3000));
        // The AD, started 2 s in, must complete as well, and the VOD log must hold no onError.
        assertTrue(ad.events.toString(), ad.await("onCompletion", 3000));
        assertFalse(vod.events.toString(), vod.events.toString().contains("onError"));
        player.stop(v);
        assertEquals(false, get(v, HAGetParam.IS_PLAYING));
    }

    @Test
    public void liveDoesNotSeekAndRestartsOnResume() throws Exception
    {
        // A live playlist with two one-second segments and no end tag.
        server.put("/live.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXTINF:1.0,\nhls/seg0.ts\n"
                + "#EXTINF:1.0,\nhls/seg1.ts\n");
        Host.Recorder live = new Host.Recorder();
        int id = open(live, 1, server.url("/live.m3u8"));
        player.prepare(id);
        player.start(id);
        assertTrue(live.events.toString(), live.await("onStartPlaying", 5000));
        // Live reports 0 for both duration and position.
        assertEquals(0, get(id, HAGetParam.MEDIA_DURATION));
        assertEquals(0, get(id, HAGetParam.CURRENT_POSITION));

        player.seek(id, 1000, 1);
        // A seek on live is answered with info 801.
        assertTrue(live.await("onInfo 801 0", 2000));

        player.suspend(id);
        assertEquals(false, get(id, HAGetParam.IS_PLAYING));
        player.resume(id, 1);
        assertTrue(live.events.toString(),
                Host.await(() -> Collections.frequency(live.events, "onStartPlaying") == 2, 3000));
        assertEquals(true, get(id, HAGetParam.IS_PLAYING));
        assertEquals(1, Collections.frequency(live.events, "onPrepared"));
    }

    @Test
    public void prepareTakesBufferTargetBitrateCapAndHeaders() throws Exception
    {
        // Three variants; only the 2000000 one lies within the 1000000 to 2500000 caps set below.
        server.put("/hls/caps.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\nlow.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720\nhigh.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=4500000,RESOLUTION=1920x1080\ntop.m3u8\n");
        Host.Recorder listener = new Host.Recorder();
        int id = open(listener, 0, server.url("/hls/caps.m3u8"));
        // 3 s of media ahead of a 6 s target
        set(id, HASetParam.DEFAULT_BUFFER_SIZE, 6000);
        set(id, HASetParam.MAX_BITRATE, 2500000);
        set(id, HASetParam.MIN_BITRATE, 1000000);
        set(id, HASetParam.SET_COOKIE, "session=1");
        set(id, HASetParam.SET_USER_AGENT, "TestAgent");
        player.prepare(id);
        player.start(id);
        assertTrue(listener.events.toString(), listener.await("onStartPlaying", 5000));
        // the engine plays the variant within the caps, the one the proxy reads
        assertEquals(2000000, get(id, HAGetParam.PLAY_BITRATE));
        assertTrue(listener.events.contains("onVideoSizeChanged 1280 720"));
        // The variants outside the caps are never fetched, so hits has no entry for them, and the
        // cookie and user agent arrive with the chosen one.
        assertNull(server.hits.get("/hls/low.m3u8"));
        assertNull(server.hits.get("/hls/top.m3u8"));
        assertEquals("session=1", server.headers.get("/hls/high.m3u8").getFirst("Cookie"));
        assertEquals("TestAgent", server.headers.get("/hls/high.m3u8").getFirst("User-Agent"));
        List<String> seen = new ArrayList<String>(listener.events);
        // Only buffering and start events are kept. 50 then 100 follows from the 3 s held against
        // the 6 s target, with nothing between them and onStartPlaying.
        seen.removeIf(e -> !e.startsWith("onBuffering") && !e.startsWith("onStart"));
        assertEquals("[onBufferingUpdate 50, onBufferingUpdate 100, onStartPlaying]", seen.toString());
    }

    @Test
    public void setParameterChecksTypeAndBlackScreen() throws Exception
    {
        Host.Recorder listener = new Host.Recorder();
        int id = open(listener, 0, server.url("/hls/master.m3u8"));
        // TIME_DIFF_UTC accepts only a long, so an int 5 is rejected with -1 and 5L accepted;
        // PLAY_RATE rejects a double.
        assertEquals(-1, set(id, HASetParam.TIME_DIFF_UTC, 5));
        assertEquals(0, set(id, HASetParam.TIME_DIFF_UTC, 5L));
        assertEquals(-1, set(id, HASetParam.PLAY_RATE, 2.0));

        // Switching the black screen on returns 803, and later sets return 803 while it lasts; a
        // second switch-on gets -1. Switching off returns 804, after which sets succeed again.
        // Each switch also sends its code as one onInfo, so the log holds exactly those two
        // events.
        assertEquals(803, set(id, HASetParam.SET_BLACK_SWITCH, 1));
        assertEquals(803, set(id, HASetParam.SET_COOKIE, "a=b"));
        assertEquals(-1, set(id, HASetParam.SET_BLACK_SWITCH, 1));
        assertEquals(804, set(id, HASetParam.SET_BLACK_SWITCH, 0));
        assertEquals(0, set(id, HASetParam.SET_COOKIE, "a=b"));
        assertTrue(listener.await("onInfo 804 0", 2000));
        assertEquals("[onInfo 803 0, onInfo 804 0]", listener.events.toString());
    }

    @Test
    public void errorsReachTheListener() throws Exception
    {
        Host.Recorder listener = new Host.Recorder();
        // An empty URL fails with error 2 before any prepare. A 404 reports 106 with 404 as extra
        // and is kept as LAST_ERROR, and a body that is not a playlist reports 107. None of them
        // prepares.
        int id = open(listener, 0, "");
        assertTrue(listener.events.toString(), listener.await("onError 2 0", 2000));
        player.setMediaUrl(id, server.url("/missing.m3u8"));
        player.prepare(id);
        assertTrue(listener.events.toString(), listener.await("onError 106 404", 5000));
        assertEquals(106, get(id, HAGetParam.LAST_ERROR));
        server.put("/text.m3u8", "not a playlist");
        player.setMediaUrl(id, server.url("/text.m3u8"));
        player.prepare(id);
        assertTrue(listener.events.toString(), listener.await("onError 107 0", 5000));
        assertFalse(listener.events.contains("onPrepared"));
    }

    @Test
    public void disconnectFailsCallsAndTellsEveryListener() throws Exception
    {
        Host.Recorder first = new Host.Recorder();
        Host.Recorder second = new Host.Recorder();
        open(first, 0, server.url("/hls/master.m3u8"));
        open(second, 1, server.url("/hls/master.m3u8"));
        // The client's private ServiceConnection is called directly to make the service appear to
        // go away.
        ServiceConnection connection = (ServiceConnection) field(client, "serviceConnection");
        connection.onServiceDisconnected(new ComponentName(RuntimeEnvironment.getApplication(), RemoteService.class));
        try
        {
            // While unbound, createPlayer throws a RemoteException whose message names
            // DmpBase.open() and the manifest entry for RemoteService.
            client.createPlayer(new Host.Recorder(), 0, null);
            fail("created while unbound");
        }
        catch (RemoteException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("invoke DmpBase.open()"));
            assertTrue(e.getMessage().contains("android:name=\"com.huawei.remoteplayer.RemoteService\""));
        }
        // Every open player's listener, whatever its type, gets error 100.
        assertTrue(first.events.toString(), first.await("onError 100 0", 2000));
        assertTrue(second.await("onError 100 0", 2000));
        // ClientBinder binds again by itself
        assertTrue(Host.await(() -> {
            try
            {
                return client.getMediaPlay() != null;
            }
            catch (RemoteException e)
            {
                return false;
            }
        }, 2000));
        // player is refreshed from the rebound client, so the field no longer holds the interface
        // from before the drop.
        player = client.getMediaPlay();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void unbindingReleasesEveryPlayer() throws Exception
    {
        RemoteService service = Robolectric.setupService(RemoteService.class);
        // The service is set up and bound directly, and the binder from onBind is wrapped with
        // asInterface.
        IRegistMediaPlay stub = IRegistMediaPlay.Stub.asInterface(service.onBind(null));
        for (int i = 0; i < 2; i++)
        {
            // Each of the two players is created with an empty first argument and started. Each
            // must answer a size-by-bitrate query before unbinding.
            int id = stub.createMediaPlayer("", 0, null);
            stub.setMediaUrl(id, server.url("/hls/master.m3u8"));
            stub.prepare(id);
            stub.start(id);
            assertEquals(720, stub.getVideoHeightByBitrate(id, 2000000));
        }
        List<DmpPlayer> players = new ArrayList<DmpPlayer>();
        // The players are read from the service binder's private handlers map so they can still be
        // checked after unbind.
        for (BinderHandler h : ((Map<Integer, BinderHandler>) field(field(service, "binder"), "handlers")).values())
        {
            players.add(h.getPlayer());
        }
        assertEquals(2, players.size());
        // After onUnbind every player is released: getters give null, -1, false or 0, and start,
        // seekTo and a second release must not throw.
        service.onUnbind(null);
        for (DmpPlayer released : players)
        {
            assertNull(released.getProperties(HAGetParam.PLAYER_VERSION));
            assertEquals(-1, released.setProperties(HASetParam.SET_COOKIE, "a=b"));
            assertFalse(released.isPlaying());
            assertEquals(0, released.getCurrentPosition());
            assertEquals(0, released.getDuration());
            assertEquals(0, released.getVideoHeightByBitrate(2000000));
            released.start();
            released.seekTo(1000, 1);
            released.release();
        }
    }
}
