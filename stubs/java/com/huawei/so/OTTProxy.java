/*
 * Stand-in for the native proxy and SQM engine (the OTTProxy library). The proxy part fetches an
 * HLS playlist by HTTP (the master's BANDWIDTH/RESOLUTION variants, the chosen media playlist and
 * its first chunk), following redirects by hand, and counts requests, bytes, delays and failures.
 * It serves the engine on loopback: the master with the variants within the bitrate caps, the
 * first of them as its media playlist, cut for time-shift to start at the requested point.
 * The SQM part keeps options and data per handle; registration and uploads are HTTP POSTs to the
 * server URL given at registration (query "type=" the channel): state 1 when the server answers
 * 2xx (its "key=value" lines become options), 2 otherwise. Figures fed in are sorted into
 * histograms that each read hands out and clears. UVMOS scores are computed from their inputs.
 */
package com.huawei.so;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class OTTProxy {
    private static final String TAG = "OTTProxy";
    private static final AtomicLong IDS = new AtomicLong();
    private static final Map<Long, Proxy> PROXIES = new ConcurrentHashMap<Long, Proxy>();
    private static final Map<Long, Sqm> SQMS = new ConcurrentHashMap<Long, Sqm>();
    private static final Map<Long, JSONObject> UVMOS = new ConcurrentHashMap<Long, JSONObject>();
    // ts info type (0 received, 1 aborted, 2 none available, 3 expected) to offline data key
    private static final int[] TS_KEY = {4, 6, 7, 5};
    private static volatile long lastProxy;
    private static ServerSocket server;

    private OTTProxy() {
    }

    private static final class Proxy {
        // names starting upper case are request headers, the others options
        final Map<String, String> params = new ConcurrentHashMap<String, String>();
        final List<int[]> variants = new ArrayList<int[]>(); // bandwidth, width, height
        String playlist = "", finalUrl = "", mediaUrl = "", firstTs = "", chunkHost = "", chunkIp = "",
                errorIp = "", dns = "";
        String master, media; // served to the engine; media is read again once served
        int chunkPort, errorPort, redirects, indexReq, indexOk, chunkReq, chunkOk, failed, expected;
        long bytes, nanos, indexMs, chunkMs, firstPackage, lastError = System.nanoTime();
    }

    private static final class Sqm {
        final Map<Integer, String> opts = new ConcurrentHashMap<Integer, String>();
        final Map<Integer, List<double[]>> samples = new HashMap<Integer, List<double[]>>();
        final Map<Integer, Map<Long, Long>> chunks = new HashMap<Integer, Map<Long, Long>>();
        volatile int state;
        volatile String server = "", initData = "";
        volatile double mos;

        synchronized void add(int key, double value, double weight) {
            if (edges(key) != null) {
                List<double[]> list = samples.get(key);
                if (list == null) {
                    samples.put(key, list = new ArrayList<double[]>());
                }
                list.add(new double[] {value, weight});
            }
        }

        synchronized String histogram(int key) {
            double[] edges = edges(key);
            int[] counts = new int[edges.length + 1];
            List<double[]> list = samples.remove(key);
            if (list != null) {
                for (double[] s : list) {
                    int i = 0;
                    while (i < edges.length && s[0] >= edges[i]) {
                        i++;
                    }
                    counts[i] += (int) Math.round(s[1]);
                }
            }
            StringBuilder b = new StringBuilder();
            for (int c : counts) {
                b.append(b.length() > 0 ? "," : "").append(c);
            }
            return b.toString();
        }
    }

    private static final class Resp {
        int code = -1, redirects, port;
        String url, host = "", ip = "";
        byte[] data = new byte[0];
        long firstByteMs;

        String text() {
            return new String(data);
        }
    }

    /** Bucket edges of the histogram data keys; null for keys that are no histogram. */
    private static double[] edges(int key) {
        switch (key) {
            case 8:
                return new double[] {2, 5, 10, 30};
            case 10: case 31: case 32: case 33:
                return new double[] {2, 3, 4};
            case 12:
                return new double[] {25, 50, 75};
            case 13:
                return new double[] {-90, -80, -70, -60};
            case 14: case 15: case 16: case 17:
                return new double[] {1000, 2000, 4000, 8000};
            case 9: case 18: case 19: case 35: case 36: case 37: case 38: case 39: case 42:
                return new double[] {500, 1000, 2000, 5000};
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- proxy

    /** Creates slot 0, the proxy of the download queries. */
    public static int native_proxy_init() {
        if (!PROXIES.containsKey(0L)) {
            PROXIES.put(0L, new Proxy());
        }
        return 0;
    }

    public static long native_proxy_create() {
        long handle = IDS.incrementAndGet();
        PROXIES.put(handle, new Proxy());
        lastProxy = handle;
        return handle;
    }

    /** A new stream: fresh figures, the params kept. */
    public static int native_proxy_start(long handle) {
        Proxy old = PROXIES.get(handle);
        if (old == null) {
            return -1;
        }
        Proxy p = new Proxy();
        p.params.putAll(old.params);
        p.params.remove("seek");
        p.params.remove("tsTime");
        PROXIES.put(handle, p);
        lastProxy = handle;
        return 0;
    }

    public static void native_proxy_destroy(long handle) {
        PROXIES.remove(handle);
        if (lastProxy == handle) {
            lastProxy = 0;
        }
    }

    public static void native_proxy_set_param(long handle, String name, String value) {
        Proxy p = PROXIES.get(handle);
        if (p != null) {
            if (value == null) {
                p.params.remove(name);
            } else {
                p.params.put(name, value);
            }
        }
    }

    /** Opens url: master, the first variant within [min, max] (0: no bound), its first chunk. */
    public static int native_proxy_tsOpen(long handle, String url, int maxBitrate, int minBitrate, int ipv4Only) {
        Proxy p = PROXIES.get(handle);
        return p == null ? -1 : open(p, url, maxBitrate, minBitrate, ipv4Only);
    }

    private static int open(Proxy p, String url, int max, int min, int ipv4Only) {
        synchronized (p) {
            Resp r = fetch(p, url, false, ipv4Only);
            p.variants.clear();
            if (r.code / 100 != 2) {
                return -1;
            }
            p.playlist = r.text();
            p.finalUrl = p.mediaUrl = r.url;
            String media = p.playlist;
            String best = null;
            String lowest = null;
            String lowInf = null;
            int lowRate = Integer.MAX_VALUE;
            StringBuilder master = new StringBuilder();
            String[] lines = p.playlist.split("\r?\n");
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                if (line.startsWith("#EXT-X-STREAM-INF") && i + 1 < lines.length) {
                    String uri = lines[++i].trim();
                    int rate = parseInt(attr(line, "BANDWIDTH"));
                    String[] res = attr(line, "RESOLUTION").split("x");
                    p.variants.add(new int[] {rate, parseInt(res[0]), res.length > 1 ? parseInt(res[1]) : 0});
                    if (rate < lowRate) {
                        lowest = uri;
                        lowInf = line;
                        lowRate = rate;
                    }
                    if ((max > 0 && rate > max) || rate < min) {
                        continue;
                    }
                    line += "\n" + (best == null ? "media.m3u8" : resolve(r.url, uri));
                    best = best == null ? uri : best;
                }
                master.append(line).append('\n');
            }
            if (best == null && lowest != null) {
                master.append(lowInf).append("\nmedia.m3u8\n"); // none within the caps: the lowest
            }
            p.master = lowest != null ? master.toString() : null;
            Collections.sort(p.variants, new Comparator<int[]>() {
                public int compare(int[] a, int[] b) {
                    return a[0] < b[0] ? -1 : (a[0] == b[0] ? 0 : 1);
                }
            });
            if (lowest != null) {
                Resp m = fetch(p, resolve(r.url, best != null ? best : lowest), false, ipv4Only);
                media = m.code / 100 == 2 ? m.text() : "";
                p.mediaUrl = m.url;
            }
            p.media = media;
            p.expected = 0;
            p.firstTs = "";
            for (String line : media.split("\r?\n")) {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("#") && p.expected++ == 0) {
                    p.firstTs = resolve(p.mediaUrl, line);
                }
            }
            if (p.firstTs.length() > 0) {
                fetch(p, p.firstTs, true, ipv4Only);
            }
            return 0;
        }
    }

    /** The URL the engine plays: this proxy's master or media playlist, the final URL when no HLS. */
    private static String playUrl(long handle, Proxy p) {
        if (!p.playlist.startsWith("#EXTM3U")) {
            return p.finalUrl;
        }
        synchronized (OTTProxy.class) {
            try {
                if (server == null) {
                    server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
                    Thread t = new Thread(new Runnable() {
                        public void run() {
                            accept(server);
                        }
                    }, "OTTProxy-server");
                    t.setDaemon(true);
                    t.start();
                }
            } catch (IOException e) {
                Log.w(TAG, "no loopback server: " + e);
                return p.finalUrl;
            }
            return "http://127.0.0.1:" + server.getLocalPort() + "/" + handle
                    + (p.master != null ? "/master.m3u8" : "/media.m3u8");
        }
    }

    private static void accept(ServerSocket s) {
        while (true) {
            try {
                final Socket c = s.accept();
                new Thread(new Runnable() {
                    public void run() {
                        serve(c);
                    }
                }, "OTTProxy-serve").start();
            } catch (IOException e) {
                Log.w(TAG, "server: " + e);
                return;
            }
        }
    }

    /** Answers GET /handle/master.m3u8 and /handle/media.m3u8; the stream server's failure passes on. */
    private static void serve(Socket c) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
            String[] path = String.valueOf(in.readLine()).split(" ")[1].split("/");
            String header = in.readLine();
            while (header != null && header.length() > 0) {
                header = in.readLine(); // the engine's headers: the proxy sends its own upstream
            }
            Proxy p = path.length == 3 ? PROXIES.get((long) parseInt(path[1])) : null;
            Resp r = new Resp();
            r.code = 404;
            if (p != null && "master.m3u8".equals(path[2]) && p.master != null) {
                r.code = 200;
                r.data = p.master.getBytes("UTF-8");
            } else if (p != null && "media.m3u8".equals(path[2])) {
                synchronized (p) {
                    String text = p.media;
                    p.media = null;
                    if (text == null) {
                        Resp m = fetch(p, p.mediaUrl, false, 0);
                        text = m.code / 100 == 2 ? m.text() : null;
                        r.code = m.code;
                    }
                    if (text != null) {
                        r.code = 200;
                        r.data = media(p, text).getBytes("UTF-8");
                    }
                }
            }
            if (r.code < 0) {
                return; // the stream server gave no answer: none to the engine either
            }
            OutputStream out = c.getOutputStream();
            out.write(("HTTP/1.1 " + r.code + (r.code == 200 ? " OK" : " Error")
                    + "\r\nContent-Type: application/vnd.apple.mpegurl\r\nContent-Length: " + r.data.length
                    + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            out.write(r.data);
            out.flush();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "serve: " + e);
        } finally {
            try {
                c.close();
            } catch (IOException e) {
                Log.w(TAG, "close: " + e);
            }
        }
    }

    /**
     * The media playlist as the engine gets it: absolute segment URIs, and for time-shift cut to
     * start at the segment holding the point: the seek position (ms after the first segment), else
     * the time-shift time (UTC ms, 0 for live) shifted by timeDiff onto the stream's clock, against
     * the playlist's first date (without one the window ends now). The last segment always stays.
     */
    private static String media(Proxy p, String text) {
        String[] lines = text.split("\r?\n");
        long total = 0;
        long date = 0;
        for (String line : lines) {
            if (line.startsWith("#EXTINF:")) {
                total += millis(line);
            } else if (line.startsWith("#EXT-X-PROGRAM-DATE-TIME:") && date == 0) {
                try {
                    date = OffsetDateTime.parse(line.substring(25).trim()).toInstant().toEpochMilli();
                } catch (RuntimeException e) {
                    Log.w(TAG, "bad date " + line);
                }
            }
        }
        long diff = parseInt(p.params.get("timeDiff"));
        long ts = p.params.containsKey("tsTime") ? Long.parseLong(p.params.get("tsTime")) : 0;
        long from = p.params.containsKey("seek") ? parseInt(p.params.get("seek"))
                : ts > 0 ? ts + diff - (date > 0 ? date : System.currentTimeMillis() + diff - total) : 0;
        boolean cutting = from > 0;
        boolean skipUri = false;
        long at = 0;
        StringBuilder b = new StringBuilder();
        for (String line : lines) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                long d = millis(line);
                if (cutting && at + d <= from && at + d < total) {
                    at += d;
                    skipUri = true;
                    continue;
                }
                if (cutting && date > 0) {
                    b.append("#EXT-X-PROGRAM-DATE-TIME:").append(Instant.ofEpochMilli(date + at)).append('\n');
                }
                cutting = false;
            } else if (cutting && line.startsWith("#EXT-X-PROGRAM-DATE-TIME:")) {
                continue;
            } else if (line.length() > 0 && !line.startsWith("#")) {
                if (skipUri) {
                    skipUri = false;
                    continue;
                }
                line = resolve(p.mediaUrl, line);
            }
            b.append(line).append('\n');
        }
        return b.toString();
    }

    private static long millis(String extinf) {
        try {
            return Math.round(Double.parseDouble(extinf.substring(8).split(",")[0].trim()) * 1000);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Resp fetch(Proxy p, String url, boolean chunk, int ipv4Only) {
        Map<String, String> headers = new HashMap<String, String>();
        for (Map.Entry<String, String> e : p.params.entrySet()) {
            if (Character.isUpperCase(e.getKey().charAt(0))) {
                headers.put(e.getKey(), e.getValue());
            }
        }
        long t0 = System.nanoTime();
        Resp r = http(url, null, headers);
        if (r.code / 100 != 2 && "1".equals(p.params.get("cdn"))) {
            r = http(url, null, headers); // disaster recovery: one more try
        }
        long nanos = System.nanoTime() - t0;
        long ms = nanos / 1000000;
        r.ip = lookup(p, r.host, ipv4Only == 1);
        boolean ok = r.code / 100 == 2;
        p.bytes += r.data.length;
        p.nanos += nanos;
        p.redirects += r.redirects;
        if (chunk) {
            p.chunkReq++;
            p.chunkHost = r.host;
            p.chunkIp = r.ip;
            p.chunkPort = r.port;
            if (ok) {
                p.chunkOk++;
                p.chunkMs += ms;
                if (p.firstPackage == 0) {
                    p.firstPackage = Math.max(1, r.firstByteMs);
                }
            } else {
                p.errorIp = r.ip;
                p.errorPort = r.port;
            }
        } else {
            p.indexReq++;
            if (ok) {
                p.indexOk++;
                p.indexMs += ms;
            }
        }
        if (!ok) {
            p.failed++;
            p.lastError = System.nanoTime();
        }
        for (Sqm s : SQMS.values()) {
            s.add(chunk ? 19 : 18, ms, 1);
            if (ms > 0) {
                s.add(14, r.data.length * 8.0 / ms, 1);
            }
        }
        if (parseInt(p.params.get("trace")) > 0) {
            Log.i(TAG, "GET " + url + " -> " + r.code + " " + r.data.length + " bytes " + ms + " ms");
        }
        return r;
    }

    /** Resolves host once per proxy and records "(host,ip,ms)" for the start-up event. */
    private static String lookup(Proxy p, String host, boolean ipv4Only) {
        if (host.length() == 0) {
            return "";
        }
        long t0 = System.nanoTime();
        String ip = "";
        try {
            for (InetAddress a : InetAddress.getAllByName(host)) {
                if (!ipv4Only || a instanceof Inet4Address) {
                    ip = a.getHostAddress();
                    break;
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "dns " + host + ": " + e);
        }
        if (!p.dns.contains("(" + host + ",")) {
            p.dns += (p.dns.length() > 0 ? "," : "") + "(" + host + "," + ip + "," + (System.nanoTime() - t0) / 1000000 + ")";
        }
        return ip;
    }

    private static Resp http(String url, String post, Map<String, String> headers) {
        Resp r = new Resp();
        r.url = url;
        long t0 = System.nanoTime();
        try {
            while (true) {
                URL u = new URL(r.url);
                r.host = u.getHost();
                r.port = u.getPort() > 0 ? u.getPort() : u.getDefaultPort();
                HttpURLConnection c = (HttpURLConnection) u.openConnection();
                c.setInstanceFollowRedirects(false);
                c.setConnectTimeout(5000);
                c.setReadTimeout(5000);
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    c.setRequestProperty(h.getKey(), h.getValue());
                }
                if (post != null) {
                    c.setDoOutput(true);
                    OutputStream out = c.getOutputStream();
                    out.write(post.getBytes("UTF-8"));
                    out.close();
                }
                r.code = c.getResponseCode();
                r.firstByteMs = (System.nanoTime() - t0) / 1000000;
                String location = c.getHeaderField("Location");
                if (r.code / 100 == 3 && location != null && r.redirects < 5) {
                    r.redirects++;
                    r.url = new URL(u, location).toString();
                    c.disconnect();
                    continue;
                }
                InputStream in = r.code < 400 ? c.getInputStream() : c.getErrorStream();
                if (in != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0;) {
                        bos.write(buf, 0, n);
                    }
                    in.close();
                    r.data = bos.toByteArray();
                }
                return r;
            }
        } catch (IOException e) {
            Log.w(TAG, r.url + ": " + e);
            r.code = -1;
        }
        return r;
    }

    private static String resolve(String base, String uri) {
        try {
            return new URL(new URL(base), uri).toString();
        } catch (IOException e) {
            return uri;
        }
    }

    private static String attr(String line, String name) {
        Matcher m = Pattern.compile("[:,]" + name + "=\"?([^\",]*)").matcher(line);
        return m.find() ? m.group(1) : "";
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Proxy last() {
        Proxy p = PROXIES.get(lastProxy);
        return p != null && lastProxy > 0 ? p : new Proxy();
    }

    public static long getLastProxy() {
        return lastProxy;
    }

    public static int[] native_proxy_get_bitrates(long handle) {
        Proxy p = PROXIES.get(handle);
        int[] rates = new int[p == null ? 0 : p.variants.size()];
        for (int i = 0; i < rates.length; i++) {
            rates[i] = p.variants.get(i)[0];
        }
        return rates;
    }

    public static int native_proxy_get_resolution_width(long handle, int bitrate) {
        return resolution(handle, bitrate, 1);
    }

    public static int native_proxy_get_resolution_height(long handle, int bitrate) {
        return resolution(handle, bitrate, 2);
    }

    private static int resolution(long handle, int bitrate, int index) {
        Proxy p = PROXIES.get(handle);
        if (p != null) {
            for (int[] v : p.variants) {
                if (v[0] == bitrate) {
                    return v[index];
                }
            }
        }
        return 0;
    }

    /** finalUrl, mediaUrl, chunkHost, chunkIp, chunkPort, firstPackage (ms), speed (KB/s), playUrl. */
    public static String native_proxy_get_info(long handle, String name) {
        Proxy p = PROXIES.get(handle);
        if (p == null) {
            return "";
        }
        if ("playUrl".equals(name)) {
            return playUrl(handle, p);
        }
        if ("speed".equals(name)) {
            return String.valueOf(p.nanos > 0 ? p.bytes * 1e9 / p.nanos / 1024 : 0);
        }
        String[] values = {p.finalUrl, p.mediaUrl, p.chunkHost, p.chunkIp, String.valueOf(p.chunkPort),
                String.valueOf(p.firstPackage)};
        int i = Arrays.asList("finalUrl", "mediaUrl", "chunkHost", "chunkIp", "chunkPort",
                "firstPackage").indexOf(name);
        return i < 0 ? "" : values[i];
    }

    public static long native_proxy_get_http_received_bytes(long handle) {
        Proxy p = PROXIES.get(handle);
        return p == null ? -1 : p.bytes;
    }

    /** The redirects since the last reading. */
    public static int native_proxy_get_redirect_num(long handle) {
        Proxy p = PROXIES.get(handle);
        if (p == null) {
            return -1;
        }
        synchronized (p) {
            int n = p.redirects;
            p.redirects = 0;
            return n;
        }
    }

    public static String native_proxy_get_playlist_content() {
        return last().playlist;
    }

    public static String native_proxy_get_ts_request_url() {
        return last().firstTs;
    }

    public static int native_proxy_get_ts_request_num() {
        return last().chunkReq;
    }

    public static int native_proxy_get_http_request_failed_num() {
        return last().failed;
    }

    /** "bandwidth,width,height" of variant index of the stream at url. */
    public static String native_proxy_get_stream_info(String url, int index) {
        Proxy p = new Proxy();
        open(p, url, 0, 0, 0);
        if (index < 0 || index >= p.variants.size()) {
            return "";
        }
        int[] v = p.variants.get(index);
        return v[0] + "," + v[1] + "," + v[2];
    }

    // ---------------------------------------------------------------- SQM

    private static Sqm sqm(long handle) {
        Sqm s = SQMS.get(handle);
        return s != null ? s : new Sqm();
    }

    public static long initNative() {
        long handle = IDS.incrementAndGet();
        SQMS.put(handle, new Sqm());
        return handle;
    }

    public static void releaseNative(long handle) {
        SQMS.remove(handle);
    }

    public static int getStateNative(long handle) {
        Sqm s = SQMS.get(handle);
        return s == null ? 2 : s.state;
    }

    /** Registers in the background; getStateNative tells the outcome. */
    public static int regisiterNative(long handle, String url, String initData) {
        final Sqm s = SQMS.get(handle);
        if (s == null) {
            return -1;
        }
        s.server = url;
        s.initData = initData;
        s.state = 0;
        new Thread(new Runnable() {
            public void run() {
                Resp r = post(s, 0, s.initData);
                if (r.code / 100 == 2) {
                    for (String line : r.text().split("\r?\n")) {
                        int eq = line.indexOf('=');
                        if (eq > 0) {
                            int key = parseInt(line.substring(0, eq));
                            s.opts.put(key, line.substring(eq + 1).trim());
                        }
                    }
                }
                s.state = r.code / 100 == 2 ? 1 : 2;
            }
        }, "SQM-register").start();
        return 0;
    }

    /** A new binding with the server: registers again. */
    public static void resetStunNative(long handle) {
        Sqm s = SQMS.get(handle);
        if (s != null) {
            regisiterNative(handle, s.server, s.initData);
        }
    }

    private static Resp post(Sqm s, int channel, String body) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "text/plain; charset=UTF-8");
        String user = s.opts.get(0);
        if (user != null && user.length() > 0) {
            String pair = user + ":" + s.opts.get(1);
            headers.put("Authorization", "Basic " + Base64.encodeToString(pair.getBytes(), Base64.NO_WRAP));
        }
        String server = s.server;
        return http(server + (server.indexOf('?') < 0 ? '?' : '&') + "type=" + channel, body == null ? "" : body, headers);
    }

    /** 0 when the server takes it, else the server's status; -1 when not registered or unreachable. */
    public static int uploadLogNative(long handle, int type, String log) {
        Sqm s = SQMS.get(handle);
        if (s == null || s.state != 1) {
            return -1;
        }
        int code = post(s, type, log).code;
        return code / 100 == 2 ? 0 : code;
    }

    public static void setOptNative(long handle, int opt, String value) {
        Sqm s = sqm(handle);
        if (value == null) {
            return;
        }
        if (opt == 26) {
            vmos(s, handle, value);
            return;
        }
        s.opts.put(opt, value);
        setDataNative(handle, opt, value);
    }

    /** A figure: "value" or "value,weight" (e.g. "kbps,seconds"). */
    public static void setDataNative(long handle, int key, String value) {
        if (value != null && edges(key) != null) {
            String[] f = value.split(",");
            try {
                sqm(handle).add(key, Double.parseDouble(f[0].trim()), f.length > 1 ? Double.parseDouble(f[1].trim()) : 1);
            } catch (NumberFormatException e) {
                Log.w(TAG, "data " + key + " not a number: " + value);
            }
        }
    }

    /** A UVMOS result (as uvmosCalcSegmentNative gives it) goes to the server and the histograms. */
    private static void vmos(Sqm s, long handle, String value) {
        uploadLogNative(handle, 26, value);
        try {
            JSONObject o = new JSONObject(value);
            double duration = o.optDouble("duration", 1);
            s.mos = o.getDouble("uvmos");
            s.add(10, s.mos, 1);
            s.add(31, o.getDouble("sQuality"), duration);
            s.add(32, o.getDouble("sView"), duration);
            s.add(33, o.getDouble("sInteraction"), 1);
        } catch (JSONException e) {
            Log.w(TAG, "vmos info: " + e);
        }
    }

    public static int getOptIntegerNative(long handle, int opt) {
        return parseInt(getOptStringNative(handle, opt));
    }

    public static String getOptStringNative(long handle, int opt) {
        String v = sqm(handle).opts.get(opt);
        return v == null ? "" : v;
    }

    public static void native_proxy_sqm_set_ts_info(long handle, long bitrate, long count, int type) {
        Sqm s = SQMS.get(handle);
        if (s != null && type >= 0 && type < TS_KEY.length) {
            synchronized (s) {
                Map<Long, Long> m = s.chunks.get(TS_KEY[type]);
                if (m == null) {
                    s.chunks.put(TS_KEY[type], m = new TreeMap<Long, Long>());
                }
                m.put(bitrate, count);
            }
        }
    }

    public static void native_eop_sqm_init() {
        for (Sqm s : SQMS.values()) {
            synchronized (s) {
                s.chunks.clear();
            }
        }
    }

    public static int getDataIntegerNative(long handle, int index, int key) {
        return parseInt(getDataStringNative(handle, index, key));
    }

    /** The figure of a data key; the proxy's figures come from the last proxy. */
    public static String getDataStringNative(long handle, int index, int key) {
        Sqm s = sqm(handle);
        Proxy p = last();
        switch (key) {
            case 0:
                return String.valueOf(p.chunkOk);
            case 1:
                return String.valueOf(p.expected);
            case 2:
                return String.valueOf(p.chunkReq - p.chunkOk);
            case 3:
                return String.valueOf(Math.max(0, p.expected - p.chunkOk));
            case 4: case 5: case 6: case 7:
                synchronized (s) {
                    Map<Long, Long> m = s.chunks.get(key);
                    StringBuilder b = new StringBuilder();
                    if (m != null) {
                        for (Map.Entry<Long, Long> e : m.entrySet()) {
                            b.append(b.length() > 0 ? "," : "").append(e.getKey()).append(':').append(e.getValue());
                        }
                    }
                    return b.toString();
                }
            case 12:
                Runtime rt = Runtime.getRuntime();
                s.add(12, 100.0 * (rt.totalMemory() - rt.freeMemory()) / rt.maxMemory(), 1);
                return s.histogram(12);
            case 23:
                return p.errorIp;
            case 44:
                return String.valueOf(p.errorPort);
            case 24:
                return String.valueOf((System.nanoTime() - p.lastError) / 1000000000L);
            case 25:
                return String.valueOf(p.nanos > 0 ? p.bytes * 8000000L / p.nanos : 0);
            case 26:
                return s.mos > 0 ? String.valueOf(s.mos) : "";
            case 27:
                return String.valueOf(p.indexReq);
            case 28:
                return String.valueOf(p.indexOk);
            case 29:
                return String.valueOf(p.indexOk > 0 ? p.indexMs / p.indexOk : 0);
            case 30:
                return String.valueOf(p.chunkOk > 0 ? p.chunkMs / p.chunkOk : 0);
            case 40:
                return String.valueOf(p.chunkReq);
            case 41:
                return String.valueOf(p.chunkOk);
            case 45:
                synchronized (s) {
                    return s.samples.isEmpty() ? "0" : "1";
                }
            case 47: case 48:
                try {
                    URL u = new URL(s.server);
                    return key == 48 ? String.valueOf(u.getPort() > 0 ? u.getPort() : u.getDefaultPort())
                            : InetAddress.getByName(u.getHost()).getHostAddress();
                } catch (IOException e) {
                    return "";
                }
            case 49:
                return p.dns;
            default:
                return edges(key) == null ? "" : s.histogram(key);
        }
    }

    // ---------------------------------------------------------------- UVMOS

    public static long uvmosRegisterNative(String mediaInfo) {
        try {
            JSONObject media = new JSONObject(mediaInfo);
            long handle = IDS.incrementAndGet();
            UVMOS.put(handle, media);
            return handle;
        } catch (JSONException e) {
            return 0;
        }
    }

    public static int uvmosUnRegisterNative(long handle) {
        return UVMOS.remove(handle) != null ? 0 : -1;
    }

    /** segment: bitrate (kbps), duration (s), stallCount, stallDuration (ms), startupTime (ms). */
    public static String uvmosCalcSegmentNative(long handle, String segment) {
        JSONObject media = UVMOS.get(handle);
        try {
            return media == null ? "" : score(media, new JSONObject(segment)).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /** statistics: bandwidth (kbps), lossRate (0..1), rtt (ms); the plan plays what the link carries. */
    public static String uvmosCalcNetworkPlan(String mediaInfo, String statistics) {
        try {
            JSONObject media = new JSONObject(mediaInfo);
            JSONObject net = new JSONObject(statistics);
            double kbps = media.getDouble("bitrate");
            double carried = net.optDouble("bandwidth", kbps) * (1 - net.optDouble("lossRate", 0));
            JSONObject segment = new JSONObject().put("bitrate", Math.min(kbps, carried)).put("duration", 1)
                    .put("startupTime", 3 * net.optDouble("rtt", 0));
            return score(media, segment).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * sQuality: 1 + 4 * bitrate / reference, where the reference is width * height / 400 kbps
     * (capped at 5). sView: 5 - 0.5 per stall - 8 * stalled share of the segment. sInteraction:
     * 5 - start-up seconds. Each between 1 and 5; uvmos is their mean.
     */
    private static JSONObject score(JSONObject media, JSONObject seg) throws JSONException {
        double kbps = seg.optDouble("bitrate", media.optDouble("bitrate", 0));
        double reference = Math.max(1, media.optInt("width") * media.optInt("height")) / 400.0;
        double duration = Math.max(1, seg.optDouble("duration", 1));
        double quality = clamp(1 + 4 * kbps / reference);
        double view = clamp(5 - 0.5 * seg.optInt("stallCount") - 8 * seg.optDouble("stallDuration", 0) / (duration * 1000));
        double interaction = clamp(5 - seg.optDouble("startupTime", 0) / 1000);
        return new JSONObject().put("sQuality", quality).put("sView", view).put("sInteraction", interaction)
                .put("uvmos", Math.round((quality + view + interaction) / 3 * 100) / 100.0).put("duration", duration);
    }

    private static double clamp(double v) {
        return Math.round(Math.max(1, Math.min(5, v)) * 100) / 100.0;
    }
}
