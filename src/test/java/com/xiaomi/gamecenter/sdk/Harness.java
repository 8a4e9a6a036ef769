/*
 * Shared set-up for the game-service tests: the app as init leaves it (without init's worker
 * threads), the game-service stand-in installed, the game server up; and waiting that keeps the
 * paused main looper delivering while worker threads block on it.
 */
package com.xiaomi.gamecenter.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.dallalia.project.StandIns;
import com.mi.milink.sdk.client.MiLinkClient;
import com.xiaomi.gamecenter.sdk.anti.MiAntiConstants;
import com.xiaomi.gamecenter.sdk.anti.MiAntiSDK;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.service.GameServiceStandIn;
import com.xiaomi.gamecenter.sdk.utils.ResourceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import standin.GameServer;

/**
 * Only static members. The fields are reassigned on every setUp, so each test gets a fresh
 * application, app info and activity.
 */
public final class Harness {
    public static Application app;
    public static MiAppInfo info;
    public static Activity activity;

    public static void setUp() throws Exception {
        // Earlier tests' workers are waited for first, so they cannot touch the state that is
        // reset below.
        awaitStrayThreads();
        app = RuntimeEnvironment.getApplication();
        info = new MiAppInfo();
        info.setAppId("2882303761517");
        info.setAppKey("5571760517");
        // The platform's static state is reset to its logged-out, idle form, as init would leave
        // it.
        MiCommplatform.sApplication = app;
        MiCommplatform.appInfo = info;
        MiCommplatform.getInstance().mTouch = false;
        MiCommplatform.IS_LOGGED_IN = false;
        MiCommplatform.clearServiceUpdateCache();
        SDKConnection connection = SDKConnection.getInstance();
        connection.setAppContext(app);
        // The connection's sdk and its private dialog field (set by reflection) are cleared, so no
        // binding or window carries over from an earlier test.
        connection.sdk = null;
        ReflectionHelpers.setField(connection, "dialog", null);
        // The prefs singleton is dropped and then initialised again over a file in the app's files
        // directory.
        ReflectionHelpers.setStaticField(EncryptedPrefs.class, "instance", null);
        EncryptedPrefs.init(app, new File(app.getFilesDir(), "prefs"));
        MiAntiSDK.register(app);
        MiAntiSDK.setUserInfo(null);
        MiAntiConstants.antiEnabled = false;
        MiAppInfo.sServiceVerCode = 0;
        // The service's recorded calls and counters are cleared before it is installed again, so
        // the counts seen in a test come only from that test.
        GameServiceStandIn.callbacks.clear();
        GameServiceStandIn.antiDisabled.clear();
        GameServiceStandIn.openReports.clear();
        GameServiceStandIn.exitCalls = 0;
        GameServiceStandIn.windowCalls = 0;
        GameServiceStandIn.logoutVersion = null;
        StandIns.installGameService(app);
        // A game server is started for each test and handed to MiLinkClient; newestVersion is then
        // set on it.
        MiLinkClient.server = GameServer.start();
        GameServer.newestVersion = "6.1.2";
        // Logs are cleared so logged() only sees entries written during the current test.
        ShadowLog.clear();
        // setup() takes the activity through its lifecycle to the resumed state.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Polls for up to 15000 ms and fails with "timed out" after that. Each pass idles the paused
     * main looper, so work that worker threads post to it, and may block on, gets run.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Waits (up to 15 s) for workers that earlier tests left in the game-service code. */
    public static void awaitStrayThreads() throws InterruptedException {
        // The loop goes on while any other thread has a stack frame in those packages, and stops
        // when none is left or after 15 s; running out of time does not fail the test.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end
                && Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey() != Thread.currentThread()
                && Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith("com.xiaomi.gamecenter.sdk.")
                        || f.getClassName().startsWith("com.mi.milink."))); ) {
            Thread.sleep(5);
        }
    }

    /** Runs the call on a worker thread, as the app's tasks do, and waits for its result. */
    public static <T> T call(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        // The call runs on a new thread while waitFor keeps the main looper running. The final
        // idle delivers anything the call posted at its end, and get rethrows the call's exception
        // inside an ExecutionException.
        new Thread(task).start();
        waitFor(task::isDone);
        shadowOf(Looper.getMainLooper()).idle();
        return task.get();
    }

    public static View view(android.app.Dialog dialog, String name) {
        // The view id is looked up by resource name through ResourceUtils.
        return dialog.findViewById(ResourceUtils.getViewId(app, name));
    }

    public static boolean logged(String tag, String text) {
        // True if any log entry for the tag contains the text as a substring.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }
}
