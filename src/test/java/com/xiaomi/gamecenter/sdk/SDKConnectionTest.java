/*
 * Binding the game service, the handshake, the idle disconnect and the failure dialogs.
 */
package com.xiaomi.gamecenter.sdk;

import static com.xiaomi.gamecenter.sdk.Harness.app;
import static com.xiaomi.gamecenter.sdk.Harness.call;
import static com.xiaomi.gamecenter.sdk.Harness.view;
import static com.xiaomi.gamecenter.sdk.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Binder;
import android.os.Looper;
import android.provider.Settings;

import com.dallalia.project.GameActivity;
import com.dallalia.project.StandIns;
import com.xiaomi.gamecenter.sdk.anti.MiAntiConstants;
import com.xiaomi.gamecenter.sdk.entry.ErrorInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.service.GameServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each test drives the SDKConnection singleton through its static calls and moves the paused
 * main-looper clock with idleFor, so the idle disconnect and the handshake timeout fire without
 * real waiting.
 */
@RunWith(RobolectricTestRunner.class)
public class SDKConnectionTest {
    /**
     * The singleton that the static SDKConnection calls use, so its sdk and serviceConnection
     * fields show what those calls left behind.
     */
    private final SDKConnection connection = SDKConnection.getInstance();
    /**
     * Interface over the binder that installGameService returns; the proxy built in
     * registerOddService forwards to it every method it does not answer itself.
     */
    private IGameCenterSDK standIn;
    // what the odd service's handshake answers
    private Object answer;
    /**
     * What the proxy's getLastConnectError returns; null stands for a failed handshake with no
     * error details.
     */
    private ErrorInfo error;
    /**
     * A count of zero lets each ConnServiceNew return at once; a test that sets a count of one
     * holds every handshake until it counts down, and one countDown releases all the held calls
     * together.
     */
    private CountDownLatch gate = new CountDownLatch(0);
    /**
     * Counts ConnServiceNew calls so a test can wait until a handshake is already parked at the
     * gate before it advances the clock.
     */
    private final AtomicInteger handshakes = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
        // Installs the game service for the app and wraps its binder, giving the proxy a working
        // target for every call it forwards.
        standIn = IGameCenterSDK.Stub.asInterface(StandIns.installGameService(app));
    }

    /** Answers the bind intent with the stand-in, except for the handshake that the test sets. */
    private void registerOddService() {
        // A dynamic proxy sends every interface call through this lambda, which lets one method be
        // replaced while the rest behave as the installed service does.
        IGameCenterSDK odd = (IGameCenterSDK) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IGameCenterSDK.class}, (proxy, method, args) -> {
                    if (method.getName().equals("ConnServiceNew")) {
                        // The count goes up before the wait, so waitFor on handshakes sees a
                        // handshake that is still blocked at the gate.
                        handshakes.incrementAndGet();
                        gate.await();
                        // A RuntimeException is thrown instead of returned, which gives
                        // eachHandshakeOutcome its case of a handshake that fails by throwing.
                        if (answer instanceof RuntimeException) {
                            throw (RuntimeException) answer;
                        }
                        return answer;
                    }
                    // getLastConnectError returns the test's error field; every other method is
                    // invoked on the installed service.
                    return method.getName().equals("getLastConnectError") ? error : method.invoke(standIn, args);
                });
        Binder binder = new Binder();
        // attachInterface makes queryLocalInterface on this binder return the proxy, so
        // Stub.asInterface hands the connection the proxy instead of a remote wrapper.
        binder.attachInterface(odd, IGameCenterSDK.class.getName());
        StandIns.registerGameService(app, binder);
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due on the way,
        // which is how the three-second disconnect and the eight-second timeout are reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void handshakeRegistersSavesAndDropsAfterThreeSeconds() throws Exception {
        // getSdk binds and handshakes; the asserts that follow check what the handshake leaves
        // behind: the service version code, one registered callback, the device id saved in
        // EncryptedPrefs and the anti flag sent for this package.
        IGameCenterSDK sdk = call(SDKConnection::getSdk);
        assertNotNull(sdk);
        assertEquals(6010200, MiAppInfo.sServiceVerCode);
        assertEquals(1, GameServiceStandIn.callbacks.size());
        assertEquals(sdk.getDeviceID(), EncryptedPrefs.getInstance().getString("device_id"));
        assertEquals(Boolean.TRUE, GameServiceStandIn.antiDisabled.get(app.getPackageName()));
        // Three idle seconds drop the link: sdk is cleared, the same serviceConnection is unbound,
        // the callback is unregistered and the service is stopped.
        idleFor(3000);
        assertNull(connection.sdk);
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection.serviceConnection));
        assertTrue(GameServiceStandIn.callbacks.isEmpty());
        assertEquals(StandIns.SERVICE_PACKAGE, shadowOf(app).getNextStoppedService().getPackage());
        // a check whose handshake succeeds leaves no timeout behind
        assertEquals(0, (int) call(SDKConnection::checkServiceAvailable));
        idleFor(8000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusedBindShowsFailureDialogOnlyWhenNotChecking() throws Exception {
        // bindService fails for intents with this action, so both checks below return -2 without
        // any handshake.
        shadowOf(app).declareActionUnbindable(StandIns.SERVICE_PACKAGE);
        assertEquals(-2, (int) call(SDKConnection::checkServiceAvailable));
        // Only checkServiceAvailableSilently shows the failure dialog in this flow;
        // checkServiceAvailable returns without one.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(-2, (int) call(SDKConnection::checkServiceAvailableSilently));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The right button opens the service's market page and leaves the dialog up, so the player
        // can return to it.
        view(dialog, "btn_right").performClick();
        assertEquals("market://details?id=" + StandIns.SERVICE_PACKAGE,
                shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(dialog.isShowing());
        // Set first so the test can see the left button clear it; that button also starts
        // GameActivity from the harness activity and dismisses the dialog.
        MiCommplatform.IS_LOGGED_IN = true;
        view(dialog, "btn_left").performClick();
        assertEquals(GameActivity.class.getName(),
                shadowOf(Harness.activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
        assertFalse(MiCommplatform.IS_LOGGED_IN);
    }

    @Test
    public void noHandshakeInEightSecondsShowsTimeoutDialog() throws Exception {
        // The handshake will answer 0, but the gate holds it until the test lets it through.
        answer = 0;
        gate = new CountDownLatch(1);
        registerOddService();
        // first wait: look at the service's page, then give up
        Future<Integer> first = start();
        waitFor(() -> handshakes.get() == 1);
        // With the handshake parked at the gate, eight seconds bring up the timeout dialog.
        idleFor(8000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The right button opens the app details settings screen; the left button then gives up,
        // which ends the first check with -2 and dismisses the dialog.
        view(dialog, "btn_right").performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        view(dialog, "btn_left").performClick();
        waitFor(first::isDone);
        assertEquals(-2, (int) first.get());
        assertFalse(dialog.isShowing());
        // second wait: reconnect, and the new handshake gets through
        Future<Integer> second = start();
        waitFor(() -> handshakes.get() == 2);
        // The second wait times out too and shows the same dialog object again.
        idleFor(8000);
        assertTrue(dialog.isShowing());
        // The close button reconnects, which starts a third handshake; releasing the gate then
        // lets every held handshake finish, and the second check returns 0.
        view(dialog, "btn_close").performClick();
        waitFor(() -> handshakes.get() == 3);
        gate.countDown();
        waitFor(second::isDone);
        assertEquals(0, (int) second.get());
        assertFalse(dialog.isShowing());
        // third wait, after the activity that showed the dialog has finished: a new dialog. The
        // gate let every waiting handshake go, and each publishes the service: the idle
        // disconnect comes once they have all ended, so that none publishes it after that.
        Harness.awaitStrayThreads();
        idleFor(3000);
        // A fresh gate with a count of one holds the fourth handshake so the timeout can fire
        // again.
        gate = new CountDownLatch(1);
        // After the first activity finishes, the timeout dialog must be a new one owned by the
        // newly created activity, not the earlier dialog.
        Harness.activity.finish();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        Future<Integer> third = start();
        waitFor(() -> handshakes.get() == 4);
        idleFor(8000);
        Dialog latest = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, latest);
        assertTrue(latest.isShowing());
        assertSame(next, latest.getOwnerActivity());
        // Lets the held handshake return so the third check's thread ends before the next test.
        gate.countDown();
        waitFor(third::isDone);
    }

    private static Future<Integer> start() {
        // Runs checkServiceAvailableSilently on a new thread and returns the task as its future,
        // so the caller can wait for it and read its result.
        FutureTask<Integer> task = new FutureTask<>(SDKConnection::checkServiceAvailableSilently);
        new Thread(task).start();
        return task;
    }

    @Test
    public void connectServiceHandshakesAndDropsAtOnce() throws Exception {
        // Cleared so the assertSame below shows that connectService itself sent Harness.info.
        GameServiceStandIn.lastAppInfo = null;
        call(() -> {
            connection.connectService();
            return null;
        });
        assertSame(Harness.info, GameServiceStandIn.lastAppInfo);
        // No idleFor is needed: connectService handshakes and drops the link in the same call,
        // leaving sdk null and no callbacks registered.
        assertNull(connection.sdk);
        assertTrue(GameServiceStandIn.callbacks.isEmpty());
        // without the service it returns quietly
        shadowOf(app).declareActionUnbindable(StandIns.SERVICE_PACKAGE);
        call(() -> {
            connection.connectService();
            return null;
        });
    }

    @Test
    public void eachHandshakeOutcome() throws Exception {
        registerOddService();
        // Each row holds the handshake answer, the value of getLastConnectError and the toast text
        // expected, or "dialog"; for example, answer 2 with ErrorInfo(7, ...) must toast the text
        // carrying code 7 and its message after a comma.
        Object[][] cases = {
                {2, new ErrorInfo(7, "签名不符"), "《游戏服务》连接失败，错误代码：7,签名不符"},
                {2, null, "网络错误，无法登录，请检查网络设置"},
                {5, new ErrorInfo(9, "未授权"), "《游戏服务》连接失败，错误代码：9,未授权"},
                {5, null, "dialog"},
                {new IllegalStateException("bad"), null, "《游戏服务》签名校验失败，请重新安装《游戏服务》"}};
        for (Object[] c : cases) {
            answer = c[0];
            error = (ErrorInfo) c[1];
            // Both shadows are reset so that each case checks only the toast or dialog it caused
            // itself.
            ShadowToast.reset();
            ShadowDialog.reset();
            assertEquals(-2, (int) call(SDKConnection::checkServiceAvailableSilently));
            if (c[2].equals("dialog")) {
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
            } else {
                assertTrue((String) c[2], ShadowToast.showedToast((String) c[2]));
            }
            // Waits for the unbind so the next case binds and handshakes afresh.
            waitFor(() -> shadowOf(app).getBoundServiceConnections().isEmpty());
        }
    }

    @Test
    public void disableAntiFollowsServiceVersionAndAntiState() throws Exception {
        // Setting sdk directly lets disableAnti call the installed service without a bind.
        connection.sdk = standIn;
        String pkg = app.getPackageName();
        // Each row holds the service version code, antiEnabled and the flag expected for the
        // package; at 6010200 the flag is false with anti on and true with it off, and at 6010100
        // it is false with anti on and null, meaning no call, with it off.
        Object[][] cases = {{6010200L, true, false}, {6010200L, false, true}, {6010100L, true, false}, {6010100L, false, null}};
        for (Object[] c : cases) {
            // Cleared each round so a case that makes no call reads back null.
            GameServiceStandIn.antiDisabled.clear();
            MiAppInfo.sServiceVerCode = (Long) c[0];
            MiAntiConstants.antiEnabled = (Boolean) c[1];
            connection.disableAnti(pkg);
            assertEquals(c[2], GameServiceStandIn.antiDisabled.get(pkg));
        }
    }

    @Test
    public void reuseWithinThreeSecondsPushesTheDisconnectBack() throws Exception {
        IGameCenterSDK sdk = call(SDKConnection::getSdk);
        // At 2000 ms the second getSdk returns the same link and restarts the three-second timer,
        // so at 4000 ms the link is still there (2000 ms since reuse) and at 5000 ms it is gone
        // (3000 ms since reuse).
        idleFor(2000);
        assertSame(sdk, call(SDKConnection::getSdk));
        idleFor(2000);
        assertSame(sdk, connection.sdk);
        idleFor(1000);
        assertNull(connection.sdk);
    }
}
