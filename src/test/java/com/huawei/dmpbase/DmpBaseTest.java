/*
 * Tests the static lifecycle of DmpBase under Robolectric. It covers open and its once-only guard,
 * the MAC and ids kept in the "dmpbase" preferences, file and logcat logging through DmpLog and
 * PlayerLog, and the fallbacks before open. It also covers licence, system and NTP figures, crash
 * records, event traces read back from the tech support file, the debug agent, and logging
 * switched through the player service. The sandbox keeps statics between tests, so the hooks clear
 * the private isOpened flag by reflection and restore the default uncaught-exception handler that
 * open replaces.
 */
package com.huawei.dmpbase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.huawei.HlsServer;
import com.huawei.Host;
import com.huawei.clientplayer.ClientBinder;
import com.huawei.playerinterface.parameter.HASetParam;
import com.huawei.remoteplayer.IRegistMediaPlay;
import com.huawei.remoteplayer.RemoteParameter;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DmpBaseTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private boolean wasOpened;
    private Thread.UncaughtExceptionHandler handler;

    /** The sandbox keeps DmpBase's statics across tests: each test starts as a new process. */
    @Before
    public void newProcess() throws Exception {
        // Records whether an earlier test left the library open, so restore can leave that state
        // as it found it.
        wasOpened = DmpBase.isLibSuccess();
        // open installs DmpExceptionHandler as the default handler, so the previous one is kept
        // here for restore.
        handler = Thread.getDefaultUncaughtExceptionHandler();
        setOpened(false);
    }

    @After
    public void restore() throws Exception {
        // Logs opened by the test are closed only when the library is open, so the next test
        // starts with no log running.
        if (DmpBase.isLibSuccess()) {
            DmpBase.closeLocalFileLog();
            DmpBase.closeLogCatLog();
        }
        // The flag stays true if either this test or an earlier one opened the library, which
        // keeps it consistent with isLibSuccess.
        setOpened(wasOpened || DmpBase.isLibSuccess());
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /**
     * isOpened is private and static; passing null as the target sets it on the class.
     */
    private static void setOpened(boolean opened) throws Exception {
        Field f = DmpBase.class.getDeclaredField("isOpened");
        f.setAccessible(true);
        f.setBoolean(null, opened);
    }

    /**
     * Concatenates every file in the log folder, however many there are, in the order listFiles
     * returns them.
     */
    private String log(File dir) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (File f : dir.listFiles()) {
            sb.append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * True when any logcat entry captured by ShadowLog under the tag contains msg as a substring.
     */
    private boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void openKeepsMacFromSettingsAndIds() throws Exception {
        // A MAC already stored in preferences wins over the one the Wi-Fi service would give.
        app.getSharedPreferences("dmpbase", 0).edit().putString("dmp_wifi_mac", "12:34:56:78:9a:bc").commit();
        Host.open();
        assertEquals("12:34:56:78:9a:bc", DmpBase.getWifiMac());
        String uid = DmpBase.getDevUid();
        assertEquals(app.getSharedPreferences("dmpbase", 0).getString("dmp_vmx_uid", null), DmpBase.getVmxUid());
        assertNotNull(DmpBase.getVmxUid());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof DmpExceptionHandler);
        assertTrue(logged("DmpBase", "dmp_player.lic) is missing"));
        assertNotNull(ClientBinder.getInstance(null).getMediaPlay());

        // While the library stays open, a second open returns DMP_OK without rereading the changed
        // MAC.
        app.getSharedPreferences("dmpbase", 0).edit().putString("dmp_wifi_mac", "12:34:56:78:9a:bd").commit();
        assertEquals(DmpBase.DMP_OK, DmpBase.open(app, 0, null));
        assertEquals("12:34:56:78:9a:bc", DmpBase.getWifiMac());

        // Once the flag is cleared, open rereads the MAC and the device uid changes with it;
        // storing the first MAC again brings the first uid back.
        setOpened(false);
        DmpBase.open(app, 0, null);
        assertEquals("12:34:56:78:9a:bd", DmpBase.getWifiMac());
        assertNotEquals(uid, DmpBase.getDevUid());
        app.getSharedPreferences("dmpbase", 0).edit().putString("dmp_wifi_mac", "12:34:56:78:9a:bc").commit();
        setOpened(false);
        DmpBase.open(app, 0, null);
        assertEquals(uid, DmpBase.getDevUid());
    }

    @Test
    public void openTakesWifiManagerMacAndStoresIt() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // With no stored preference, the shadow Wi-Fi info supplies the MAC, and open saves it to
        // preferences.
        shadowOf(wifi.getConnectionInfo()).setMacAddress("0a:1b:2c:3d:4e:5f");
        Host.open();
        assertEquals("0a:1b:2c:3d:4e:5f", DmpBase.getWifiMac());
        assertEquals("0a:1b:2c:3d:4e:5f", app.getSharedPreferences("dmpbase", 0).getString("dmp_wifi_mac", null));

        // a placeholder in the 00:90:4c range gives way to the pseudo MAC
        app.getSharedPreferences("dmpbase", 0).edit().clear().commit();
        // Preferences are cleared first so the MAC saved by the open above does not win over the
        // service.
        shadowOf(wifi.getConnectionInfo()).setMacAddress("00:90:4c:11:22:33");
        setOpened(false);
        DmpBase.open(app, 0, null);
        assertEquals(DmpBase.createPseudoWifiMac(app), DmpBase.getWifiMac());
    }

    @Test
    public void fileLogNamesTheCallerAndFiltersByLevel() throws Exception {
        Host.open();
        File dir = new File(tmp.getRoot(), "logs");
        // At LOG_INFO the debug line is dropped and info and above are written.
        DmpBase.openLocalFileLog(dir.getPath(), DmpLog.LOG_INFO);
        DmpLog.d("T", "debug line");
        // The Throwable and the PlayerLog.i call share one source line, so the file and line the
        // logger writes must equal this one.
        int line = new Throwable().getStackTrace()[0].getLineNumber(); PlayerLog.i("T", "info line");
        DmpLog.e("T", new IllegalStateException("boom"));
        // writeRawLog takes the file and line from its arguments instead of the stack.
        DmpBase.writeRawLog(DmpLog.LOG_WARN, "T", "Raw.java", 77, "raw line");
        // Raising the level to LOG_ERROR drops the warn line that follows.
        DmpBase.setLocalFileLogLevel(DmpLog.LOG_ERROR);
        PlayerLog.w("T", "warn line");
        DmpBase.closeLocalFileLog();
        DmpLog.e("T", "after close");
        String text = log(dir);
        assertTrue(text, text.contains("T [DmpBaseTest.java:" + line + "] info line"));
        assertTrue(text.contains("IllegalStateException: boom"));
        assertTrue(text.contains("[Raw.java:77] raw line"));
        assertFalse(text.contains("debug line"));
        assertFalse(text.contains("warn line"));
        assertFalse(text.contains("after close"));
    }

    @Test
    public void logCatLogLevels() throws Exception {
        Host.open();
        DmpBase.openLogCatLog(DmpLog.LOG_WARN);
        DmpBase.setLogCatLogLevel(DmpLog.LOG_ERROR);
        DmpBase.closeLogCatLog();
        // Each log-control call leaves a line in logcat under the DmpBase tag; LOG_ERROR shows
        // there as 3.
        assertTrue(logged("DmpBase", "DmpBase.setLogCatLogLevel(3)"));
        assertTrue(logged("DmpBase", "DmpBase.closeLogCatLog"));
    }

    @Test
    public void beforeOpenEveryCallFallsBack() throws Exception {
        // No Host.open here, so every call below must take its not-opened branch.
        File dir = new File(tmp.getRoot(), "logs");
        DmpBase.openLocalFileLog(dir.getPath(), 0);
        assertFalse(dir.exists());
        assertTrue(logged("DmpBase", "Call DmpBase.Open(this) at Application.onCreate() first!"));
        DmpLog.w("T", "early warn");
        // Before open, DmpLog goes straight to android.util.Log with the matching priority.
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("T").get(0).type);
        assertNull(DmpBase.getDevUid());
        assertNull(DmpBase.getVmxUid());
        assertNull(DmpBase.getWifiMac());
        assertFalse(DmpBase.isRooted());
        assertEquals(DmpBase.DMP_ERR, DmpBase.startDebugAgent("h3"));
        assertEquals(DmpBase.DMP_ERR, DmpBase.startEventTrace("h3"));
        // createTechSupportFile and setLicense report -2 when not open, while the debug agent and
        // event trace report DMP_ERR.
        assertEquals(-2, DmpBase.createTechSupportFile(new File(tmp.getRoot(), "ts").getPath()));
        assertEquals(0, DmpBase.getUpTime());
        assertEquals(0, DmpBase.getCrashList().length);
        assertNull(DmpBase.getCrashReport("1"));
        assertEquals(0, DmpBase.getTotalMemory());
        assertEquals(0, DmpBase.getCpuUsage());
        assertEquals(DmpBase.DMP_ERR, DmpBase.getNtpTime());
        assertEquals(-2, DmpBase.setLicense("k=v"));
        assertEquals(5, DmpBase.getLicenseInt("k", 5));
    }

    @Test
    public void licenceIsRefused() throws Exception {
        Host.open();
        // setLicense refuses the text, so each getter falls back to the default it is given.
        assertEquals(DmpBase.DMP_ERR, DmpBase.setLicense("PlayReady=1"));
        assertTrue(DmpBase.getLicenseBool("PlayReady", true));
        assertEquals(7, DmpBase.getLicenseInt("MaxPlayers", 7));
        assertEquals("none", DmpBase.getLicenseString("Owner", "none"));
    }

    @Test
    public void systemFigures() throws Exception {
        Host.open();
        // The figures only have to be plausible: positive, correctly ordered, and CPU between 0
        // and 100.
        assertTrue(DmpBase.getDmpBaseVer().length() > 0);
        assertTrue(DmpBase.getFreeMemory() > 0);
        assertTrue(DmpBase.getTotalMemory() >= DmpBase.getFreeMemory());
        assertTrue(DmpBase.getAppResidentMemory() > 0);
        assertTrue(DmpBase.getAppVirtualMemory() >= DmpBase.getAppResidentMemory());
        int cpu = DmpBase.getCpuUsage();
        assertTrue(cpu >= 0 && cpu <= 100);
        assertTrue(DmpBase.getInitialTime() > 0);
        assertTrue(DmpBase.getUpTime() >= DmpBase.getInitialTime());
        assertFalse(DmpBase.isUnderDebug());
        // isRooted is only run; its answer depends on the host, so it is not asserted.
        DmpBase.isRooted();
        // The NTP time must lie within 5 seconds of the local clock, and getNtpTime returns
        // DMP_ERR once the client is closed.
        assertEquals(0, DmpBase.openNtpClient("127.0.0.1"));
        assertTrue(Math.abs(DmpBase.getNtpTime() - System.currentTimeMillis()) < 5000);
        DmpBase.closeNtpClient();
        assertEquals(DmpBase.DMP_ERR, DmpBase.getNtpTime());
    }

    @Test
    public void crashIsRecordedAndHandedOn() throws Exception {
        final AtomicReference<Throwable> previous = new AtomicReference<Throwable>();
        // This handler is the one open displaces, and the crash must still reach it after
        // DmpExceptionHandler records it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.set(e));
        Host.open();
        // nanoTime makes the cause unique, so an older crash in the list cannot be taken for this
        // one.
        final String cause = "crash " + System.nanoTime();
        Thread t = new Thread(() -> {
            throw new IllegalStateException(cause);
        });
        t.start();
        // join returns after the uncaught handler has run on the dying thread, so the crash is
        // recorded by the time the list is read.
        t.join();
        assertEquals(cause, previous.get().getMessage());
        String id = null;
        // Earlier crashes may remain in the list, so every entry is searched and the last match
        // wins.
        for (String c : DmpBase.getCrashList()) {
            if (DmpBase.getCrashCause(c).contains(cause)) {
                id = c;
            }
        }
        assertNotNull(id);
        assertTrue(DmpBase.getCrashReport(id).contains("at "));
        assertTrue(Math.abs(DmpBase.getCrashTime(id) - System.currentTimeMillis()) < 5000);
        assertTrue(DmpBase.getCrashBootTime(id) >= DmpBase.getInitialTime());
        assertTrue(DmpBase.getCrashBootTime(id) <= DmpBase.getUpTime());
    }

    @Test
    public void eventTraceAndTechSupportFile() throws Exception {
        Host.open();
        String name = "trace" + System.nanoTime();
        // The record 1|name is written between start and stop; the write after stop fails, and its
        // text must not reach the file.
        assertEquals(0, DmpBase.startEventTrace(name));
        assertEquals(0, DmpBase.writeEventTrace(name, "1|" + name));
        assertEquals(0, DmpBase.stopEventTrace(name));
        assertEquals(DmpBase.DMP_ERR, DmpBase.writeEventTrace(name, "late"));
        DmpBase.setDomainList("[\"cdn.example\"]");
        DmpBase.blackBoxSubmit(new String[] {name});
        // Host.await polls until the black box task count reaches zero, for up to 2 seconds,
        // before the file is built.
        assertTrue(Host.await(() -> DmpBase.getBlackBoxTaskNum() == 0, 2000));
        File file = new File(tmp.getRoot(), "support.txt");
        assertEquals(0, DmpBase.createTechSupportFile(file.getPath()));
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // Each trace record appears after a leading separator, and the domain list is copied in
        // verbatim.
        assertTrue(text.contains("|1|" + name));
        assertFalse(text.contains("late"));
        assertTrue(text.contains("[\"cdn.example\"]"));
    }

    @Test
    public void loadLibraryChecksTheLibrary() throws Exception {
        // PELog must load; an unknown name must fail with an UnsatisfiedLinkError carrying the
        // integration check message.
        DmpBase.loadLibrary("PELog");
        try {
            DmpBase.loadLibrary("NoSuchLibrary");
            fail();
        } catch (UnsatisfiedLinkError e) {
            assertTrue(e.getMessage().contains("Integration check failed"));
        }
    }

    @Test
    public void debugAgentRunsOnce() throws Exception {
        Host.open();
        // A second start while the agent runs fails; after stop the same name starts again.
        assertEquals(0, DmpBase.startDebugAgent("h3agent"));
        assertEquals(DmpBase.DMP_ERR, DmpBase.startDebugAgent("h3agent"));
        DmpBase.stopDebugAgent();
        assertEquals(0, DmpBase.startDebugAgent("h3agent"));
        DmpBase.stopDebugAgent();
    }

    @Test
    public void playerProcessOpensItsLogsUnlessLevel10() throws Exception {
        // Registering this pid as the app's ":player" process makes open take the player-process
        // path.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":player", android.os.Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
        File dir = new File(tmp.getRoot(), "logs");
        // Level 10 keeps logging off, so the folder is never created; a real level opens the file
        // log at once.
        DmpBase.open(app, 10, dir.getPath());
        assertFalse(dir.exists());
        setOpened(false);
        DmpBase.open(app, DmpLog.LOG_INFO, dir.getPath());
        PlayerLog.i("T", "player process line");
        assertTrue(log(dir).contains("player process line"));
    }

    @Test
    public void switchDmpLogAndClientLogGoThroughTheService() throws Exception {
        ClientBinder client = Host.open();
        File dir = new File(tmp.getRoot(), "logs");
        // The switch passes through the service, and its own logON:1 marker line lands in the
        // file.
        DmpBase.switchDmpLog(DmpLog.LOG_INFO, dir.getPath());
        client.log(DmpLog.LOG_WARN, "T", "Client.java", 12, "client line");
        // Level 10 turns the log off again, so the error line after it is dropped.
        DmpBase.switchDmpLog(10, dir.getPath());
        PlayerLog.e("T", "logging off");
        String text = log(dir);
        assertTrue(text, text.contains("dmpExecute logON:1"));
        assertTrue(text.contains("[Client.java:12] client line"));
        assertFalse(text.contains("logging off"));

        // After code 1103 a direct start of the same name fails, after 1104 it succeeds, and 1105
        // returns CPU usage as text.
        client.executeDmp(1103, new RemoteParameter("h3service"));
        assertEquals(DmpBase.DMP_ERR, DmpBase.startDebugAgent("h3service"));
        client.executeDmp(1104, null);
        assertEquals(0, DmpBase.startDebugAgent("h3service"));
        DmpBase.stopDebugAgent();
        int cpu = Integer.parseInt(client.executeDmp(1105, null));
        assertTrue(cpu >= 0 && cpu <= 100);
    }

    @Test
    public void playerWritesItsTraceLog() throws Exception {
        try (HlsServer server = new HlsServer()) {
            ClientBinder client = Host.open();
            Host.Recorder listener = new Host.Recorder();
            int id = client.createPlayer(listener, 0, null);
            IRegistMediaPlay player = client.getMediaPlay();
            player.setParameter(id, HASetParam.VIDEO_TYPE.getValue(), new RemoteParameter(0));
            // With TRACE_LOG_SWITCH on, the player writes a trace found by the Base64 form of its
            // URL.
            player.setParameter(id, HASetParam.TRACE_LOG_SWITCH.getValue(), new RemoteParameter(1));
            player.setMediaUrl(id, server.url("/hls/master.m3u8"));
            player.prepare(id);
            assertTrue(listener.await("onPrepared", 5000));
            player.start(id);
            // NO_WRAP keeps the encoded URL on one line, as it appears in the trace.
            String url = android.util.Base64.encodeToString(server.url("/hls/master.m3u8").getBytes("UTF-8"),
                    android.util.Base64.NO_WRAP);
            assertTrue(Host.await(() -> trace(url).contains("|601|"), 8000));
            client.releasePlayer(id);
            String trace = trace(url);
            // The trace holds a type 1 record with null and then the device uid, and release ends
            // it with a final 2 record.
            assertTrue(trace, trace.contains("|1|null|" + DmpBase.getDevUid() + "|"));
            assertTrue(trace.endsWith("|2\n"));
        }
    }

    /** The trace holding the text, read back through the tech support file. */
    private String trace(String text) {
        try {
            // The support file is rebuilt on every call, so a polling caller always sees the
            // latest trace.
            File file = new File(tmp.getRoot(), "support.txt");
            DmpBase.createTechSupportFile(file.getPath());
            // Sections are split on "==== "; the first one containing the text is returned, or
            // empty when none does.
            for (String part : new String(Files.readAllBytes(file.toPath()), "UTF-8").split("==== ")) {
                if (part.contains(text)) {
                    return part;
                }
            }
            return "";
        } catch (java.io.IOException e) {
            // An I/O error becomes an AssertionError, so the lambdas passed to Host.await need not
            // declare it.
            throw new AssertionError(e);
        }
    }
}
