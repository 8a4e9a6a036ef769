/*
 * Init's open report, version check, service update, crash report, encrypted store and toasts,
 * run through the app's own classes against the stand-ins; then LoginTask's update branches and
 * EncryptedPrefs' rules.
 */
package com.xiaomi.gamecenter.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.com.wali.basetool.exception.EInvalidException;
import cn.com.wali.basetool.utils.MD5;

import com.dallalia.project.StandIns;
import com.mi.milink.sdk.client.MiLinkClient;
import com.xiaomi.gamecenter.sdk.bean.ServiceUpdateCache;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.service.GameServiceStandIn;
import com.xiaomi.gamecenter.sdk.ui.UiUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.xiaomi.gamecenter.milink.msg.LoginProto;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.GameServer;

/**
 * Runs init, the version check, login and the store against GameServer through MiLinkClient.server
 * and against the game service that setUp installs, resetting the static state each test depends
 * on.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndStoreTest {
    private Application app;
    private IGameCenterSDK service;
    private MiAppInfo info;
    private Thread.UncaughtExceptionHandler savedHandler;

    @Before
    public void setUp() throws Exception {
        // Threads left over from an earlier test could still change static state, so setUp waits
        // for them before resetting anything.
        Harness.awaitStrayThreads();
        app = RuntimeEnvironment.getApplication();
        service = IGameCenterSDK.Stub.asInterface(StandIns.installGameService(app));
        // GameServer.start returns the address the MiLink client posts to; newestVersion is the
        // version the version check reports.
        MiLinkClient.server = GameServer.start();
        GameServer.newestVersion = "6.2.0";
        GameServiceStandIn.openReports.clear();
        // Cleared so the first service call in a test binds again.
        SDKConnection.getInstance().sdk = null;
        // Without this the old EncryptedPrefs singleton would survive, and init would not build a
        // new store over a file.
        resetPrefs();
        MiCommplatform.clearServiceUpdateCache();
        info = new MiAppInfo();
        info.setAppId("2882303761");
        info.setAppKey("5712017");
        MiCommplatform.sApplication = app;
        MiCommplatform.appInfo = info;
        // Saved so crashIsReportedThenChained can install its own handler and tearDown can put the
        // original back.
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
        // Restores the address that tests setting MiLinkClient.server to another value or to null
        // overwrote.
        MiLinkClient.server = GameServer.url();
        MiCommplatform.clearServiceUpdateCache();
    }

    private static void resetPrefs() throws Exception {
        // Reflection sets the private static instance to null, so the next EncryptedPrefs.init
        // loads from its file again.
        java.lang.reflect.Field f = EncryptedPrefs.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 20 seconds and runs due main-looper tasks between checks,
        // since tasks posted to the paused main looper would otherwise never run; on timeout the
        // assert fails with "timed out".
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the init call and waits for its open report and version check. */
    private void init() throws InterruptedException {
        // init does its work on other threads, so the test waits for both the open report and the
        // cached version answer.
        MiCommplatform.init(app, info);
        waitFor(() -> !GameServiceStandIn.openReports.isEmpty()
                && MiCommplatform.getInstance().getServiceUpdateCache() != null);
    }

    @Test
    public void initSendsOpenAppReport() throws Exception {
        init();
        // The report joins the app id and the package name with a pipe.
        assertEquals(Arrays.asList("2882303761|" + app.getPackageName()), GameServiceStandIn.openReports);
    }

    @Test
    public void initKeepsVersionCheckAnswer() throws Exception {
        init();
        ServiceUpdateCache cache = MiCommplatform.getInstance().getServiceUpdateCache();
        // This is the answer GameServer gives when its newestVersion is set: code 2002, needUpdate
        // true and that version.
        assertEquals(2002, cache.getCode());
        assertTrue(cache.needUpdate());
        assertEquals("6.2.0", cache.getVersion());
    }

    @Test
    public void versionCheckFailureIsReported() throws Exception {
        // Nothing listens on port 1 of the loopback address, so the version request cannot
        // connect.
        MiLinkClient.server = "http://127.0.0.1:1";
        new CheckSdkVersionTask(MiCommplatform.getInstance()).run();
        // run logs 2208 itself; the 7526 line comes later from the listener, so the test polls for
        // it.
        assertTrue(reported("xmsdk 2208"));
        // the listener reports after it has completed the future
        waitFor(() -> reported("xmsdk 7526 " + MiLinkClient.CODE_UNREACHABLE + "|"));
        // A failed check stores no answer, and setUp had already cleared the cache.
        assertNull(MiCommplatform.getInstance().getServiceUpdateCache());
    }

    @Test
    public void versionCheckOfflineSendsNothingAndKeepsCache() {
        // With no network and no server, run sends nothing and must leave the earlier cached
        // answer in place.
        offline();
        MiLinkClient.server = null;
        ServiceUpdateCache before = new ServiceUpdateCache(LoginProto.CheckSdkVersionRsp.newBuilder().setRetCode(200).build());
        MiCommplatform.getInstance().saveServiceUpdateCache(before);
        new CheckSdkVersionTask(MiCommplatform.getInstance()).run();
        assertSame(before, MiCommplatform.getInstance().getServiceUpdateCache());
        assertFalse(reported("xmsdk 7526") || reported("xmsdk 2208"));
    }

    private void offline() {
        // A null active network makes ConnectivityManager report the device offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void loginWithOutdatedServiceShowsUpdateAndDownloads() throws Exception {
        init();
        ServiceUpdateCache cache = MiCommplatform.getInstance().getServiceUpdateCache();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts at 1 so the assertion below shows the login listener had not been called while
        // the update dialog was up.
        int[] loginResult = {1};
        MiCommplatform.getInstance().miLogin(activity, (code, account) -> loginResult[0] = code, "player1");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // The dialog text holds the note and the guide word from the cached version answer.
        assertTrue(message.contains(cache.getNote()) && message.contains(cache.getGuideWord()));
        assertEquals(1, loginResult[0]);

        // The positive button downloads the package and then starts a VIEW intent on a content URI
        // that carries a read grant.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The URI's last path segment names the downloaded file in the app's files directory.
        File apk = new File(app.getFilesDir(), install.getData().getLastPathSegment());
        assertTrue(apk.length() > 0);
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(Files.readAllBytes(apk.toPath()), in.readAllBytes());
        }
        // A file beside the download, reached by changing only the path of the same URI, is
        // refused with FileNotFoundException.
        Files.write(new File(app.getFilesDir(), "secret.txt").toPath(), new byte[]{1});
        Uri other = install.getData().buildUpon().path("secret.txt").build();
        assertThrows(FileNotFoundException.class, () -> app.getContentResolver().openInputStream(other));
    }

    @Test
    public void crashIsReportedThenChained() throws Exception {
        // Holds the thread and exception that init's handler passes on; it is installed before
        // init so init's handler has it to chain to.
        Object[] got = new Object[2];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            got[0] = t;
            got[1] = e;
        });
        init();
        RuntimeException crash = new RuntimeException("boom");
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        thread.join();
        assertSame(thread, got[0]);
        assertSame(crash, got[1]);
        // The crash is logged with 4090 before being passed to the earlier handler.
        assertTrue(reported("crash 4090"));
        // a crash on an interrupted thread cuts the pause short and is still passed on
        Thread interrupted = new Thread(() -> {
            // The thread sets its own interrupt flag before throwing, so the handler's pause meets
            // an interrupt.
            Thread.currentThread().interrupt();
            throw crash;
        });
        interrupted.start();
        interrupted.join();
        assertSame(interrupted, got[0]);
    }

    @Test
    public void storeKeepsDeviceIdEncryptedWithChecksum() throws Exception {
        init();
        String deviceId = service.getDeviceID();
        assertEquals(deviceId, EncryptedPrefs.getInstance().getString("device_id"));
        File file = new File(app.getFilesDir(), "mio_prefs");
        byte[] data = Files.readAllBytes(file.toPath());
        // The file starts with the 16-byte MD5 of everything after it.
        assertArrayEquals(MD5.digest(Arrays.copyOfRange(data, 16, data.length)), Arrays.copyOf(data, 16));
        // ISO-8859-1 maps each byte to one char, so the search runs over the raw file bytes and
        // shows the id is not stored as plain text.
        assertFalse(new String(data, "ISO-8859-1").contains(deviceId));

        // Reloading the same file through a fresh singleton yields the same device id.
        resetPrefs();
        EncryptedPrefs.init(app, file);
        assertEquals(deviceId, EncryptedPrefs.getInstance().getString("device_id"));
    }

    @Test(expected = EInvalidException.class)
    public void changedByteFailsChecksum() throws Exception {
        File file = new File(app.getFilesDir(), "store");
        EncryptedPrefs.init(app, file);
        EncryptedPrefs.getInstance().putString("k", "v");
        EncryptedPrefs.getInstance().save();
        byte[] data = Files.readAllBytes(file.toPath());
        // Flipping one bit of the last byte breaks the checksum, so the reload in init throws
        // EInvalidException.
        data[data.length - 1] ^= 1;
        Files.write(file.toPath(), data);
        resetPrefs();
        EncryptedPrefs.init(app, file);
    }

    @Test
    public void getBooleanDefaultsToTrue() throws Exception {
        EncryptedPrefs.init(app, new File(app.getFilesDir(), "store"));
        EncryptedPrefs prefs = EncryptedPrefs.getInstance();
        // A key never stored reads as true; setFalse stores false for it.
        assertTrue(prefs.getBoolean("first_run"));
        prefs.setFalse("first_run");
        assertFalse(prefs.getBoolean("first_run"));
    }

    @Test
    public void newToastCancelsPrevious() throws Exception {
        // Each toast call posts to the main looper, so idle runs it before the toast is read.
        MiCommplatform.getInstance().sendToastMsg();
        shadowOf(Looper.getMainLooper()).idle();
        Toast first = UiUtils.sToast;
        MiCommplatform.getInstance().sendToastServiceSignError();
        shadowOf(Looper.getMainLooper()).idle();
        // Showing the second toast cancels the first and replaces UiUtils.sToast.
        assertTrue(shadowOf(first).isCancelled());
        assertNotSame(first, UiUtils.sToast);
    }

    /** Runs LoginTask offline on one cached answer: true when it went to the update handler. */
    private boolean updateBranch(int code, boolean need, String version, boolean handler) {
        // The cached answer is built from its proto with the given code, needUpdate flag and
        // version.
        MiCommplatform.getInstance().saveServiceUpdateCache(new ServiceUpdateCache(LoginProto.CheckSdkVersionRsp
                .newBuilder().setRetCode(code).setNeedUpdate(need).setVersion(version).build()));
        Message[] sent = new Message[1];
        // Handler.sendMessage and its siblings all end in sendMessageAtTime, so this override
        // captures the message without running it; a null handler tests the case with none.
        MiCommplatform.serviceUpdateHandler = !handler ? null : new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                sent[0] = msg;
                return true;
            }
        };
        int[] result = {0};
        new LoginTask(MiCommplatform.getInstance(), (c, a) -> result[0] = c, "p").run();
        // A captured message must come with result 0 and no message with -102, checked on every
        // call.
        assertEquals(sent[0] == null ? -102 : 0, result[0]);
        return sent[0] != null;
    }

    @Test
    public void loginTaskUpdateBranches() {
        // Offline, LoginTask has only the cached answer to go on.
        offline();
        MiCommplatform cp = MiCommplatform.getInstance();
        // Codes 200, 2001 and 1001 never reach the handler and clear the cache.
        for (int code : new int[] {200, 2001, 1001}) {
            assertFalse(updateBranch(code, true, "6.2.0", true));
            assertNull(cp.getServiceUpdateCache());
        }
        // Only 2002 with needUpdate and version 6.2.0 reaches the handler and keeps the cache;
        // 2003 reaches it too but clears the cache; 2002 without needUpdate, 2002 with version
        // 6.1.2 and 2002 without a handler do not reach it.
        assertTrue(updateBranch(2002, true, "6.2.0", true));
        assertNotNull(cp.getServiceUpdateCache());
        assertTrue(updateBranch(2003, false, "6.2.0", true));
        assertNull(cp.getServiceUpdateCache());
        assertFalse(updateBranch(2002, false, "6.2.0", true));
        assertFalse(updateBranch(2002, true, "6.1.2", true));
        assertNull(cp.getServiceUpdateCache());
        assertFalse(updateBranch(2002, true, "6.2.0", false));
    }

    static boolean reported(String line) {
        // Matches by prefix against the log lines of the MiGameSDK.Report tag, so callers can omit
        // the end of a line.
        return ShadowLog.getLogsForTag("MiGameSDK.Report").stream().anyMatch(l -> l.msg.startsWith(line));
    }
}
