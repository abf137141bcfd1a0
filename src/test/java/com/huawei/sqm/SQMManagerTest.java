/*
 * Tests the SQM statistics module against an HTTP server run on loopback inside the test, under
 * Robolectric so that time can be moved by hand. Before each test, setUp starts the server and the
 * host. Each test then calls init(), which registers with the server and waits for the state
 * passed to the callback. The test drives SQMManager's static notify hooks, with elapse() and
 * stall() placing the clock between them, and reads the counters back through getParamThroughSQM.
 * tearDown releases SQM and stops the server, so the static state does not carry over into the
 * next test.
 */
package com.huawei.sqm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.HlsServer;
import com.huawei.Host;
import com.huawei.clientplayer.ClientBinder;
import com.huawei.playerinterface.parameter.HASetParam;
import com.huawei.remoteplayer.IRegistMediaPlay;
import com.huawei.remoteplayer.RemoteParameter;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SQMManagerTest
{
    /** The loopback SQM server: records "type=N body" of each POST; answers registration with a setting. */
    private HttpServer server;

    /**
     * The server's handler thread appends to this list while the test thread reads it, so it needs
     * a list that is safe to share between threads. Records are kept in arrival order.
     */
    private final List<String> posts = new CopyOnWriteArrayList<String>();

    /**
     * Written by the test thread and read by the handler thread. It applies only to the
     * registration request (query type=0); every other request always gets 200.
     */
    private volatile int registerStatus = 200;

    @Before
    public void setUp() throws Exception
    {
        // Port 0 lets the system pick a free port, which init() reads back through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sqm", exchange -> {
            // The raw query string, such as "type=0", becomes the prefix of the record. The
            // registration therefore shows up as "type=0 deviceId=stb1".
            String type = exchange.getRequestURI().getQuery();
            posts.add(type + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Every request gets this same body. After a successful registration, the first test
            // expects SQM_STATISTICS_CYCLE to read 30.
            byte[] body = "103=30\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders("type=0".equals(type) ? registerStatus : 200, body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        });
        server.start();
        Host.open();
    }

    @After
    public void tearDown()
    {
        // Released before the server stops, so the next test's init() starts from no registration.
        SQMManager.sqmRelease();
        server.stop(0);
    }

    /** sqmInit against the loopback server; returns the state the callback gets. */
    private int init() throws InterruptedException
    {
        SQMManager.SQMInitParam param = new SQMManager.SQMInitParam();
        param.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/sqm");
        param.setInitData("deviceId=stb1");
        param.setUserName("user");
        param.setPassword("secret");
        BlockingQueue<Integer> states = new LinkedBlockingQueue<Integer>();
        // The callback may arrive on another thread, so a queue hands the state over. poll waits
        // at most 5 s, and a timeout comes back as 0, so it fails the assertEquals instead of
        // throwing a NullPointerException.
        SQMManager.sqmInit(param, states::add);
        Integer state = states.poll(5, TimeUnit.SECONDS);
        // A release and then a create notification follow registration, so every test starts its
        // own notify sequence from the same point.
        SQMManager.notifyRelease();
        SQMManager.notifyCreate();
        return state == null ? 0 : state;
    }

    private static Object get(SQMGetParam key)
    {
        return SQMManager.getParamThroughSQM(key);
    }

    private static void elapse(long ms)
    {
        // Moves Robolectric's shadowed clock without sleeping. The durations asserted later are
        // therefore exact, and any real time spent waiting (such as listener.await) adds nothing
        // to them.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
    }

    private static void stall(long ms)
    {
        // One stall is a buffer start, ms on the clock, then the buffer finish.
        SQMManager.notifyStartBuffer();
        elapse(ms);
        SQMManager.notifyBufferFinish();
    }

    @Test
    public void monitorsPlaybackAndReportsToTheServer() throws Exception
    {
        // State 1 is what the callback is expected to get when the server answers registration
        // with 200.
        assertEquals(1, init());
        assertTrue(SQMManager.isSQMInitedOK());
        assertEquals("type=0 deviceId=stb1", posts.get(0));
        assertEquals(30, get(SQMGetParam.SQM_STATISTICS_CYCLE));

        try (HlsServer hls = new HlsServer())
        {
            ClientBinder client = ClientBinder.getInstance(null);
            Host.Recorder listener = new Host.Recorder();
            int id = client.createPlayer(listener, 0, null);
            IRegistMediaPlay player = client.getMediaPlay();
            player.setParameter(id, HASetParam.VIDEO_TYPE.getValue(), new RemoteParameter(0));
            // The 800 ms moved between this prepare and the buffer finish below is expected to
            // read back as a start-up time of 800.
            SQMManager.notifyPrepare();
            player.setMediaUrl(id, hls.url("/hls/master.m3u8"));
            player.prepare(id);
            // The recorded events are the failure message, so a timeout shows what the player did
            // report.
            assertTrue(listener.events.toString(), listener.await("onPrepared", 5000));
            elapse(800);
            SQMManager.notifyBufferFinish();
            SQMManager.notifyPlay();
            stall(1500);

            assertEquals(800L, get(SQMGetParam.SQM_GET_STARTUP_TIME));
            // Each track entry is a comma pair whose second number is the stall length in ms.
            // Entries are joined by ";", as the 900 ms stall added below shows.
            assertEquals("0,1500", get(SQMGetParam.SQM_GET_STALLING_TRACK));
            assertEquals("1,0,0,0,0", get(SQMGetParam.SQM_NODATA_HISTOGRAM));
            // a stall after the start-up time was read is still a stall
            stall(900);
            assertEquals("0,1500;2,900", get(SQMGetParam.SQM_GET_STALLING_TRACK));
            assertTrue(((String) get(SQMGetParam.SQM_GET_STARTUP_EVENT)).startsWith("(127.0.0.1,127.0.0.1,"));
            assertTrue(((String) SQMManager.getAgmThroughSQM(SQMGetParam.AGM_PLAYLIST_CONTENT)).contains("RESOLUTION=1280x720"));
            assertEquals(hls.url("/hls/seg0.ts"), SQMManager.getAgmThroughSQM(SQMGetParam.AGM_FRIST_TS_URI));
            assertEquals(1, SQMManager.getAgmThroughSQM(SQMGetParam.AGM_REQUEST_TS_ALL_NUMBER));
            assertEquals(1, SQMManager.getAgmThroughSQM(SQMGetParam.AGM_RECEIVED_TS_NUMBER));
            assertEquals(0, SQMManager.getAgmThroughSQM(SQMGetParam.AGM_HTTP_REQUEST_FAILED_NUMBER));
            assertEquals(137L + 151 + 188, SQMManager.getAgmThroughSQM(SQMGetParam.AGM_RECEIVED_BYTE_NUMBER));

            // 30 s at 2.5 Mbit/s, scored by UVMOS and reported
            SQMManager.notifyPlayStatus(2500000, 30, 0);
            // The handle from registerUvMos is used by calcSegment and then unregistered. The
            // score JSON is both posted (as type=26) and read back for its "uvmos" field.
            long service = SQMManager.registerUvMos("{\"width\":1280,\"height\":720,\"bitrate\":2500}");
            String score = SQMManager.calcSegment(service,
                    "{\"duration\":30,\"stallCount\":1,\"stallDuration\":1500,\"startupTime\":800}");
            SQMManager.unregisterUvMos(service);
            SQMManager.reportVmosInfo(score);
            // 30 s at 2.5 Mbit/s is expected in the third of five slots. The histogram test places
            // 0.5, 1.5 and 9 Mbit/s in the first, second and fifth slots.
            assertEquals("0,0,30,0,0", get(SQMGetParam.PROFILE_STREAN_NUMBER));
            assertEquals("0,0,0,30", SQMManager.getViewHistogram(true));
            assertEquals(30, get(SQMGetParam.SQM_PLAYDURATION));
            assertEquals(new JSONObject(score).getDouble("uvmos"), (Double) get(SQMGetParam.SQM_MOS_AVERAGE), 0.001);

            // 0 is expected for a sent report. An empty alarm text is expected to give -1.
            assertEquals(0, SQMManager.sqmReport("played"));
            assertEquals(0, SQMManager.sqmErrorReport("error 1"));
            assertEquals(-1, SQMManager.sqmAlarmReport(""));
            // containsAll checks the reports without regard to the order they arrived in.
            assertTrue(posts.toString(), posts.containsAll(Arrays.asList("type=26 " + score, "type=1 played", "type=2 error 1")));
            client.releasePlayer(id);
        }
    }

    @Test
    public void refusedRegistrationKeepsSqmOff() throws Exception
    {
        // Only the registration answer turns to 500; init then reports state 2.
        registerStatus = 500;
        assertEquals(2, init());
        // isSQMInitedOK stays true even though registration was refused. Reports return -1 and
        // reads return -2.
        assertTrue(SQMManager.isSQMInitedOK());
        assertEquals(-1, SQMManager.sqmReport("played"));
        assertEquals(-2, get(SQMGetParam.SQM_STATISTICS_CYCLE));
        // Comparing the whole list proves that the refused sqmReport posted nothing after the
        // registration.
        assertEquals(Arrays.asList("type=0 deviceId=stb1"), posts);
    }

    @Test
    public void stallsOf200msOrLessAreFiltered() throws Exception
    {
        assertEquals(1, init());
        SQMManager.notifyPrepare();
        elapse(500);
        SQMManager.notifyBufferFinish();
        SQMManager.notifyPlay();
        // Stalls of 150 and 200 ms leave no entry, while 201 ms does, so only stalls longer than
        // 200 ms are kept.
        stall(150);
        stall(200);
        elapse(2000);
        stall(201);
        assertEquals("2,201", get(SQMGetParam.SQM_GET_STALLING_TRACK));
        assertEquals(1, get(SQMGetParam.SQM_STALLINGCOUNT_NUMBER_ONCE));
        assertEquals(201, get(SQMGetParam.SQM_STALLINGDURATION_TIME));
        // stalls during a seek are not counted
        SQMManager.notifySeek();
        stall(900);
        // The ONCE read above did not reset this cycle count. The 900 ms stall after notifySeek
        // adds nothing to it.
        assertEquals(1, get(SQMGetParam.SQM_STALLINGCOUNT_NUMBER));
    }

    @Test
    public void cycleAndOnceReadsHandOffCounts() throws Exception
    {
        assertEquals(1, init());
        // The update from 0 to 1000 is not counted. Of the updates that follow, 1000→2000 and
        // 1500→3000 are increases and 2000→1500 is a reduction.
        SQMManager.notifyBitrateUpdate(0);
        for (int bitrate : new int[] {1000, 2000, 1500, 3000})
        {
            SQMManager.notifyBitrateUpdate(bitrate);
        }
        assertEquals(2, get(SQMGetParam.BITRATE_INCREASE_NUMBER));
        assertEquals(1, get(SQMGetParam.BITRATE_REDUCE_NUMBER_ONCE));
        SQMManager.notifyBitrateUpdate(4000);
        assertEquals(3, get(SQMGetParam.BITRATE_INCREASE_NUMBER_ONCE));
        // The cycle counter restarted at its own read, so only 3000→4000 counts now. Each mode's
        // read resets only its own counter.
        assertEquals(1, get(SQMGetParam.BITRATE_INCREASE_NUMBER));
        assertEquals(1, get(SQMGetParam.BITRATE_REDUCE_NUMBER));
        assertEquals(0, get(SQMGetParam.BITRATE_INCREASE_NUMBER_ONCE));
        assertEquals(0, get(SQMGetParam.BITRATE_REDUCE_NUMBER_ONCE));
    }

    @Test
    public void histogramReadsMergeWhatTheOtherModeFetched() throws Exception
    {
        assertEquals(1, init());
        SQMManager.notifyPlayStatus(1500000, 30, 0);
        // A cycle read holds what was notified since the last cycle read.
        assertEquals("0,30,0,0,0", get(SQMGetParam.PROFILE_STREAN_NUMBER));
        SQMManager.notifyPlayStatus(500000, 10, 0);
        // The ONCE read still includes the 30 s that the cycle read already took, plus the new 10
        // s in the first slot.
        assertEquals("10,30,0,0,0", get(SQMGetParam.PROFILE_STREAN_NUMBER_ONCE));
        SQMManager.notifyPlayStatus(9000000, 5, 0);
        // The cycle read includes the 10 s the ONCE read took and the new 5 s, but not the 30 s it
        // returned before.
        assertEquals("10,0,0,0,5", get(SQMGetParam.PROFILE_STREAN_NUMBER));
        assertEquals("0,0,0,0,5", get(SQMGetParam.PROFILE_STREAN_NUMBER_ONCE));
        // A second read in the same mode with nothing notified in between gives all zeros.
        assertEquals("0,0,0,0,0", get(SQMGetParam.PROFILE_STREAN_NUMBER_ONCE));
    }

    @Test
    public void resultPrefersErrorThenCompletionThenPlay() throws Exception
    {
        assertEquals(1, init());
        // Traced codes: with nothing notified the result is 0, and an error gives 2. After create
        // and play, the cycle read gives 4. A completion followed by an error gives 3.
        assertEquals(0, get(SQMGetParam.SQM_GET_RESULT));
        SQMManager.notifyError();
        assertEquals(2, get(SQMGetParam.SQM_GET_RESULT));
        SQMManager.notifyCreate();
        SQMManager.notifyPlay();
        assertEquals(4, get(SQMGetParam.SQM_GET_RESULT_CYCLE));
        SQMManager.notifyComplete();
        SQMManager.notifyError();
        assertEquals(3, get(SQMGetParam.SQM_GET_RESULT));
    }
}
