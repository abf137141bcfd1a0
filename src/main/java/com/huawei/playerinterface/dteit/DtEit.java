/*
 * Fetches and holds the event entries of one source URL, then tells the player which entry applies
 * at a playback position. setType and setSource decide when the list is refetched. parse picks the
 * latest unplayed entry that has started, and markPlayed retires entries so they are not reported
 * again. All public methods are synchronized on the instance, so the blocking HTTP read in
 * setSource holds off parse and markPlayed until it finishes.
 */
package com.huawei.playerinterface.dteit;

import android.text.TextUtils;

import com.huawei.dmpbase.PlayerLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * EIT entries read over HTTP from the proxy's EIT source (the media playlist): UTF-8 lines
 * "#EXT-X-EIT:start|black|seek|text", other lines are skipped. start is in ms on the scale of the
 * position the player passes (media position for VOD and AD, absolute UTC time otherwise); black
 * 1 turns the black screen on, 0 off; seek is a position in seconds to jump to, -1 for none.
 * Example: "#EXT-X-EIT:60000|1|-1|Programme not licensed".
 */
public class DtEit {
    private static final String TAG = "HAPlayer_DtEit";

    private static final String TAG_EIT = "#EXT-X-EIT:";

    /**
     * Starts at -1, so the first setType with any other type clears the state.
     */
    private int type = -1;

    /**
     * The last URL read. release resets it to null so the same URL is read again.
     */
    private String source = null;

    private final List<Entry> entries = new ArrayList<Entry>();

    public static class EitInfo {
        public boolean valid = false;
        public boolean blackScreen = false;
        public String text = null;
        public int seekTime = -1;
    }

    private static class Entry {
        long start;
        boolean black;
        int seek;
        String text;
        /**
         * Set by markPlayed; parse then ignores the entry.
         */
        boolean played;
    }

    /**
     * Another content type drops the entries read, so the next setSource reads them again.
     */
    public synchronized void setType(int contentType) {
        // The same type keeps both the entries and the source.
        if (contentType != type) {
            type = contentType;
            release();
        }
    }

    /**
     * Reads the entries of a new source URL; the same URL again reads nothing.
     */
    public synchronized void setSource(String url) {
        // TextUtils.equals treats two nulls as equal, so setSource(null) right after release does
        // nothing.
        if (TextUtils.equals(url, source)) {
            return;
        }
        // The source is recorded before the read, so a failed read is not retried for the same
        // URL. The list stays empty or partial until the URL or type changes.
        source = url;
        entries.clear();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 5 s limits for connecting and for each read, with the lock held throughout.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimmed so that leading whitespace does not hide the tag.
                addEntry(line.trim());
            }
            reader.close();
        } catch (IOException e) {
            // Entries added before the error are kept.
            PlayerLog.e(TAG, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        PlayerLog.i(TAG, "EIT source " + url + " entries:" + entries.size());
    }

    private void addEntry(String line) {
        if (!line.startsWith(TAG_EIT)) {
            return;
        }
        // The split limit of 4 keeps any '|' inside the text, so "60000|1|-1|A|B" gives the text
        // "A|B". Lines with fewer than four fields are skipped.
        String[] fields = line.substring(TAG_EIT.length()).split("\\|", 4);
        if (fields.length < 4) {
            PlayerLog.w(TAG, "EIT line skipped: " + line);
            return;
        }
        try {
            Entry entry = new Entry();
            entry.start = Long.parseLong(fields[0].trim());
            // Anything other than "1" after trimming means black screen off.
            entry.black = "1".equals(fields[1].trim());
            entry.seek = Integer.parseInt(fields[2].trim());
            // The text is kept untrimmed, with its spaces as sent.
            entry.text = fields[3];
            entries.add(entry);
        } catch (NumberFormatException e) {
            PlayerLog.w(TAG, "EIT line skipped: " + line);
        }
    }

    /**
     * The latest entry not yet played that starts at or before position; invalid when none.
     */
    public synchronized EitInfo parse(long position) {
        Entry found = null;
        for (Entry entry : entries) {
            // Picks the entry with the largest start, with ties going to the later entry in the
            // list. For entries at 1000 and 5000, position 6000 gives 5000, position 3000 gives
            // 1000, and position 500 gives an invalid info.
            if (!entry.played && entry.start <= position && (found == null || entry.start >= found.start)) {
                found = entry;
            }
        }
        EitInfo info = new EitInfo();
        if (found != null) {
            info.valid = true;
            info.blackScreen = found.black;
            info.text = found.text;
            info.seekTime = found.seek;
        }
        return info;
    }

    /**
     * Every entry starting at or before position is done.
     */
    public synchronized void markPlayed(long position) {
        for (Entry entry : entries) {
            // Marks by position, not by the entry parse returned, so markPlayed(5000) retires the
            // entries at both 1000 and 5000.
            if (entry.start <= position) {
                entry.played = true;
            }
        }
    }

    public synchronized void release() {
        source = null;
        entries.clear();
    }
}
