/*
 * Starts the app under Robolectric, its host here, with the stand-ins in place, and plays the
 * player: signs in at the login window, lets the identity check run, verifies the real name when
 * asked, presses pay, recharge
 * and logout, then back. It prints each line the app shows, saves a screenshot of the Activity to
 * target/start-screenshot.png (or prints the view tree where it cannot be drawn), and ends.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.dallalia.project;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.anti.MiAntiSDK;
import com.xiaomi.gamecenter.sdk.ui.MiVerifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PlatformServer;

/**
 * NATIVE graphics mode draws views into real pixels, which the screenshot needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private GameActivity activity;
    /**
     * Number of characters of the app's log text already printed, so each wait prints only the new
     * lines.
     */
    private int printed;

    @Test
    public void start() throws Exception {
        // The game service and both servers are in place before buildActivity, so they exist from
        // the Activity's first lifecycle call.
        StandIns.installGameService(RuntimeEnvironment.getApplication());
        StandIns.startGameServer();
        PlatformServer platform = StandIns.startPlatform();
        try {
            // setup runs the Activity through create, start and resume.
            ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
            activity = game.get();
            // The login window is recognized as a showing dialog with exactly one EditText.
            waitFor("the login window", () -> find(dialogRoot(), EditText.class).size() == 1);
            find(dialogRoot(), EditText.class).get(0).setText("player1");
            click(dialogRoot(), "登录");
            // lines() is the app's log; each step waits for its labelled line, here "login:".
            waitFor("the login result", () -> lines().contains("login:"));
            // a successful login starts the identity check; the host brings that activity to front
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Robolectric records the Intent instead of launching it; null means the app started
            // no activity.
            if (next != null) {
                // The game is paused, the check's activity runs from that Intent until MiAntiSDK
                // has user info, then it is torn down and the game resumed, as a foreground switch
                // would.
                game.pause();
                ActivityController<MiVerifyActivity> verify = Robolectric.buildActivity(MiVerifyActivity.class, next).setup();
                waitFor("the identity check", () -> MiAntiSDK.getUserInfo() != null);
                System.out.println("[start] identity check: anti-addiction started, verified " + MiAntiSDK.getUserInfo().isVerified());
                verify.pause().stop().destroy();
                game.resume();
            }
            // Either the app settles the real-name step by itself or it opens the form, and the
            // branch below fills that form in.
            waitFor("the real-name outcome", () -> lines().contains("real-name:") || realNameDialogShown());
            if (realNameDialogShown()) {
                System.out.println("[start] the real-name dialog asks: the player enters a name and an ID");
                View dialog = dialogRoot();
                ((EditText) dialog.findViewById(R.id.iyh_real_etx_name)).setText("李雷");
                ((EditText) dialog.findViewById(R.id.iyh_real_etx_idc)).setText("11010519491231002X");
                dialog.findViewById(R.id.iyh_real_btn_ok).performClick();
                waitFor("the real-name outcome", () -> lines().contains("real-name:"));
            }
            // Buttons are searched only inside the Activity's content view, not in dialogs.
            View content = activity.findViewById(android.R.id.content);
            click(content, "支付");
            waitFor("the pay result", () -> lines().contains("pay:"));
            click(content, "充值");
            waitFor("the recharge result", () -> lines().contains("recharge:"));
            // Taken after recharge and before logout.
            screenshot();
            click(content, "注销");
            waitFor("the logout result", () -> lines().contains("logout:"));
            // The back press is expected to make the app write its "exit:" line.
            activity.onBackPressed();
            waitFor("the exit result", () -> lines().contains("exit:"));
            System.out.println("[start] activity finished: " + activity.isFinishing());
        } finally {
            // Runs even when a wait fails, so the platform server does not outlive the run.
            platform.stop();
        }
    }

    private boolean realNameDialogShown() {
        View root = dialogRoot();
        // A showing dialog counts as the real-name form only if it contains the name field.
        return root != null && root.findViewById(R.id.iyh_real_etx_name) != null;
    }

    private static View dialogRoot() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when there is no dialog or the latest one has been dismissed; find accepts null and
        // returns an empty list.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    private String lines() {
        List<TextView> views = find(activity.findViewById(android.R.id.content), TextView.class);
        // Takes the last visible TextView in the content view as the log; with no TextView,
        // get(-1) throws.
        return views.get(views.size() - 1).getText().toString();
    }

    private void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Twenty seconds of wall-clock time per step.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + what + "; the app shows:\n" + lines());
            }
            // the app's clock runs along with the wait, so delayed work comes due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        String all = lines();
        // Prints only the text added since the previous wait, relying on the log growing at the
        // end; blank lines are skipped.
        for (String line : all.substring(printed).split("\n")) {
            if (!line.isEmpty()) {
                System.out.println("[start] " + line);
            }
        }
        printed = all.length();
    }

    private static void click(View root, String text) {
        for (TextView view : find(root, TextView.class)) {
            // contentEquals compares characters whatever CharSequence the view holds; the first
            // match in depth-first order is clicked.
            if (text.contentEquals(view.getText())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Views that are invisible or gone are skipped together with their children, so hidden
        // buttons and fields are never matched.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            if (type.isInstance(view)) {
                found.add(type.cast(view));
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    found.addAll(find(((ViewGroup) view).getChildAt(i), type));
                }
            }
        }
        return found;
    }

    private void screenshot() {
        View root = activity.getWindow().getDecorView();
        try (FileOutputStream out = new FileOutputStream("target/start-screenshot.png")) {
            // A root of zero width or height makes createBitmap throw, and the tree is printed
            // instead.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("[start] screenshot: target/start-screenshot.png");
        } catch (Throwable e) {
            System.out.println("[start] no screenshot (" + e + "); the view tree:");
            printTree(root, "");
        }
    }

    private static void printTree(View view, String indent) {
        // Any TextView subclass, buttons and fields included, prints its text next to its class
        // name.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println("[start] " + indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTree(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
