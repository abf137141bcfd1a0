/*
 * Drives OneKeyPopWindow against a player created through the remote service and checks the rows
 * it lists, their colours, the detail dialog a tap opens, and what closing does. Each test calls
 * open to create the player and start the popup, then sends player calls or plays a stream. It
 * then polls the list through rows until an expected row appears. It ends with close, which stops
 * the popup, closes it and releases the player, in that order. Row texts and levels come from the
 * table behind SqmLiteHelp and OneKeyUtils, which the last tests read directly.
 */
package com.huawei.oneKey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.HlsServer;
import com.huawei.Host;
import com.huawei.clientplayer.ClientBinder;
import com.huawei.playerinterface.diagnos.DiagnoseTraceId;
import com.huawei.playerinterface.parameter.HASetParam;
import com.huawei.remoteplayer.IRegistMediaPlay;
import com.huawei.remoteplayer.RemoteParameter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OneKeyPopWindowTest
{
    private ClientBinder client;

    private IRegistMediaPlay player;

    /**
     * The id returned by createPlayer keys every call on player as well as the OneKeyUtils lookups
     * below.
     */
    private int id;

    private OneKeyPopWindow popup;

    /** A player through the service and a popup on an activity, English (1) or Chinese (0). */
    private void open(int type) throws Exception
    {
        client = Host.open();
        id = client.createPlayer(new Host.Recorder(), 0, null);
        player = client.getMediaPlay();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The popup is anchored on the decor view of an activity that has been fully set up, so it
        // has a window to show in.
        popup = new OneKeyPopWindow(activity, activity.getWindow().getDecorView(), client, id, type);
        popup.start();
    }

    /** The popup's rows as "text" once the last one reads last; each row's colour goes to colours. */
    private List<String> rows(String last, List<Integer> colours)
    {
        // The popup's content view is the list itself, so its adapter holds one row per entry.
        ListView list = (ListView) popup.getContentView();
        List<String> rows = new ArrayList<String>();
        // Both lists are rebuilt from scratch on each poll because the adapter can grow or be
        // replaced between polls, and clearing them together keeps texts and colours
        // index-aligned. After 5 s the wait gives up, so callers assert on what was returned.
        Host.await(() -> {
            rows.clear();
            colours.clear();
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            {
                // Each row is built fresh from the adapter with no view to reuse, and is read as a
                // single TextView for its text and colour.
                TextView row = (TextView) adapter.getView(i, null, list);
                rows.add(row.getText().toString());
                colours.add(row.getCurrentTextColor());
            }
            return rows.contains(last);
        }, 5000);
        return rows;
    }

    private void close() throws Exception
    {
        popup.stop();
        popup.close();
        client.releasePlayer(id);
    }

    @Test
    public void popupListsWhatThePlayerDoes() throws Exception
    {
        try (HlsServer server = new HlsServer())
        {
            open(1);
            player.setMediaUrl(id, server.url("/hls/master.m3u8"));
            player.prepare(id);
            List<Integer> colours = new ArrayList<Integer>();
            List<String> rows = rows("Player prepare", colours);
            assertTrue(rows.toString(), rows.contains("Data source set (setDataSource())"));
            assertTrue(rows.toString(), rows.contains("Player initialised"));
            assertTrue(popup.isShowing());

            // a tap shows the entry's detail: description, solution and the record's text
            ListView list = (ListView) popup.getContentView();
            int row = rows.indexOf("Data source set (setDataSource())");
            // The row index is passed as both position and id. The resulting detail dialog holds
            // the description, the solution and the record text as children 0 to 2.
            list.performItemClick(null, row, row);
            ViewGroup detail = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
            assertEquals("Data source set (setDataSource())", ((TextView) detail.getChildAt(0)).getText().toString());
            assertEquals("If playback fails, check that this URL can be reached.",
                    ((TextView) detail.getChildAt(1)).getText().toString());
            assertEquals("setDataSource()", ((TextView) detail.getChildAt(2)).getText().toString());

            close();
            assertFalse(popup.isShowing());
            // OneKeyUtils is looked up again by client and id, and an empty list shows that the
            // entries gathered for the player are gone after close.
            assertTrue(OneKeyUtils.getInstance(null, client, id).getDiagnoseList().isEmpty());
        }
    }

    @Test
    public void closeEndsRefreshesAndPollingStartsForTheNextPlayer() throws Exception
    {
        // closed without stop(): the refresh start() queued shows it no more
        open(1);
        OneKeyUtils utils = OneKeyUtils.getInstance(null, client, id);
        // Waiting for two entries makes sure polling from start has produced the list before the
        // popup is closed.
        assertTrue(Host.await(() -> utils.getDiagnoseList().size() == 2, 5000));
        popup.close();
        // Idling the main looper for 200 ms runs any refresh that start queued; the popup staying
        // hidden shows that close ended them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(popup.isShowing());
        client.releasePlayer(id);

        // polling that ended with its player gone starts again for the next one
        open(1);
        client.releasePlayer(id);
        // The worker thread is taken from the utils of the player just released, and it must
        // finish. The next open must then start polling anew, or the setDataSource row would never
        // appear.
        Thread worker = utils.worker;
        assertTrue(Host.await(() -> !worker.isAlive(), 2000));
        open(1);
        // Nothing listens on port 1 of localhost; only the setDataSource entry is needed here.
        player.setMediaUrl(id, "http://127.0.0.1:1/none.m3u8");
        String set = "Data source set (setDataSource())";
        assertTrue(rows(set, new ArrayList<Integer>()).contains(set));
        close();
    }

    @Test
    public void argumentsAreDecodedIntoEitherLanguage() throws Exception
    {
        open(0);
        // The value mixes a pipe, a percent sign and a plus. The Chinese row must show it
        // unchanged, which proves the argument is neither split on the pipe nor percent-decoded.
        player.setParameter(id, HASetParam.SET_USER_AGENT.getValue(), new RemoteParameter("Box 1.0|x=50%+"));
        String text = "设置参数（setProperties():SET_USER_AGENT value:Box 1.0|x=50%+）";
        assertTrue(rows(text, new ArrayList<Integer>()).contains(text));
        close();
    }

    @Test
    public void levelsFollowTheTableStatus() throws Exception
    {
        open(1);
        player.setMediaUrl(id, "http://127.0.0.1:1/none.m3u8");
        player.prepare(id);
        // With nothing listening on port 1, prepare ends in a network read failure reported as
        // error 104.
        String failed = "Network read failed (error 104, extra 0)";
        List<Integer> colours = new ArrayList<Integer>();
        List<String> rows = rows(failed, colours);
        assertTrue(rows.toString(), rows.contains(failed));
        assertEquals(Color.GREEN, (int) colours.get(rows.indexOf("Player prepare")));
        assertEquals(Color.MAGENTA, (int) colours.get(rows.indexOf(failed)));
        for (DiagnoseModel m : OneKeyUtils.getInstance(null, client, id).getDiagnoseList())
        {
            // Every entry has level 1 except trace id 1104, which has level 3; the trace id is the
            // assertion message, so a wrong level names its code.
            assertEquals(m.traceId, m.traceId.equals("1104") ? 3 : 1, m.level);
        }
        close();
    }

    @Test
    public void everyTraceIdHasAnEntryAndOthersAreSkipped() throws Exception
    {
        // The activity is only built, not set up, because the table needs just a context.
        SqmLiteHelp table = SqmLiteHelp.getInstance(Robolectric.buildActivity(Activity.class).get());
        // Every public constant of every nested class of DiagnoseTraceId is taken as a trace id,
        // and each must map to an entry.
        for (Class<?> codes : DiagnoseTraceId.class.getClasses())
        {
            for (Field f : codes.getFields())
            {
                String code = String.valueOf(f.getInt(null));
                // The record splits on pipes into five fields, with the code third and $1$ and $2$
                // as the two arguments. An entry that still held a $s placeholder after building
                // fails the next check.
                DiagnoseModel m = table.buildDiagnoseModel(code, ("0|x|" + code + "|$1$|$2$").split("\\|"));
                assertNotNull(code, m);
                assertFalse(code, m.description.isEmpty() || m.descriptionEnglish.isEmpty() || m.description.contains("$s"));
                // Level 3 must occur exactly when the code starts with "11".
                assertEquals(code, code.startsWith("11"), m.level == 3);
            }
        }
        // An unknown code yields null, so records without an entry are skipped rather than listed.
        assertNull(table.buildDiagnoseModel("999", "0|x|999".split("\\|")));
    }
}
