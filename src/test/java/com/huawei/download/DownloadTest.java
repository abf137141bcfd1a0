/*
 * Drives the download engine through the numeric commands of ClientBinder.executeDownload. A task
 * created with 102 is polled through the 113 list until it leaves state 1, then checked against
 * local files, pause and resume, failures and SQM counters. open binds the service and sets the
 * folder with 108, so it must run before settled. The servers are local: HlsServer serves fixture
 * streams, and plain HttpServer instances hold a segment request or accept SQM reports.
 */
package com.huawei.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.HlsServer;
import com.huawei.Host;
import com.huawei.clientplayer.ClientBinder;
import com.huawei.sqm.SQMGetParam;
import com.huawei.sqm.SQMManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest
{
    /**
     * Set by open and read by settled, so open must run first in every test.
     */
    private ClientBinder client;

    /** Binds the service and points the engine at a folder of this test. */
    private File open()
    {
        client = Host.open();
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "offline");
        // Command 108 with value 1 points the engine at the cache subfolder.
        client.executeDownload(108, 1, "", folder.getPath());
        return folder;
    }

    /** The task's list entry once its state is no longer 1 (downloading). */
    private JSONObject settled(String id) throws Exception
    {
        String filter = "{\"taskId\":\"" + id + "\"}";
        // Sleeps 20 ms between polls, and throws at the 5-second deadline rather than returning an
        // entry still downloading.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20))
        {
            // 113 takes a JSON filter and returns a JSON array; the task is its first element.
            JSONObject task = new JSONArray(client.executeDownload(113, 0, "", filter)).getJSONObject(0);
            if (task.getInt("state") != 1)
            {
                return task;
            }
        }
        throw new AssertionError("task " + id + " still downloading");
    }

    @Test
    public void downloadsContentForOfflinePlay() throws Exception
    {
        try (HlsServer server = new HlsServer())
        {
            File folder = open();
            // 101 answers with an empty string, and 109 echoes the folder that open set.
            assertEquals("", client.executeDownload(101, 0, "", ""));
            assertEquals(folder.getPath(), client.executeDownload(109, 1, "", ""));
            // 102 returns the new task's id; state 3 is where a finished download settles.
            String id = client.executeDownload(102, 0, "", server.url("/hls/master.m3u8"));
            assertEquals(3, settled(id).getInt("state"));
            assertTrue(client.executeDownload(106, 0, "", "").contains("\"taskId\":\"" + id + "\""));
            // 116 returns the named fields as JSON: progress 100 and the 800000 bitrate that was
            // fetched.
            assertEquals("{\"progress\":100,\"bitrate\":800000}", client.executeDownload(116, 0, id, "progress,bitrate"));

            // the local playlist lists the saved segments
            File playlist = new File(new URI(client.executeDownload(107, 0, id, "")));
            assertEquals(new File(folder, id + "/index.m3u8"), playlist);
            // Saved segments get an index prefix, so seg2 is stored as 2_seg2.ts.
            assertTrue(new String(Files.readAllBytes(playlist.toPath())).contains("#EXTINF:1.0,\n2_seg2.ts\n"));
            try (InputStream seg = getClass().getResourceAsStream("/hls/seg1.ts"))
            {
                assertArrayEquals(seg.readAllBytes(), Files.readAllBytes(new File(folder, id + "/1_seg1.ts").toPath()));
            }

            // 117 and 118 map each requested bitrate to a number from the master playlist: 2000000
            // gives 720 and 1280, and 800000 gives 360 and 640.
            String bitrates = "{\"intArray\":[2000000,800000]}";
            assertEquals("{\"result\":[720,360]}", client.executeDownload(117, 0, server.url("/hls/master.m3u8"), bitrates));
            assertEquals("{\"result\":[1280,640]}", client.executeDownload(118, 0, server.url("/hls/master.m3u8"), bitrates));

            // 105 removes the task and its folder; afterwards 110 returns empty and 106 still
            // returns a JSON list.
            client.executeDownload(105, 0, id, "");
            assertEquals("[]", client.executeDownload(113, 0, "", "{\"taskId\":\"" + id + "\"}"));
            assertFalse(new File(folder, id).exists());
            assertEquals("", client.executeDownload(110, 0, "", ""));
            assertTrue(client.executeDownload(106, 0, "", "").startsWith("["));
        }
    }

    @Test
    public void pausedTaskStopsBetweenChunksAndResumes() throws Exception
    {
        CountDownLatch release = new CountDownLatch(1);
        List<String> requests = new CopyOnWriteArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records every path, holds /s1.ts until release counts down, and serves a three-segment
        // playlist or echoes the path as the body.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            try
            {
                if (path.equals("/s1.ts"))
                {
                    // Waits at most 5 seconds, so the handler thread cannot hang if the test fails
                    // early.
                    release.await(5, TimeUnit.SECONDS);
                }
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            byte[] body = (path.endsWith(".m3u8") ? "#EXTM3U\ns0.ts\ns1.ts\ns2.ts\n" : path).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        });
        server.start();
        try
        {
            open();
            String id = client.executeDownload(102, 0, "", "http://127.0.0.1:" + server.getAddress().getPort() + "/v.m3u8");
            assertTrue(Host.await(() -> requests.contains("/s1.ts"), 5000));
            // 103 is sent while s1 is in flight; the task stops only after that chunk completes,
            // settling in state 2.
            client.executeDownload(103, 0, id, "");
            release.countDown();
            assertEquals(2, settled(id).getInt("state"));
            // After another 200 ms the task is still paused with progress 66, that is two of three
            // segments, so no further chunk was fetched.
            Thread.sleep(200);
            JSONObject paused = settled(id);
            assertEquals(2, paused.getInt("state"));
            assertEquals(66, paused.getInt("progress"));
            // 104 fetches only s2, so the request log shows each path exactly once.
            client.executeDownload(104, 0, id, "");
            assertEquals(3, settled(id).getInt("state"));
            assertEquals("[/v.m3u8, /s0.ts, /s1.ts, /s2.ts]", requests.toString());
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    public void badUrlFailsTheTask() throws Exception
    {
        try (HlsServer server = new HlsServer())
        {
            open();
            // A missing MP4, a missing playlist and a non-URL all settle in state 4, and 107 gives
            // no local URL for them.
            for (String url : new String[] {server.url("/hls/missing.mp4"), server.url("/hls/missing.m3u8"), "no url"})
            {
                String id = client.executeDownload(102, 0, "", url);
                assertEquals(url, 4, settled(id).getInt("state"));
                assertEquals("", client.executeDownload(107, 0, id, ""));
            }
        }
    }

    @Test
    public void engineThatCannotStartIsReported() throws Exception
    {
        File folder = open();
        File file = new File(folder.getParentFile(), "plain-file");
        Files.write(file.toPath(), new byte[1]);
        // A folder under a plain file cannot be created; after 110, 106 returns the
        // not-initialised text until the real folder is set again and 110 is repeated.
        client.executeDownload(108, 1, "", new File(file, "sub").getPath());
        client.executeDownload(110, 0, "", "");
        assertEquals("Library is not initialed", client.executeDownload(106, 0, "", ""));
        client.executeDownload(108, 1, "", folder.getPath());
        client.executeDownload(110, 0, "", "");
        assertTrue(client.executeDownload(106, 0, "", "").startsWith("["));
    }

    @Test
    public void eopSqmInfoIsJoinedWithTheSqmHistograms() throws Exception
    {
        HttpServer sqmServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sqmServer.createContext("/sqm", exchange -> {
            // Answers every SQM report with 200 and no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        sqmServer.start();
        try (HlsServer server = new HlsServer())
        {
            open();
            SQMManager.SQMInitParam param = new SQMManager.SQMInitParam();
            param.setServerUrl("http://127.0.0.1:" + sqmServer.getAddress().getPort() + "/sqm");
            param.setInitData("deviceId=stb1");
            LinkedBlockingQueue<Integer> states = new LinkedBlockingQueue<Integer>();
            // sqmInit reports its state through the callback, and state 1 is awaited for up to 5
            // seconds before any download.
            SQMManager.sqmInit(param, states::add);
            assertEquals(Integer.valueOf(1), states.poll(5, TimeUnit.SECONDS));

            assertEquals("0", client.executeDownload(114, 0, "", ""));
            settled(client.executeDownload(102, 0, "", server.url("/hls/master.m3u8")));
            settled(client.executeDownload(102, 0, "", server.url("/hls/missing.mp4")));
            // The joined counters show one completed and one failed task: the master stream
            // received three chunks at 800000, and the missing MP4 counts as one expected,
            // unavailable chunk at bitrate 0.
            JSONObject joined = new JSONObject((String) SQMManager.getParamThroughSQM(SQMGetParam.EOP_GET_SQM_INFO));
            assertEquals(0, joined.getInt("DownloadAborted"));
            assertEquals(1, joined.getInt("DownloadCompleted"));
            assertEquals(1, joined.getInt("DownloadFailed"));
            assertEquals("800000:3", joined.getString("ChunksReceived"));
            assertEquals("0:1,800000:3", joined.getString("ChunksExpected"));
            assertEquals("0:1", joined.getString("ChunkNonavailable"));
            assertEquals("", joined.getString("ChunksAborted"));
        }
        finally
        {
            // Released in finally so later tests start without an SQM session.
            SQMManager.sqmRelease();
            sqmServer.stop(0);
        }
    }
}
