/*
 * The game's login, logout, pay and exit calls, each reaching the game's listener.
 */
package com.xiaomi.gamecenter.sdk;

import static com.xiaomi.gamecenter.sdk.Harness.activity;
import static com.xiaomi.gamecenter.sdk.Harness.app;
import static com.xiaomi.gamecenter.sdk.Harness.info;
import static com.xiaomi.gamecenter.sdk.Harness.logged;
import static com.xiaomi.gamecenter.sdk.Harness.view;
import static com.xiaomi.gamecenter.sdk.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.dallalia.project.StandIns;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.service.GameServiceStandIn;
import com.xiaomi.gamecenter.sdk.ui.MiVerifyActivity;
import com.xiaomi.gamecenter.sdk.ui.mifloat.floatwindow.MiFloatManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Every test starts from Harness.setUp and drives the platform through its public calls. Results
 * are gathered into a list that the test thread polls with waitFor.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {
    private final MiCommplatform platform = MiCommplatform.getInstance();
    /**
     * The list is copy-on-write because the listeners may add to it from other threads while the
     * test thread reads it.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
    }

    /** Calls miLogin, lets the player act in the window, and returns {code, account}. */
    private Object[] login(String account, Consumer<Dialog> player) throws Exception {
        // The dialog shadow and the results are reset first, so the latest dialog and
        // results.get(0) both belong to this call.
        ShadowDialog.reset();
        results.clear();
        // A null account opens the login window for the player; a given account is signed in
        // without any window, as the second login in the first test shows.
        platform.miLogin(activity, (code, acc) -> results.add(new Object[]{code, acc}), account);
        if (player != null) {
            // The player lambda only acts once the window is actually showing.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            player.accept(ShadowDialog.getLatestDialog());
        }
        // Exactly one result is expected for each login call.
        waitFor(() -> results.size() == 1);
        return (Object[]) results.get(0);
    }

    /**
     * Fills the account field of the login window and presses its login button.
     */
    private static void type(Dialog window, String account) {
        ((EditText) view(window, "edit_account")).setText(account);
        view(window, "btn_login").performClick();
    }

    @Test
    public void loginSignsInAtTheGameServerAndStartsVerification() throws Exception {
        MiCommplatform.init(app, info);
        // Waits until the service has reported an open, so the login below starts after init's
        // service work.
        waitFor(() -> !GameServiceStandIn.openReports.isEmpty());
        Object[] first = login(null, window -> {
            // An empty account is refused with a toast and the window stays up. Idling the main
            // looper lets the posted toast run before its text is checked.
            type(window, "");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
            assertTrue(window.isShowing());
            type(window, "player1");
        });
        assertEquals(0, first[0]);
        MiAccountInfo account = (MiAccountInfo) first[1];
        // On success, the account handed to the listener is the very object stored in the app
        // info.
        assertSame(account, platform.getMiAppInfo().getAccount());
        assertTrue(MiCommplatform.IS_LOGGED_IN);
        shadowOf(Looper.getMainLooper()).idle();
        // The float window and the verification activity appear only after the main looper has run
        // the posted work.
        assertTrue(MiFloatManager.getInstance().isShowing());
        Intent verify = shadowOf(activity).getNextStartedActivity();
        assertEquals(MiVerifyActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals(account.getUid(), verify.getLongExtra("uid", 0));
        assertEquals(account.getSessionId(), verify.getStringExtra("session"));
        // the account that the call asks for is signed in without the player
        Object[] second = login("player2", null);
        assertEquals(0, second[0]);
        // A different uid shows that the second account was signed in on its own, not given back
        // the first account.
        assertNotEquals(account.getUid(), ((MiAccountInfo) second[1]).getUid());
    }

    @Test
    public void otherLoginKindsGoRoundTheRetry() throws Exception {
        // Each pair holds a button name in the login window and the digit expected in the report
        // log line for that kind of login.
        String[][] kinds = {{"btn_wechat", "1"}, {"btn_weibo", "2"}};
        for (String[] kind : kinds) {
            Object[] result = login(null, window -> view(window, kind[0]).performClick());
            assertEquals(0, result[0]);
            assertTrue(logged("MiGameSDK.Report", "xmsdk-now 20 " + kind[1]));
        }
    }

    @Test
    public void cancelAndServerRefusalReachTheListenerWithoutAccount() throws Exception {
        Object[] cancelled = login(null, window -> view(window, "btn_cancel").performClick());
        // The cancel code and the report line are checked as fixed values.
        assertEquals(-12, cancelled[0]);
        assertNull(cancelled[1]);
        assertTrue(logged("MiGameSDK.Report", "xmsdk 2047"));
        // Clearing the app id makes the game server refuse the next login; that refusal code
        // reaches the listener, and no account or logged-in flag is left behind.
        info.setAppId("");
        Object[] refused = login("player1", null);
        assertEquals(4002, refused[0]);
        assertNull(refused[1]);
        assertFalse(MiCommplatform.IS_LOGGED_IN);
        assertNull(info.getAccount());
    }

    @Test
    public void offlineLoginOpensNoWindow() throws Exception {
        // A null active network makes the device look offline, so the call fails before any window
        // is created.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Object[] result = login(null, null);
        assertEquals(-102, result[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // LoginTask clears mTouch after it has told the listener
        waitFor(() -> !platform.mTouch);
    }

    @Test
    public void logoutTellsTheServiceAndDropsTheAccount() throws Exception {
        // An account is set first so the test can check that logout drops it.
        info.setAccount(new MiAccountInfo(1, "s", "t", 2));
        platform.miLogout((code, account) -> results.add(code));
        waitFor(() -> results.size() == 1);
        assertEquals(-104, results.get(0));
        assertEquals(platform.getVersion(), GameServiceStandIn.logoutVersion);
        assertNull(info.getAccount());
    }

    @Test
    public void payOpensTheServiceWindowOncePerRunningCall() throws Exception {
        // The second call comes while the first is still running, so only one service window call
        // and one result are expected.
        platform.miUniPay(activity, results::add);
        platform.miUniPay(activity, results::add);
        // PayTask clears mTouch before it tells the listener
        waitFor(() -> !platform.mTouch && !results.isEmpty());
        assertEquals(List.of(0), results);
        assertEquals(1, GameServiceStandIn.windowCalls);
    }

    @Test
    public void logoutAndPayWithoutServiceGiveTheirFailureCodes() throws Exception {
        // Making the service package unbindable means both calls fail to connect, and each reports
        // its own code in call order.
        shadowOf(app).declareActionUnbindable(StandIns.SERVICE_PACKAGE);
        platform.miLogout((code, account) -> results.add(code));
        waitFor(() -> results.size() == 1);
        platform.miUniPay(activity, results::add);
        waitFor(() -> results.size() == 2);
        assertEquals(List.of(-103, -18003), results);
    }

    @Test
    public void exitCodeReachesTheListener200msLater() throws Exception {
        // The exit code is posted with a 200 ms delay, so right after the service call it has not
        // arrived; idling the looper for 200 ms delivers it.
        platform.miAppExit(activity, results::add);
        waitFor(() -> GameServiceStandIn.exitCalls == 1 && !platform.mTouch);
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(List.of(GameServiceStandIn.EXIT_CONFIRMED), results);
    }

    @Test
    public void exitWithoutServiceSignsOut() throws Exception {
        shadowOf(app).declareActionUnbindable(StandIns.SERVICE_PACKAGE);
        info.setAccount(new MiAccountInfo(1, "s", "t", 2));
        MiCommplatform.IS_LOGGED_IN = true;
        // When the service cannot be bound, exit also clears the logged-in flag and the stored
        // account.
        platform.miAppExit(activity, results::add);
        waitFor(() -> results.size() == 1);
        assertEquals(OnExitListner.NOT_CONNECTED, results.get(0));
        assertFalse(MiCommplatform.IS_LOGGED_IN);
        assertNull(info.getAccount());
    }
}
