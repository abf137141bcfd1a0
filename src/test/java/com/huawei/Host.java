/*
 * Gives Robolectric tests a running client for the player service and a listener that records
 * events as strings. open starts the host, opens DmpBase and waits until the client has a remote
 * player. await drives the main looper between polls, since binding and callbacks only run when
 * that looper is idled. Recorder is both the listener and its own player object.
 */
package com.huawei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.huawei.clientplayer.ClientBinder;
import com.huawei.clientplayer.DmpListener;
import com.huawei.dmpbase.DmpBase;
import com.huawei.example.PlayExample;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** The tests' host: binds the player service as the example does, and records listener events. */
public final class Host
{
    private Host()
    {
    }

    /** DmpBase.open in the app's main process, with RemoteService handed to the bind. */
    public static ClientBinder open()
    {
        Application app = RuntimeEnvironment.getApplication();
        PlayExample.startHost(app);
        DmpBase.open(app, 10, app.getFilesDir().getPath());
        ClientBinder client = ClientBinder.getInstance(app);
        // Waits up to 2000 ms for a remote player. An exception from getMediaPlay counts as not
        // ready yet.
        await(() -> {
            try
            {
                return client.getMediaPlay() != null;
            }
            catch (Exception e)
            {
                return false;
            }
        }, 2000);
        return client;
    }

    /** Runs the main looper until cond holds or ms pass; returns cond. */
    public static boolean await(BooleanSupplier cond, long ms)
    {
        long end = System.currentTimeMillis() + ms;
        while (true)
        {
            // Idling the main looper on each pass runs any work posted to it, such as the service
            // connection and delivered events.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean() || System.currentTimeMillis() > end)
            {
                // The condition is checked once more on exit, so a late success still returns
                // true.
                return cond.getAsBoolean();
            }
            try
            {
                // Polls every 10 ms.
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the wait and reports false.
                return false;
            }
        }
    }

    /** A listener that records each event as "name" or "name a b". */
    public static class Recorder implements DmpListener
    {
        /**
         * A copy-on-write list, because events may be added from other threads while the test
         * reads or prints it.
         */
        public final List<String> events = new CopyOnWriteArrayList<String>();

        public boolean await(String event, long ms)
        {
            return Host.await(() -> events.contains(event), ms);
        }

        /**
         * The recorder acts as its own player object.
         */
        public Object getDmpPlayer() { return this; }
        public void onError(Object p, int what, int extra, Object data) { events.add("onError " + what + " " + extra); }
        public void onInfo(Object p, int what, int extra, Object data) { events.add("onInfo " + what + " " + extra); }
        public void onPrepared(Object p) { events.add("onPrepared"); }
        public void onCompletion(Object p) { events.add("onCompletion"); }
        public void onBufferingUpdate(Object p, int percent) { events.add("onBufferingUpdate " + percent); }
        public void onStartPlaying(Object p) { events.add("onStartPlaying"); }
        public void onSeekComplete(Object p) { events.add("onSeekComplete"); }
        public void onSeekStart(Object p) { events.add("onSeekStart"); }
        public void onVideoSizeChanged(Object p, int w, int h) { events.add("onVideoSizeChanged " + w + " " + h); }
    }
}
