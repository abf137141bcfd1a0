/*
 * Shared base of the players. Public calls pass checkState, which refuses them after release and
 * records accepted ones. Events from players and engines go through notifyEvent onto one
 * single-thread scheduler, where dispatch updates the status in playParams and calls the
 * listeners. The same thread runs the 200 ms tick that drives periodic updates and stall
 * detection. Diagnose records pile up in a bounded queue that getProperties(ONE_KEY_DATA) drains
 * oldest first. initLogic must run before any event or timer call, and releaseLogic ends them all.
 */
package com.huawei.playerinterface;

import android.content.Context;
import android.graphics.Rect;
import android.view.Surface;

import com.huawei.dmpbase.PlayerLog;
import com.huawei.playerinterface.diagnos.DiagnoseTraceId.ErrorCode;
import com.huawei.playerinterface.diagnos.DiagnoseTraceId.InfoCode;
import com.huawei.playerinterface.parameter.HAGetParam;
import com.huawei.playerinterface.parameter.HASetParam;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the players: keeps the parameters and playback state, runs the player's own thread
 * (events and the periodic tick), hands events to the DmpPlayer listeners and keeps the one-key
 * diagnose records.
 */
public abstract class PlayerLogic implements DmpPlayer {
    private static final String TAG = "HAPlayer_PlayerLogic";

    /**
     * With STALL_TICKS this sets the stall threshold at 25 * 200 ms = 5000 ms.
     */
    private static final int TICK_MS = 200;

    /**
     * Ticks playing without progress before a stall is recorded (5 s).
     */
    private static final int STALL_TICKS = 25;

    /**
     * The 201st record pushes out the oldest, so at most 200 wait to be read.
     */
    private static final int MAX_RECORDS = 200;

    // playParams status
    private static final int STATUS_READY = 1;
    /**
     * 0 means stopped or not ready.
     */
    private static final int STATUS_PLAYING = 2;
    private static final int STATUS_FINISHED = 3;

    // queued events of this class, besides the ones the players send
    private static final int EVENT_SEEK_START = 11;
    /**
     * Chosen outside the player event numbers so the switch in dispatch tells them apart.
     */
    private static final int EVENT_READY = 12;

    // API calls recorded for one-key diagnose, matched on the start of checkState's text
    private static final String[] ACTIONS = {"setDataSource", "setProperties():MIN_BITRATE ",
            "setProperties():MAX_BITRATE ", "setProperties", "prepare", "start", "pause", "seekto", "suspend",
            "release"};
    /**
     * Parallel to ACTIONS by index, and the first prefix match wins. "setProperties():MIN_BITRATE
     * 500" hits index 1 before the plain "setProperties". A trimmed bare
     * "setProperties():MIN_BITRATE" loses its trailing space and falls to index 3. Matching is
     * case-sensitive, so callers must pass "seekto".
     */
    private static final int[] ACTION_IDS = {InfoCode.MEDIA_INFO_SET_DATA_SOURCE, InfoCode.MEDIA_SET_MIN_BITRATE,
            InfoCode.MEDIA_SET_MAX_BITRATE, InfoCode.MEDIA_SET_PROPERTIES, InfoCode.MEDIA_PLAYER_PREPARE,
            InfoCode.MEDIA_PLAYER_START, InfoCode.MEDIA_PLAYER_PAUSE, InfoCode.MEDIA_PLAYER_SEEK,
            InfoCode.MEDIA_PLAYER_SUSPEND, InfoCode.MEDIA_PLAYER_RELEASE};

    /**
     * Counts players across the process, so handles run HAPlayer1, HAPlayer2 and so on.
     */
    private static final AtomicInteger playerCount = new AtomicInteger();

    protected PlayParams playParams = new PlayParams();

    protected PlayerProxy playerProxy = null;

    /**
     * Names this player to the proxy and the event trace.
     */
    protected String handle;

    protected NetMedia netMedia = NetMedia.OTHER;

    protected TimeShiftTimer timeShiftTimer = null;

    protected Rect displayRect = null;

    protected String physicalDeviceId = null;

    /**
     * Set by initLogic and cleared by releaseLogic: true while the player may run.
     */
    protected volatile boolean alive = false;

    private volatile Context context;
    private volatile Surface surface;
    private volatile int playType = 0;
    private volatile boolean proxyEnabled = false;
    private volatile boolean traceLogging = false;
    private volatile int lastError = 0;
    /**
     * stallTicks and lastPosition are touched only by tasks on the single executor thread, so they
     * need no lock.
     */
    private int stallTicks = 0;
    private int lastPosition = -1;
    /**
     * One thread runs events and ticks in turn, so a listener call and a tick never overlap.
     */
    private ScheduledExecutorService thread;
    private ScheduledFuture<?> ticker;
    /**
     * Guarded by synchronizing on itself, since record is called from app threads and the player's
     * thread.
     */
    private final LinkedList<String> records = new LinkedList<String>();
    /**
     * Starts at 0 and is never reset, so the numbers show the order and any gaps left by dropped
     * records.
     */
    private int recordSeq = 0;

    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnBufferingUpdateListener bufferingListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private OnSeekListener seekListener;
    private OnVideoSizeChangedListener sizeListener;

    protected abstract int currentPlaybackPosition();

    /**
     * An engine event queued as event 13.
     */
    protected abstract void handlePeEvent(int event);

    protected abstract void updateEitSource();

    protected abstract void clearFrame();

    protected abstract void onPeriodicUpdate();

    protected abstract void reportTraceTick();

    protected void initLogic() {
        // Set before the executor is built, because the thread factory names its thread from it.
        handle = "HAPlayer" + playerCount.incrementAndGet();
        thread = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, handle);
                // Daemon, so a player left unreleased does not keep the process alive.
                t.setDaemon(true);
                return t;
            }
        });
        // Set last; until then checkState refuses calls.
        alive = true;
    }

    /**
     * Done once the player is initialised; checkState refuses every call until then.
     */
    protected void attachContext(Context ctx) {
        setContext(ctx);
        // Logged here, so the decode type must already be set in playParams.
        record(InfoCode.MEDIA_PLAYER_INITION_1022, "player init", handle);
        record(InfoCode.MEDIA_INFO_DECODE_STYLE, "decode type", playParams.getDecodeType());
    }

    /**
     * useProxy above 0 makes the play type 1 (through the proxy), otherwise 0 (direct).
     */
    protected void enableProxy(int useProxy) {
        // e.g. useProxy 2 gives 1, while 0 or -1 gives 0.
        playType = useProxy > 0 ? 1 : 0;
    }

    protected int getPlayType() {
        return playType;
    }

    /**
     * While the proxy plays, the tick reads its EIT source.
     */
    protected void setProxyEnabled(boolean enabled) {
        proxyEnabled = enabled;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context ctx) {
        context = ctx;
    }

    public Surface getSurface() {
        return surface;
    }

    public void setSurface(Surface s) {
        surface = s;
        // The surface is recorded through String.valueOf, so a null surface becomes the argument
        // "null".
        record(InfoCode.MEDIA_SET_PLAYER_DISPLAY, "set surface", s);
    }

    protected void setTraceLogging(boolean enabled) {
        traceLogging = enabled;
    }

    /**
     * The code of the last error event, 0 when none.
     */
    protected int getLastError() {
        return lastError;
    }

    /**
     * False once released or when initialisation failed. Otherwise records the call for one-key
     * diagnose and takes the protocol from the current URL.
     */
    protected boolean checkState(String tag, String action) {
        // Without attachContext, context is null and every call is refused even while alive.
        if (!alive || context == null) {
            PlayerLog.e(tag, action + " refused: player released or not initialised");
            return false;
        }
        // Refreshed on every accepted call, so a changed URL is picked up on the next one.
        netMedia = NetMedia.of(playParams.getUrl());
        String text = action.trim();
        for (int i = 0; i < ACTIONS.length; i++) {
            if (text.startsWith(ACTIONS[i])) {
                record(ACTION_IDS[i], text, text);
                // Only the first matching action is recorded; a text matching none is still
                // accepted, just not recorded.
                break;
            }
        }
        return true;
    }

    @Override
    public Object getProperties(HAGetParam type) {
        if (type == HAGetParam.ONE_KEY_DATA) {
            synchronized (records) {
                // poll removes the record as it returns it, so each record is handed out once, and
                // null comes back when none remain.
                return records.poll();
            }
        }
        PlayerLog.w(TAG, "getProperties: no value for " + type);
        return null;
    }

    /**
     * The value is already stored in playParams; DEFAULT_BUFFER_SIZE is read from there.
     * OUTPUT_BLOCKING 1 blanks the picture.
     */
    @Override
    public int setProperties(HASetParam type, Object value) {
        // equals rejects null and other types, so only an Integer 1 blanks the picture; a Long 1L
        // does not.
        if (type == HASetParam.OUTPUT_BLOCKING && Integer.valueOf(1).equals(value)) {
            clearFrame();
        }
        return 0;
    }

    protected void setReady(boolean ready) {
        // false goes to 0, not to STATUS_READY.
        playParams.setStatus(ready ? STATUS_READY : 0);
    }

    protected void setFinished(boolean finished) {
        // false goes back to STATUS_READY, not to 0.
        playParams.setStatus(finished ? STATUS_FINISHED : STATUS_READY);
    }

    /**
     * Waiting for buffering again, so the next notifyPlaying reports the start of playing.
     */
    protected void notifyReady(DmpPlayer player) {
        // Queued instead of set here, so it keeps its order with the events already queued.
        notifyEvent(EVENT_READY, 0, 0, null);
    }

    protected void notifyPlaying(DmpPlayer player) {
        // Event 2 reaches onStartPlaying only when the status is not already STATUS_PLAYING.
        notifyEvent(2, 0, 0, null);
    }

    protected void notifySeeking(DmpPlayer player) {
        notifyEvent(EVENT_SEEK_START, 0, 0, null);
    }

    protected void notifyProgress(DmpPlayer player, int percent) {
        notifyEvent(3, percent, 0, null);
    }

    protected void notifyEvent(int what, Object obj) {
        notifyEvent(what, 0, 0, obj, 0);
    }

    protected void notifyEvent(int what, int arg1, Object obj) {
        notifyEvent(what, arg1, 0, obj, 0);
    }

    protected void notifyEvent(int what, int arg1, int arg2, Object obj) {
        notifyEvent(what, arg1, arg2, obj, 0);
    }

    /**
     * Queues the event to the player's thread, delayMs later. Dropped once released.
     */
    protected void notifyEvent(final int what, final int arg1, final int arg2, final Object obj, long delayMs) {
        // Events with the same delay run in the order they were queued; a delayed one can run
        // after events queued later.
        try {
            thread.schedule(new Runnable() {
                @Override
                public void run() {
                    dispatch(what, arg1, arg2, obj);
                }
            }, delayMs, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            // After releaseLogic's shutdownNow the executor rejects new tasks, so late events are
            // dropped.
            PlayerLog.w(TAG, "event " + what + " dropped: player released");
        }
    }

    private void dispatch(int what, int arg1, int arg2, Object obj) {
        // Catches a task that started before release took effect; shutdownNow only discards queued
        // ones.
        if (!alive) {
            return;
        }
        // An unset listener makes its call throw; the catch logs it and the event is lost. The
        // thread lives on for later events.
        try {
            switch (what) {
                // prepared: told once per URL, not again when the engine is rebuilt
                case 1:
                    // Stays true until playParams.setLoaded(false), so later prepared events are
                    // swallowed.
                    if (!playParams.isLoaded()) {
                        playParams.setLoaded(true);
                        preparedListener.onPrepared(this);
                    }
                    break;
                // playing: told once after each wait for buffering
                case 2:
                    // e.g. two event 2s in a row call onStartPlaying once; after EVENT_READY or
                    // EVENT_SEEK_START resets the status to ready, the next one calls it again.
                    if (playParams.getStatus() != STATUS_PLAYING) {
                        playParams.setStatus(STATUS_PLAYING);
                        bufferingListener.onStartPlaying(this);
                    }
                    break;
                case 3:
                    bufferingListener.onBufferingUpdate(this, arg1);
                    break;
                case 4:
                    seekListener.onSeekComplete(this);
                    break;
                case 5:
                    sizeListener.onVideoSizeChanged(this, arg1, arg2);
                    break;
                case 6:
                    // Recorded before the listener runs, so the record exists even if the listener
                    // throws.
                    record(InfoCode.MEDIA_INFO_PLAY_COMPLETED_1021, "play completed");
                    completionListener.onCompletion(this);
                    break;
                case EVENT_SEEK_START:
                    playParams.setStatus(STATUS_READY);
                    seekListener.onSeekStart(this);
                    break;
                case EVENT_READY:
                    playParams.setStatus(STATUS_READY);
                    break;
                case 13:
                    handlePeEvent(arg1);
                    break;
                case 100:
                    // Kept after the event; getLastError reports it until a later error replaces
                    // it.
                    lastError = arg1;
                    // e.g. error 104 with extra 0 is recorded under trace id 1104 with the args
                    // "104" and "0".
                    record(errorTraceId(arg1, arg2), "error", arg1, arg2);
                    errorListener.onError(this, arg1, arg2, obj);
                    break;
                case 200:
                    // Info 801 is recorded as not seekable and still passed to the listener like
                    // any other.
                    if (arg1 == 801) {
                        record(InfoCode.MEDIA_INFO_NOT_SEEKABLE_1016, "not seekable");
                    }
                    infoListener.onInfo(this, arg1, arg2, obj);
                    break;
                // a seek, switch, pause or full buffer: no stall is under way
                case 1100:
                    // Resetting here keeps a pause or seek from adding ticks toward a stall.
                    stallTicks = 0;
                    break;
                case 1101:
                    record(InfoCode.MEDIA_INFO_METADATA_UPDATE_1017, "bitrate switched", arg1);
                    break;
                // 7 HTTP, 8 bandwidth switch, 9 segment monitor data, 14 subtitles
                default:
                    PlayerLog.i(TAG, "event " + what + ": " + obj);
                    break;
            }
        } catch (RuntimeException e) {
            PlayerLog.e(TAG, e);
        }
    }

    /**
     * HA error codes 102..111 are the diagnose codes 1102..1111.
     */
    private static int errorTraceId(int what, int extra) {
        // e.g. 105 gives 1105, while 101 falls through to the switch and its default.
        if (what >= 102 && what <= 111) {
            return what + 1000;
        }
        switch (what) {
            case 2:
                return ErrorCode.MEDIA_ERROR_PLAY_URL_IS_NULL_1112;
            case 100:
                return ErrorCode.MEDIA_ERROR_SERVER_DIED_1101;
            case 116:
                // For what 116 the extra picks the cause: 3 DRM info, 2 library load, anything
                // else player creation.
                return extra == 3 ? ErrorCode.MEDIA_ERROR_SET_DRM_INFO_1114
                        : extra == 2 ? ErrorCode.MEDIA_ERROR_LOAD_LIBRARY_1115
                        : ErrorCode.MEDIA_ERROR_CREATE_PLAYER_FAIL_1113;
            default:
                return ErrorCode.MEDIA_ERROR_UNKNOWN_1111;
        }
    }

    /**
     * Appends "seq|text|traceId|$arg$|..." with URL-encoded args; the oldest goes beyond
     * MAX_RECORDS.
     */
    private void record(int traceId, String text, Object... args) {
        synchronized (records) {
            StringBuilder sb = new StringBuilder();
            // A '|' in the text becomes '/' so it can't add a field. The order
            // seq|text|traceId|args matches buildDiagnoseModel, which reads arrs[1] as the text
            // and arrs[3] on as arguments.
            sb.append(recordSeq++).append('|').append(text.replace('|', '/')).append('|').append(traceId);
            try {
                // URLEncoder escapes '|' and '$' and turns a space into '+', so an argument can't
                // break the fields. SqmLiteHelp.decodeArgument strips the '$' and decodes it back,
                // e.g. "a b" is stored as "$a+b$".
                for (Object arg : args) {
                    sb.append("|$").append(URLEncoder.encode(String.valueOf(arg), "UTF-8")).append('$');
                }
            } catch (UnsupportedEncodingException e) {
                PlayerLog.e(TAG, e);
            }
            records.add(sb.toString());
            // Trimmed after adding, so the queue peaks at MAX_RECORDS + 1 inside the lock only.
            if (records.size() > MAX_RECORDS) {
                records.removeFirst();
            }
        }
    }

    /**
     * Starts the periodic tick, if not running, until stop, suspend or release.
     */
    protected synchronized void startPlaybackTimer() {
        // A non-null ticker means the tick is scheduled; synchronized with stopPlaybackTimer so
        // two starts can't schedule two.
        if (ticker != null) {
            return;
        }
        try {
            // The first tick comes 200 ms after start, then every 200 ms.
            ticker = thread.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    tick();
                }
            }, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            PlayerLog.w(TAG, "tick not started: player released");
        }
    }

    private synchronized void stopPlaybackTimer() {
        if (ticker != null) {
            // false lets a tick that is already running finish; clearing the field lets the next
            // start schedule again.
            ticker.cancel(false);
            ticker = null;
        }
    }

    private void tick() {
        if (!alive) {
            return;
        }
        // The catch matters: a periodic task that throws is never run again by
        // ScheduledExecutorService, so one failure would end the tick for good.
        try {
            onPeriodicUpdate();
            if (traceLogging) {
                reportTraceTick();
            }
            if (proxyEnabled) {
                updateEitSource();
            }
            watchStall();
        } catch (RuntimeException e) {
            PlayerLog.e(TAG, e);
        }
    }

    /**
     * Records a stall when playback should run but the position has not moved for STALL_TICKS.
     */
    private void watchStall() {
        // Read once per tick and compared with the previous tick's value.
        int position = currentPlaybackPosition();
        // All four must hold: status playing, user wants playback, position unchanged and the
        // engine not playing. e.g. position stuck at 3000 for 25 ticks records once, on the 25th.
        if (playParams.getStatus() == STATUS_PLAYING && playParams.isActive() && position == lastPosition
                && !isPlaying()) {
            // The pre-increment equals 25 only once, so a long stall is recorded once until
            // something resets the count.
            if (++stallTicks == STALL_TICKS) {
                record(InfoCode.MEDIA_INFO_VIDEO_TRACK_LAGGING_1014, "playback stalled", position);
            }
        } else {
            // Any tick where a condition fails starts the count over.
            stallTicks = 0;
        }
        // Updated every tick, so the comparison always spans one 200 ms step.
        lastPosition = position;
    }

    protected void pauseLogic() {
        // Only the tick stops; the status and playing flag stay as they were.
        stopPlaybackTimer();
    }

    protected void resumeLogic() {
        startPlaybackTimer();
    }

    protected void stopLogic() {
        // Unlike pause, this also drops the user's wish to play and sets the status to 0.
        stopPlaybackTimer();
        playParams.setPlaying(false);
        playParams.setStatus(0);
    }

    /**
     * Stops the tick and the player's thread; queued events are dropped.
     */
    protected void releaseLogic() {
        // Cleared first, so a task already running sees it and skips its work.
        alive = false;
        stopPlaybackTimer();
        // shutdownNow discards queued events and rejects new ones; the executor can't be
        // restarted, so a released player stays released.
        thread.shutdownNow();
        playParams.setPlaying(false);
    }

    /**
     * dispatch reads these listeners on the player's thread; each must be set before its events
     * arrive.
     */
    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    @Override
    public void setOnSeekListener(OnSeekListener listener) {
        seekListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        sizeListener = listener;
    }
}
