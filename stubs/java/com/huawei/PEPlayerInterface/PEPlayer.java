/*
 * Stand-in for the playback engine. It reads the URL it is given over HTTP (an HLS master playlist
 * is followed to its first variant's media playlist; a DASH MPD gives its duration and
 * representations), keeps the engine state, moves the position by the wall clock while playing
 * and reports to its listener from its own thread. Nothing is decoded or drawn.
 *
 * States: 0 idle, 1 URL set, 2 opening, 3 buffering, 4 playing, 5 paused, 6 stopped or ended,
 * 7 error. Times are in ms. The buffer (209520535) is the seconds of media ahead of the
 * position up to the end of VOD or of the live window (all of it is known once the playlist is
 * read), capped by the buffering time in seconds (490595102) when one is set.
 */
package com.huawei.PEPlayerInterface;

import com.huawei.ca.OTTCA;
import com.huawei.dmpbase.PlayerLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PEPlayer {
    private static final String TAG = "PEPlayer";
    private static final Pattern ATTR = Pattern.compile("([A-Za-z0-9-]+)=(\"[^\"]*\"|[^,\\s>]*)");

    private ScheduledExecutorService worker;
    private PEPlayerListener listener;
    private PEPlayerListener segListener;
    private PEPlayerListener bwListener;
    private final Map<Integer, Object> params = new HashMap<Integer, Object>();
    private int decodeType;
    private int state = 0;
    private String url;
    /** Raised by SetUrl, Stop and Release so a load still running is dropped. */
    private int generation;
    private Media media;
    private Variant cur;
    private String curAudio;
    private String curSubtitle;
    private int basePos;
    private long baseClock;
    private float rate = 1.0F;
    private int segIndex = -1;
    private PEError lastError;

    public static String pePlayer_GetVersion() {
        return "PEPlayer stand-in 1.0";
    }

    /**
     * Starts the engine thread; owner only names it.
     */
    public synchronized int pePlayer_Init(Object owner, PEPlayerListener eventListener) {
        if (eventListener == null) {
            return -1;
        }
        listener = eventListener;
        if (worker == null) {
            final String name = "PEPlayer " + owner;
            worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, name);
                    t.setDaemon(true);
                    return t;
                }
            });
            worker.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    tick();
                }
            }, 100, 100, TimeUnit.MILLISECONDS);
        }
        state = 0;
        return 0;
    }

    public synchronized void setPEPlayerSetBWSwitchMonitorListener(PEPlayerListener l) {
        bwListener = l;
    }

    public synchronized void setPEPlayerSetSegMonitorListener(PEPlayerListener l) {
        segListener = l;
    }

    /**
     * Decoder choice (0 soft, 1 hard); nothing is decoded here, it is only kept.
     */
    public synchronized void setPEPara(int type) {
        decodeType = type;
        PlayerLog.i(TAG, "decode type " + decodeType);
    }

    /**
     * -2 before init or after release, -1 for an empty or malformed URL. Drops the current media.
     */
    public synchronized int pePlayer_SetUrl(String newUrl) {
        if (worker == null) {
            return -2;
        }
        if (newUrl == null || newUrl.length() == 0) {
            return -1;
        }
        try {
            new URL(newUrl);
        } catch (MalformedURLException e) {
            PlayerLog.e(TAG, "bad url " + newUrl);
            return -1;
        }
        generation++;
        url = newUrl;
        media = null;
        cur = null;
        curAudio = null;
        curSubtitle = null;
        lastError = null;
        basePos = 0;
        state = 1;
        return 0;
    }

    /**
     * Reads the URL on the engine thread. Reports prepared, video info, buffering update and
     * buffering finished (state 3), or error (state 7).
     */
    public synchronized int pePlayer_Start() {
        if (worker == null || url == null) {
            return -1;
        }
        final int gen = ++generation;
        final String target = url;
        state = 2;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                load(gen, target);
            }
        });
        return 0;
    }

    public synchronized int pePlayer_Play() {
        if (media == null || state < 3 || state > 5) {
            return -1;
        }
        if (state != 4) {
            baseClock = System.currentTimeMillis();
            state = 4;
        }
        return 0;
    }

    public synchronized int pePlayer_Pause() {
        if (state != 3 && state != 4) {
            return -1;
        }
        anchor();
        state = 5;
        return 0;
    }

    public synchronized int pePlayer_Stop() {
        if (worker == null) {
            return -1;
        }
        generation++;
        anchor();
        state = 6;
        return 0;
    }

    /**
     * Before the media is read the point is kept as the start position. A VOD point is held
     * within 0..duration. The engine then buffers again.
     */
    public synchronized int pePlayer_SeekTo(int msec) {
        if (state == 1 || state == 2) {
            params.put(208754334, msec);
            return 0;
        }
        if (media == null) {
            return -1;
        }
        basePos = clamp(msec);
        baseClock = System.currentTimeMillis();
        rebuffer();
        return 0;
    }

    public synchronized void pePlayer_Release() {
        generation++;
        if (worker != null) {
            worker.shutdownNow();
            worker = null;
        }
        listener = null;
        media = null;
        cur = null;
        state = 0;
    }

    public synchronized int pePlayer_GetState() {
        return state;
    }

    public synchronized PEError pePlayer_GetLastError() {
        return lastError;
    }

    /**
     * 0 when there is a surface (558728097) to draw on, else -1.
     */
    public synchronized int pePlayer_RedrawFrame() {
        return params.get(558728097) != null ? 0 : -1;
    }

    /**
     * Selects a plug-in by name, the same as key 540639959.
     */
    public synchronized int pePlayer_Select(String name) {
        params.put(540639959, name);
        return 0;
    }

    /**
     * Keeps every value; the engine reads back the start position (208754334), the buffering time
     * (490595102), the preferred languages, the subtitle and CC keys and the surface. 387434040 carries VMX data, which needs the
     * CA registration to succeed; 388900630 caps the bitrate; an aspect of mode 2 needs both
     * ratios.
     */
    public synchronized int pePlayer_SetParam(int key, Object value) {
        if (key == 387434040) {
            return OTTCA.vmxRegister((VeriMatrixCaInfo) value) == 0 ? 0 : -1;
        }
        if (key == 192259021) {
            PEAspectRatio aspect = (PEAspectRatio) value;
            if (aspect.mode < 0 || aspect.mode > 2
                    || (aspect.mode == 2 && (aspect.widthRatio <= 0 || aspect.heightRatio <= 0))) {
                return -1;
            }
        }
        params.put(key, value);
        if (key == 388900630 && cur != null && cur.bandwidth > (Integer) value) {
            switchVariant((Integer) value, false);
        }
        return 0;
    }

    /**
     * 204309409 designated bitrate and 210098066 smooth switch pick the highest variant not
     * above the value (else the lowest); 192735132 audio language; 510752545 play rate;
     * 494716828 subtitle language ("" is off). All but the smooth and subtitle switches buffer
     * again.
     */
    public synchronized int pePlayer_Switch(int key, Object value) {
        switch (key) {
            case 204309409:
                return switchVariant((Integer) value, true);
            case 210098066:
                return switchVariant((Integer) value, false);
            case 192735132:
                curAudio = (String) value;
                anchor();
                rebuffer();
                return 0;
            case 510752545:
                anchor();
                rate = (Float) value;
                rebuffer();
                return 0;
            case 494716828:
                curSubtitle = (String) value;
                return 0;
            default:
                return -1;
        }
    }

    public synchronized Object pePlayer_GetInfo(int key) {
        switch (key) {
            case 243122910: // duration
                return media != null ? media.duration : 0;
            case 442120087: // position
                return position();
            case 209520535: // buffered seconds ahead of the position
                return buffered();
            case 442119822: // absolute time of the position
                return media != null ? Long.valueOf(media.timeBase + position()) : null;
            case 541951001:
                return cur != null ? new PEVideoInfo(cur.width, cur.height, cur.bandwidth, cur.codecs) : null;
            case 442118945: // current bitrate
                return cur != null ? Integer.valueOf(cur.bandwidth) : null;
            case 540346013: // frame rate, declared and played alike
            case 541918877:
                return cur != null ? cur.fps : null;
            case 192505694: // audio languages
                return media != null ? media.audio.toArray(new String[0]) : null;
            case 494716318: // webvtt languages
                return media != null ? media.subtitles.toArray(new String[0]) : null;
            case 288675286: // closed captions
                return media == null || media.ccNames.isEmpty() ? null : media.ccLangs();
            case 442118878:
                return curAudio;
            case 442120030:
                return curSubtitle;
            case 292910733: // SMPTE language while SMPTE is on
                return Integer.valueOf(1).equals(params.get(492677017)) ? params.get(492677014) : null;
            case 292910928:
                return params.get(492677017);
            case 288675664: // CC on/off
                return params.get(490595149);
            case 288674646: // CC channel
                return params.get(490595158);
            default:
                return params.get(key);
        }
    }

    /**
     * VOD ends at the duration; a live window's end moves on with the clock from when it was read.
     */
    private int end() {
        return media.vod ? media.duration : (int) (media.duration + System.currentTimeMillis() - media.readClock);
    }

    private int clamp(int msec) {
        return Math.max(0, Math.min(msec, end()));
    }

    private int position() {
        long pos = basePos;
        if (state == 4) {
            pos += (long) ((System.currentTimeMillis() - baseClock) * rate);
        }
        return media != null && media.vod ? (int) Math.min(pos, media.duration) : (int) pos;
    }

    private void anchor() {
        basePos = position();
        baseClock = System.currentTimeMillis();
    }

    private int buffered() {
        if (media == null || state < 3 || state > 5) {
            return 0;
        }
        int ahead = Math.max(0, end() - position()) / 1000;
        Object limit = params.get(490595102);
        if (limit instanceof Integer && (Integer) limit > 0) {
            ahead = Math.min(ahead, (Integer) limit);
        }
        return ahead;
    }

    private void rebuffer() {
        if (media == null) {
            return;
        }
        state = 3;
        post(205649550);
        post(205587672);
    }

    private int switchVariant(int bitrate, boolean flush) {
        if (cur == null) {
            return -1;
        }
        Variant pick = null;
        Variant lowest = cur;
        for (Variant v : media.variants) {
            if (v.bandwidth <= bitrate && (pick == null || v.bandwidth > pick.bandwidth)) {
                pick = v;
            }
            if (v.bandwidth < lowest.bandwidth) {
                lowest = v;
            }
        }
        if (pick == null) {
            pick = lowest;
        }
        if (pick != cur) {
            final PEBWSwitchInfo info = new PEBWSwitchInfo(cur.bandwidth, pick.bandwidth);
            cur = pick;
            post(210105998);
            post(541951001);
            final PEPlayerListener l = bwListener;
            if (l != null) {
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        l.onPEPlayerBWSwitchMonitor(info);
                    }
                });
            }
        }
        if (flush) {
            anchor();
            rebuffer();
        }
        return 0;
    }

    private void post(final int event) {
        final PEPlayerListener l = listener;
        if (worker != null && l != null) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    l.onPEPlayerEvent(event);
                }
            });
        }
    }

    private void load(int gen, String target) {
        Media m = new Media();
        PEError error = null;
        try {
            m.read(target);
            if (!m.variants.isEmpty() && m.segUrls.isEmpty() && !m.dash) {
                m.read(new URL(new URL(m.location), m.variants.get(0).uri).toString());
            }
            if (!m.dash && m.segUrls.isEmpty()) {
                throw new LoadError(3, 0, "no media segments in " + target);
            }
        } catch (LoadError e) {
            PlayerLog.e(TAG, e.getMessage());
            error = e.error;
        } catch (Exception e) {
            // a variant URI or a number the engine cannot read
            PlayerLog.e(TAG, "bad playlist " + e);
            error = new PEError(3, 0);
        }
        synchronized (this) {
            if (gen != generation) {
                return;
            }
            if (error != null) {
                lastError = error;
                state = 7;
                post(259114588);
                return;
            }
            m.readClock = System.currentTimeMillis();
            if (m.timeBase == 0) {
                m.timeBase = m.readClock - m.duration;
            }
            media = m;
            cur = m.variants.isEmpty() ? null : m.variants.get(0);
            // the preferred languages (238880145 audio, 238880606 text) win when the stream has them
            curAudio = m.audio.contains(params.get(238880145)) ? (String) params.get(238880145) : m.defaultAudio;
            curSubtitle = m.subtitles.contains(params.get(238880606)) ? (String) params.get(238880606) : null;
            Object start = params.remove(208754334);
            basePos = start instanceof Integer ? clamp((Integer) start) : 0;
            rate = 1.0F;
            segIndex = -1;
            state = 3;
            PlayerLog.i(TAG, "prepared " + target + " duration " + m.duration + " vod " + m.vod);
            post(443610766);
            if (cur != null) {
                post(541951001);
            }
            post(205649550);
            post(205587672);
        }
    }

    /**
     * Every 100 ms while playing: the segment report and, for VOD, the end at the duration.
     */
    private void tick() {
        PESegDownInfo seg = null;
        PEPlayerListener segL;
        PEPlayerListener l;
        boolean end = false;
        synchronized (this) {
            if (state != 4) {
                return;
            }
            int pos = position();
            int index = media.segmentAt(pos);
            if (index >= 0 && index != segIndex) {
                segIndex = index;
                seg = new PESegDownInfo(media.segUrls.get(index), media.segDurations.get(index));
            }
            if (media.vod && pos >= media.duration) {
                anchor();
                state = 6;
                end = true;
            }
            segL = segListener;
            l = listener;
        }
        try {
            if (seg != null && segL != null) {
                segL.onPEPlayerSegMonitor(seg);
            }
            if (end && l != null) {
                l.onPEPlayerEvent(443864209);
            }
        } catch (RuntimeException e) {
            PlayerLog.e(TAG, e);
        }
    }

    private static final class LoadError extends Exception {
        final PEError error;

        LoadError(int code, int spec, String message) {
            super(message);
            error = new PEError(code, spec);
        }
    }

    private static final class Variant {
        int bandwidth;
        int width;
        int height;
        String codecs;
        Float fps;
        String uri;
    }

    /**
     * What the engine learnt from the playlists.
     */
    private static final class Media {
        boolean dash;
        boolean vod;
        int duration;
        /** Absolute time of position 0: the first PROGRAM-DATE-TIME, else the window ends when read. */
        long timeBase;
        long readClock;
        final List<Variant> variants = new ArrayList<Variant>();
        final List<String> segUrls = new ArrayList<String>();
        final List<Integer> segDurations = new ArrayList<Integer>();
        final List<String> audio = new ArrayList<String>();
        final List<String> subtitles = new ArrayList<String>();
        final List<String> ccNames = new ArrayList<String>();
        final List<Long> ccSeq = new ArrayList<Long>();
        String defaultAudio;
        /** The URL last read, after redirects. */
        String location;

        void read(String target) throws LoadError, MalformedURLException {
            String text = fetch(target);
            if (text.contains("<MPD")) {
                readMpd(text);
            } else if (text.startsWith("#EXTM3U")) {
                readHls(new URL(location), text);
            } else {
                throw new LoadError(3, 0, "not a playlist: " + target);
            }
        }

        private void readHls(URL base, String text) throws MalformedURLException {
            String[] lines = text.split("\r?\n");
            double total = 0;
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i].trim();
                if (line.startsWith("#EXT-X-STREAM-INF:")) {
                    Map<String, String> a = attrs(line.substring(line.indexOf(':') + 1));
                    Variant v = new Variant();
                    v.bandwidth = toInt(a.get("BANDWIDTH"));
                    String res = a.get("RESOLUTION");
                    if (res != null && res.indexOf('x') > 0) {
                        v.width = toInt(res.substring(0, res.indexOf('x')));
                        v.height = toInt(res.substring(res.indexOf('x') + 1));
                    }
                    v.codecs = a.get("CODECS");
                    v.fps = toFps(a.get("FRAME-RATE"));
                    v.uri = nextUri(lines, i);
                    if (v.uri != null) {
                        variants.add(v);
                    }
                } else if (line.startsWith("#EXT-X-MEDIA:")) {
                    Map<String, String> a = attrs(line.substring(line.indexOf(':') + 1));
                    String lang = a.containsKey("LANGUAGE") ? a.get("LANGUAGE") : a.get("NAME");
                    String type = a.get("TYPE");
                    if ("AUDIO".equals(type)) {
                        audio.add(lang);
                        if ("YES".equals(a.get("DEFAULT"))) {
                            defaultAudio = lang;
                        }
                    } else if ("SUBTITLES".equals(type)) {
                        subtitles.add(lang);
                    } else if ("CLOSED-CAPTIONS".equals(type)) {
                        ccNames.add(lang);
                        ccSeq.add((long) toInt(String.valueOf(a.get("INSTREAM-ID")).replaceAll("\\D", "")));
                    }
                } else if (line.startsWith("#EXTINF:")) {
                    String uri = nextUri(lines, i);
                    double seconds = Double.parseDouble(line.substring(8).split(",")[0].trim());
                    if (uri != null) {
                        segUrls.add(new URL(base, uri).toString());
                        segDurations.add((int) Math.round(seconds * 1000));
                        total += seconds;
                    }
                } else if (line.startsWith("#EXT-X-ENDLIST")) {
                    vod = true;
                } else if (line.startsWith("#EXT-X-PROGRAM-DATE-TIME:") && segUrls.isEmpty()) {
                    try {
                        timeBase = OffsetDateTime.parse(line.substring(25)).toInstant().toEpochMilli();
                    } catch (RuntimeException e) {
                        PlayerLog.w(TAG, "bad date " + line);
                    }
                }
            }
            if (!segUrls.isEmpty()) {
                duration = (int) Math.round(total * 1000);
            }
        }

        private void readMpd(String text) {
            dash = true;
            vod = !text.contains("type=\"dynamic\"");
            Matcher d = Pattern.compile((vod ? "mediaPresentationDuration" : "timeShiftBufferDepth")
                    + "=\"(P[^\"]*)\"").matcher(text);
            if (d.find()) {
                try {
                    duration = (int) Duration.parse(d.group(1)).toMillis();
                } catch (RuntimeException e) {
                    PlayerLog.w(TAG, "bad duration " + d.group(1));
                }
            }
            Matcher r = Pattern.compile("<Representation\\b([^>]*)>").matcher(text);
            while (r.find()) {
                Map<String, String> a = attrs(r.group(1));
                if (a.containsKey("height")) {
                    Variant v = new Variant();
                    v.bandwidth = toInt(a.get("bandwidth"));
                    v.width = toInt(a.get("width"));
                    v.height = toInt(a.get("height"));
                    v.codecs = a.get("codecs");
                    v.fps = toFps(a.get("frameRate"));
                    variants.add(v);
                }
            }
        }

        int segmentAt(int pos) {
            int end = 0;
            for (int i = 0; i < segDurations.size(); i++) {
                end += segDurations.get(i);
                if (pos < end) {
                    return i;
                }
            }
            return -1;
        }

        PECCMulLangs ccLangs() {
            long[] seq = new long[ccSeq.size()];
            for (int i = 0; i < seq.length; i++) {
                seq[i] = ccSeq.get(i);
            }
            return new PECCMulLangs(ccNames.toArray(new String[0]), seq);
        }

        private static String nextUri(String[] lines, int from) {
            for (int i = from + 1; i < lines.length; i++) {
                String line = lines[i].trim();
                if (line.length() > 0 && !line.startsWith("#")) {
                    return line;
                }
                if (line.startsWith("#EXTINF") || line.startsWith("#EXT-X-STREAM-INF")) {
                    break;
                }
            }
            return null;
        }

        private static Map<String, String> attrs(String text) {
            Map<String, String> map = new HashMap<String, String>();
            Matcher m = ATTR.matcher(text);
            while (m.find()) {
                map.put(m.group(1), m.group(2).replace("\"", ""));
            }
            return map;
        }

        private static int toInt(String s) {
            try {
                return Integer.parseInt(s.trim());
            } catch (RuntimeException e) {
                return 0;
            }
        }

        /**
         * "25", "29.97" or "30000/1001"; null when absent or unreadable.
         */
        private static Float toFps(String s) {
            try {
                String[] parts = s.split("/");
                return parts.length == 2 ? Float.parseFloat(parts[0]) / Float.parseFloat(parts[1])
                        : Float.valueOf(s);
            } catch (RuntimeException e) {
                return null;
            }
        }

        private String fetch(String target) throws LoadError {
            int status = 0;
            try {
                URLConnection c = new URL(target).openConnection();
                c.setConnectTimeout(10000);
                c.setReadTimeout(10000);
                if (c instanceof HttpURLConnection) {
                    status = ((HttpURLConnection) c).getResponseCode();
                    if (status >= 400) {
                        throw new IOException("HTTP " + status);
                    }
                }
                InputStream in = c.getInputStream();
                location = c.getURL().toString();
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0;) {
                        out.write(buf, 0, n);
                    }
                    return out.toString("UTF-8").replace("\uFEFF", "");
                } finally {
                    in.close();
                }
            } catch (SocketTimeoutException e) {
                throw new LoadError(2, 0, "timed out reading " + target);
            } catch (IOException e) {
                throw new LoadError(1, status, "cannot read " + target + ": " + e);
            }
        }
    }
}
