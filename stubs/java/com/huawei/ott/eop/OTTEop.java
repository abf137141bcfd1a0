/*
 * Stand-in for the offline download engine (EOP library). Each task downloads its URL on a thread
 * of its own into <folder>/<taskId>: an .m3u8 URL as a playlist (a master playlist's first variant,
 * whose BANDWIDTH is the task's bitrate) whose segments are the chunks, saved with a local
 * index.m3u8; any other URL as one chunk. The folder is option 1, else java.io.tmpdir/eop.
 * Task states: 1 downloading, 2 paused, 3 finished, 4 failed. Chunks are counted per bitrate for
 * the EOP SQM info. No CA server can be reached: refreshCa always refuses.
 */
package com.huawei.ott.eop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OTTEop
{
    private static final int DOWNLOADING = 1, PAUSED = 2, FINISHED = 3, FAILED = 4, DELETED = 5;

    // SQM chunk counters by bitrate, in the order the SQM info lists them
    private static final String[] CHUNK_KEYS = {"ChunkNonavailable", "ChunksAborted", "ChunksExpected", "ChunksReceived"};

    private static final int NONAVAILABLE = 0, ABORTED = 1, EXPECTED = 2, RECEIVED = 3;

    private static final Pattern BANDWIDTH = Pattern.compile("BANDWIDTH=(\\d+)");

    private static final Map<Integer, String> options = new HashMap<Integer, String>();

    private static final Map<String, Task> tasks = new LinkedHashMap<String, Task>();

    private static final List<Map<String, Long>> chunks = new ArrayList<Map<String, Long>>();

    private static boolean initialized = false;

    private static boolean sqmOn = false;

    private static int nextId = 1;

    private static int aborted, completed, failed;

    private OTTEop()
    {
    }

    private static File folder()
    {
        String f = options.get(1);
        return f != null ? new File(f) : new File(System.getProperty("java.io.tmpdir"), "eop");
    }

    public static synchronized int eopInit()
    {
        File dir = folder();
        initialized = dir.isDirectory() || dir.mkdirs();
        return initialized ? 0 : -1;
    }

    public static synchronized int eopRelease()
    {
        for (Task t : tasks.values())
        {
            if (t.state == DOWNLOADING)
            {
                t.state = PAUSED;
            }
        }
        initialized = false;
        sqmOn = false;
        return 0;
    }

    public static synchronized String eopStartDownload(String url)
    {
        if (!initialized || url == null || url.isEmpty())
        {
            return "-1";
        }
        Task t = new Task(String.valueOf(nextId++), url);
        tasks.put(t.id, t);
        t.state = DOWNLOADING;
        t.start();
        return t.id;
    }

    public static synchronized int eopPauseDownload(String id)
    {
        Task t = tasks.get(id);
        if (t == null || t.state != DOWNLOADING)
        {
            return -1;
        }
        t.state = PAUSED;
        return 0;
    }

    public static synchronized int eopResumeDownload(String id)
    {
        Task t = tasks.get(id);
        if (!initialized || t == null || t.state != PAUSED)
        {
            return -1;
        }
        t.state = DOWNLOADING;
        if (t.thread == null)
        {
            t.start();
        }
        return 0;
    }

    public static synchronized int eopDeleteContent(String id)
    {
        Task t = tasks.remove(id);
        if (t == null)
        {
            return -1;
        }
        if (t.state != FINISHED && t.state != FAILED)
        {
            aborted++;
            if (t.chunks != null)
            {
                count(ABORTED, t.bitrate, t.chunks.size() - t.next);
            }
        }
        t.state = DELETED;
        if (t.thread == null)
        {
            delete(t.dir);
        }
        return 0;
    }

    public static synchronized String eopGetTasklist()
    {
        return eopGetTaskListByFilter(null);
    }

    // filter: a JSON object whose members a task must equal, e.g. {"state":3}; null or "" lists all
    public static synchronized String eopGetTaskListByFilter(String filter)
    {
        JSONArray list = new JSONArray();
        try
        {
            JSONObject f = filter == null || filter.isEmpty() ? new JSONObject() : new JSONObject(filter);
            for (Task t : tasks.values())
            {
                JSONObject o = t.toJson();
                boolean match = true;
                for (Iterator<String> k = f.keys(); k.hasNext();)
                {
                    String key = k.next();
                    match &= f.getString(key).equals(o.optString(key));
                }
                if (match)
                {
                    list.put(o);
                }
            }
        }
        catch (JSONException e)
        {
            return "";
        }
        return list.toString();
    }

    public static synchronized String eopGetPlayUrl(String id)
    {
        Task t = tasks.get(id);
        return t != null && t.state == FINISHED ? "file://" + t.playFile.getAbsolutePath() : "";
    }

    // names: comma-separated members of the task's list entry
    public static synchronized String getEopMultiPara(String id, String names)
    {
        Task t = tasks.get(id);
        if (t == null || names == null)
        {
            return "";
        }
        JSONObject o = t.toJson(), ret = new JSONObject();
        try
        {
            for (String n : names.split(","))
            {
                ret.put(n.trim(), o.opt(n.trim()));
            }
        }
        catch (JSONException e)
        {
            return "";
        }
        return ret.toString();
    }

    public static synchronized int eopSetOpt(int key, String value)
    {
        options.put(key, value);
        return 0;
    }

    public static synchronized String eopGetOpt(int key, String value)
    {
        String v = key == 1 ? folder().getAbsolutePath() : options.get(key);
        return v == null ? "" : v;
    }

    public static int refreshCa()
    {
        return -1;
    }

    public static int refreshCa(String id)
    {
        return -1;
    }

    public static synchronized int initEopSqm()
    {
        if (!initialized)
        {
            return -1;
        }
        chunks.clear();
        for (int i = 0; i < CHUNK_KEYS.length; i++)
        {
            chunks.add(new HashMap<String, Long>());
        }
        aborted = 0;
        completed = 0;
        failed = 0;
        sqmOn = true;
        return 0;
    }

    // {"DownloadPlay":{<chunk counts by bitrate>,"DownloadAborted":n,"DownloadCompleted":n,"DownloadFailed":n}}
    public static synchronized String getEopSqmInfo()
    {
        if (!sqmOn)
        {
            return "";
        }
        StringBuilder b = new StringBuilder("{\"DownloadPlay\":{");
        for (int i = 0; i < CHUNK_KEYS.length; i++)
        {
            b.append('"').append(CHUNK_KEYS[i]).append("\":").append(new JSONObject(chunks.get(i))).append(',');
        }
        b.append("\"DownloadAborted\":").append(aborted).append(",\"DownloadCompleted\":").append(completed)
                .append(",\"DownloadFailed\":").append(failed).append("}}");
        return b.toString();
    }

    private static void count(int kind, int bitrate, long n)
    {
        if (sqmOn && n > 0)
        {
            Long c = chunks.get(kind).get(String.valueOf(bitrate));
            chunks.get(kind).put(String.valueOf(bitrate), (c == null ? 0 : c) + n);
        }
    }

    private static void delete(File f)
    {
        File[] children = f.listFiles();
        if (children != null)
        {
            for (File c : children)
            {
                delete(c);
            }
        }
        f.delete();
    }

    private static long fetch(String url, OutputStream out) throws IOException
    {
        InputStream in = null;
        try
        {
            URLConnection c = new URL(url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            if (c instanceof HttpURLConnection && ((HttpURLConnection) c).getResponseCode() >= 400)
            {
                throw new IOException("HTTP " + ((HttpURLConnection) c).getResponseCode() + " " + url);
            }
            in = c.getInputStream();
            byte[] buf = new byte[8192];
            long total = 0;
            for (int n; (n = in.read(buf)) > 0; total += n)
            {
                out.write(buf, 0, n);
            }
            return total;
        }
        finally
        {
            if (in != null)
            {
                in.close();
            }
            out.close();
        }
    }

    private static String read(String url) throws IOException
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        fetch(url, b);
        return b.toString("UTF-8");
    }

    private static final class Task implements Runnable
    {
        final String id, url;

        final File dir;

        int state, bitrate, next;

        long bytes;

        List<String> chunks;

        List<String> playlist;

        File playFile;

        Thread thread;

        Task(String id, String url)
        {
            this.id = id;
            this.url = url;
            dir = new File(folder(), id);
        }

        void start()
        {
            thread = new Thread(this, "eop-task-" + id);
            thread.start();
        }

        JSONObject toJson()
        {
            JSONObject o = new JSONObject();
            try
            {
                o.put("taskId", id).put("url", url).put("state", state).put("bitrate", bitrate).put("bytes", bytes)
                        .put("progress", chunks == null || chunks.isEmpty() ? 0 : next * 100 / chunks.size());
            }
            catch (JSONException e)
            {
                // names are fixed and values plain
            }
            return o;
        }

        // the chunk URLs; for a playlist also its local copy, chunk lines replaced by the file names
        private void listChunks() throws IOException
        {
            List<String> found = new ArrayList<String>();
            String base = url;
            if (url.contains(".m3u8"))
            {
                String text = read(base);
                if (text.contains("#EXT-X-STREAM-INF"))
                {
                    Matcher m = BANDWIDTH.matcher(text);
                    bitrate = m.find() ? Integer.parseInt(m.group(1)) : 0;
                    base = new URL(new URL(base), firstUri(text)).toString();
                    text = read(base);
                }
                playlist = new ArrayList<String>();
                for (String line : text.split("\r?\n"))
                {
                    boolean uri = !line.isEmpty() && !line.startsWith("#");
                    if (uri)
                    {
                        found.add(new URL(new URL(base), line.trim()).toString());
                    }
                    playlist.add(uri ? fileName(found.size() - 1, line.trim()) : line);
                }
                playFile = new File(dir, "index.m3u8");
            }
            else
            {
                found.add(url);
                playFile = new File(dir, fileName(0, url));
            }
            synchronized (OTTEop.class)
            {
                chunks = found;
                count(EXPECTED, bitrate, found.size());
            }
        }

        private String firstUri(String text) throws IOException
        {
            for (String line : text.split("\r?\n"))
            {
                if (!line.isEmpty() && !line.startsWith("#"))
                {
                    return line.trim();
                }
            }
            throw new IOException("no variant in " + url);
        }

        private String fileName(int i, String uri)
        {
            String path = uri.replaceAll("[?#].*", "");
            return i + "_" + path.substring(path.lastIndexOf('/') + 1);
        }

        public void run()
        {
            String chunk = url;
            try
            {
                if (chunks == null)
                {
                    listChunks();
                }
                dir.mkdirs();
                while (true)
                {
                    synchronized (OTTEop.class)
                    {
                        if (state != DOWNLOADING || next == chunks.size())
                        {
                            break;
                        }
                        chunk = chunks.get(next);
                    }
                    long n = fetch(chunk, new FileOutputStream(new File(dir, fileName(next, chunk))));
                    synchronized (OTTEop.class)
                    {
                        bytes += n;
                        next++;
                        count(RECEIVED, bitrate, state == DELETED ? 0 : 1);
                    }
                }
                if (playlist != null && next == chunks.size())
                {
                    FileOutputStream out = new FileOutputStream(playFile);
                    for (String line : playlist)
                    {
                        out.write((line + "\n").getBytes("UTF-8"));
                    }
                    out.close();
                }
            }
            catch (IOException e)
            {
                synchronized (OTTEop.class)
                {
                    if (state == DOWNLOADING)
                    {
                        state = FAILED;
                        failed++;
                        count(NONAVAILABLE, bitrate, 1);
                    }
                }
            }
            synchronized (OTTEop.class)
            {
                thread = null;
                if (state == DOWNLOADING && next == chunks.size())
                {
                    state = FINISHED;
                    completed++;
                }
                else if (state == DELETED)
                {
                    delete(dir);
                }
            }
        }
    }
}
