/*
 * Plays the stream named by the url property from creation to release, printing every listener
 * event and then the position, duration and bitrates. startHost hands the service binder to
 * bindService, DmpBase is opened before ClientBinder.getInstance binds, and run pumps the main
 * looper between steps because the events arrive there. The player is driven through
 * IRegistMediaPlay with the id that createPlayer returns, in this order: type and URL, prepare,
 * start, pause, seek, stop, release.
 */
package com.huawei.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.huawei.clientplayer.ClientBinder;
import com.huawei.clientplayer.DmpListener;
import com.huawei.dmpbase.DmpBase;
import com.huawei.playerinterface.parameter.HAGetParam;
import com.huawei.playerinterface.parameter.HASetParam;
import com.huawei.remoteplayer.IRegistMediaPlay;
import com.huawei.remoteplayer.RemoteParameter;
import com.huawei.remoteplayer.RemoteService;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: an app playing the stream of -Durl through the player service, under
 * Robolectric. Run: mvn -q test -Dtest=PlayExample -Durl=http://127.0.0.1:8080/master.m3u8
 */
@RunWith(RobolectricTestRunner.class)
public class PlayExample
{
    /** The host's part: Robolectric starts no service on bindService, so hand RemoteService's binder to the bind. */
    public static void startHost(Application app)
    {
        // Robolectric creates RemoteService, and its binder is taken straight from onBind.
        IBinder binder = Robolectric.setupService(RemoteService.class).onBind(null);
        // The shadow hands over the binder only for an equal intent, so the action and package
        // must match the ones used to bind.
        Intent intent = new Intent(ClientBinder.ACTION_BIND_MEDIASERVICE).setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, RemoteService.class), binder);
    }

    /** Runs the main looper, where the listener's events arrive, for ms milliseconds. */
    static void run(long ms) throws InterruptedException
    {
        // Idles the looper every 20 ms until the time is spent, so a run lasts at least ms.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void play() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        startHost(app);
        // Level 10 keeps the logs off, as in the player-process test.
        DmpBase.open(app, 10, app.getFilesDir().getPath());
        ClientBinder client = ClientBinder.getInstance(app);
        // Gives the bind result time to arrive on the main looper before createPlayer uses the
        // client.
        run(100);
        int id = client.createPlayer(new DmpListener()
        {
            public Object getDmpPlayer() { return this; }
            public void onError(Object p, int what, int extra, Object data) { System.out.println("onError " + what + "/" + extra + " " + data); }
            public void onInfo(Object p, int what, int extra, Object data) { System.out.println("onInfo " + what + "/" + extra + " " + data); }
            public void onPrepared(Object p) { System.out.println("onPrepared"); }
            public void onCompletion(Object p) { System.out.println("onCompletion"); }
            public void onBufferingUpdate(Object p, int percent) { System.out.println("onBufferingUpdate " + percent); }
            public void onStartPlaying(Object p) { System.out.println("onStartPlaying"); }
            public void onSeekComplete(Object p) { System.out.println("onSeekComplete"); }
            public void onSeekStart(Object p) { System.out.println("onSeekStart"); }
            public void onVideoSizeChanged(Object p, int w, int h) { System.out.println("onVideoSizeChanged " + w + "x" + h); }
        }, 0, null);
        IRegistMediaPlay player = client.getMediaPlay();
        // The same VIDEO_TYPE 0 the trace-log test sets before giving a playlist URL.
        player.setParameter(id, HASetParam.VIDEO_TYPE.getValue(), new RemoteParameter(0));
        player.setMediaUrl(id, System.getProperty("url"));
        player.prepare(id);
        run(1000);
        player.start(id);
        run(1000);
        player.pause(id);
        print(player, id);
        // Seeks to 500 with mode 1 while paused, and print afterwards shows where playback stands.
        player.seek(id, 500, 1);
        run(1000);
        print(player, id);
        player.stop(id);
        run(300);
        // The player is stopped before release, and the last run lets the final events print.
        client.releasePlayer(id);
        run(300);
    }

    private static void print(IRegistMediaPlay player, int id) throws Exception
    {
        // MEDIA_BITRATES data is cast to int[] for printing, while position and duration print as
        // returned.
        System.out.println("position " + player.getParameter(id, HAGetParam.CURRENT_POSITION.getValue()).getData()
                + " duration " + player.getParameter(id, HAGetParam.MEDIA_DURATION.getValue()).getData()
                + " bitrates " + Arrays.toString((int[]) player.getParameter(id, HAGetParam.MEDIA_BITRATES.getValue()).getData()));
    }
}
