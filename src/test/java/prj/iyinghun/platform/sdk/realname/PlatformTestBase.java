/*
 * Shared set-up for the real-name tests: a fresh platform stand-in per test, the part's
 * singletons dropped, an activity, and the calls the app makes (init, login, startVerify).
 */
package prj.iyinghun.platform.sdk.realname;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dallalia.project.R;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.buy.common.CommonStore;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.realname.entity.VerifyNameTimeEntity;
import standin.PlatformServer;

/**
 * Each test gets a new instance, so the fields are fresh per test, while setup below also clears
 * the static singletons and starts a new PlatformServer on every run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlatformTestBase {
    /**
     * These ID numbers are passed wherever a test expects the adult or the minor outcome; the
     * tests never parse them, only hand them to the server and the dialog.
     */
    static final String ADULT_ID = "110101199001011234";
    static final String MINOR_ID = "11010120150601123X";
    protected PlatformServer server;
    protected Activity activity;
    /**
     * The startVerify listener appends "finish" or "exit" here in call order, and nothing clears
     * it, so a test that starts verification twice sees both results in sequence.
     */
    protected final List<String> outcomes = new ArrayList<>();

    @Before
    public void startPlatform() throws Exception {
        // Each of these classes keeps its singleton in a static field named instance; setting it
        // to null makes the next getInstance build a new object, so counters, dialogs and timers
        // from an earlier test do not leak in. If a field is renamed, getDeclaredField throws and
        // every test fails in setup.
        for (Class<?> c : new Class<?>[]{RealNameManager.class, VerifyNameDialogManager.class,
                ChildProtectDialogManager.class, VerifyNameManagerAdapter.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The server must be running before its url() is read into the config on the following
        // lines.
        server = new PlatformServer();
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both URLs point at the local server; a test can override pre_request_url afterwards to
        // force a connection failure.
        ChannelManager.getInstance().setConfig("platform_url", server.url());
        ChannelManager.getInstance().setConfig("pre_request_url", server.url() + "/api/preRequest");
    }

    @After
    public void stopPlatform() {
        server.stop();
    }

    /** YH_Common.init then login, as the app joins them; returns the login's code. */
    protected int initAndLogin(String account) {
        // Integer.MIN_VALUE marks that no answer has come yet; zero cannot serve, because a login
        // can answer with code 0.
        AtomicInteger code = new AtomicInteger(Integer.MIN_VALUE);
        // Login is started inside init's callback, so it runs only after init has answered; init's
        // own code and answer are ignored.
        YH_Common.getInstance().init(activity, (c, answer) ->
                YH_Common.getInstance().login(account, (c2, a2) -> code.set(c2)));
        waitFor(() -> code.get() != Integer.MIN_VALUE);
        return code.get();
    }

    protected void startVerify() {
        VerifyNameNewHelper helper = new VerifyNameNewHelper();
        helper.setListener(new VerifyNameCallback() {
            @Override
            public void onFinish() {
                outcomes.add("finish");
            }

            @Override
            public void onExitGame() {
                outcomes.add("exit");
            }
        });
        helper.startVerify();
        // Draining the main looper lets posted work, such as a dialog being shown, happen before
        // the caller inspects the result.
        idle();
    }

    /**
     * Polls for up to ten seconds of wall-clock time, draining the main looper on each turn so
     * callbacks posted from network threads can run. The final assertTrue checks once more, so a
     * condition that becomes true on the last pass still passes.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Interruption is turned into a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void idle() {
        // idle runs only tasks that are already due; it does not move the looper clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void minutes(int n) {
        // Moves the paused main-looper clock forward by n minutes and runs every delayed task that
        // falls due, so per-minute counters tick without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(n));
    }

    static Dialog dialog() {
        // Returns the most recently created dialog even after it has been dismissed, so callers
        // check isShowing when that matters; assertNull on it means no dialog was shown at all.
        return ShadowDialog.getLatestDialog();
    }

    static String text(int id) {
        // The view must be a TextView or a subclass, or the cast throws; a missing id throws a
        // NullPointerException.
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    static void click(int id) {
        // Idles after the click so that whatever the click posts has happened before the next
        // assertion.
        dialog().findViewById(id).performClick();
        idle();
    }

    /** Types name and ID into the open RealNameDialog and confirms. */
    static void submit(String name, String id) {
        ((EditText) dialog().findViewById(R.id.iyh_real_etx_name)).setText(name);
        ((EditText) dialog().findViewById(R.id.iyh_real_etx_idc)).setText(id);
        click(R.id.iyh_real_btn_ok);
    }

    /** Today's record of the user in the CommonStore area ("verifyname" or "childplay"). */
    static VerifyNameTimeEntity record(String area) {
        // The record is stored as JSON under the current uid, so it can be read only after login
        // has set UserInfo.
        String value = CommonStore.getValue(store(area), UserInfo.getInstance().getUid());
        return new Gson().fromJson(value, VerifyNameTimeEntity.class);
    }

    static String store(String area) {
        // Builds the key from the ibingniao config, the area and the app ID; for example, area
        // "childplay" gives the ibingniao value followed by /iyinghun/childplay/v3/ and the app
        // ID. Tests use the same key to seed a record before verification starts.
        return CommonStore.getConfig("ibingniao") + "/iyinghun/" + area + "/v3/" + ChannelManager.getInstance().getAppID();
    }
}
