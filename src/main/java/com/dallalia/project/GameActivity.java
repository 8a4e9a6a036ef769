/*
 * The app's launcher: does what the game would do with both parts. It initializes the game-service
 * part and the real-name part, logs in through MiCommplatform, logs the account in to the platform
 * and runs the real-name verification. Its buttons pay, pass the recharge gate and log out; back
 * asks for exit. Logging out and exiting stop the play-time counting. Every outcome is shown as a line on the screen and logged under the tag "GameActivity".
 */
package com.dallalia.project;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.realname.RechargeRealNameChecker;
import prj.iyinghun.platform.sdk.realname.VerifyNameCallback;
import prj.iyinghun.platform.sdk.realname.VerifyNameManagerAdapter;
import prj.iyinghun.platform.sdk.realname.VerifyNameNewHelper;

/**
 * Demo screen that drives both parts: onCreate starts them, the three buttons and back call into
 * MiCommplatform or the real-name checker, and every callback reports through show.
 */
public class GameActivity extends Activity {

    /**
     * The on-screen log; it must exist before any init call, because callbacks can append to it
     * right away.
     */
    private TextView lines;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // MiCommplatform refuses a call while another one runs, so a second press meanwhile does
        // nothing and reports nothing.
        addButton(layout, "支付", () -> MiCommplatform.getInstance().miUniPay(this, code -> show("pay: " + code)));
        addButton(layout, "充值", this::recharge);
        addButton(layout, "注销", () -> MiCommplatform.getInstance().miLogout((code, account) -> {
            // The logout listener may run off the main thread, so stopping the play-time count is
            // posted to it.
            runOnUiThread(VerifyNameManagerAdapter.getInstance()::stopVerifyTime);
            show("logout: " + code);
        }));
        // The view is made before the init calls below, so show never finds lines null.
        lines = new TextView(this);
        layout.addView(lines);
        setContentView(layout);

        // Starts platform init; its result is only displayed, and the game-service login below
        // does not wait for it.
        YH_Common.getInstance().init(this, (code, json) -> show("platform init: " + code));
        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId(ChannelManager.getInstance().getConfig("mi_app_id"));
        appInfo.setAppKey(ChannelManager.getInstance().getConfig("mi_app_key"));
        // Init has to come before miLogin, because it stores the application and app info that the
        // game-service part reads.
        MiCommplatform.init(getApplication(), appInfo);
        // A null account lets the player type one in the login window; on code 0 MiCommplatform
        // also opens its own identity check.
        MiCommplatform.getInstance().miLogin(this, loginListener, null);
    }

    /**
     * Field initializers run at construction, so this is already set when onCreate passes it, even
     * though it is declared below.
     */
    private final OnLoginProcessListener loginListener = (code, account) -> runOnUiThread(() -> onLogin(code, account));

    /**
     * Only code 0 carries an account, so account is read only after that check; for example, uid
     * 12345 is sent to the platform as "12345".
     */
    private void onLogin(int code, MiAccountInfo account) {
        show("login: " + code + (account == null ? "" : " uid " + account.getUid()));
        if (code != 0) {
            return;
        }
        YH_Common.getInstance().login(String.valueOf(account.getUid()), (result, json) -> {
            show("platform login: " + result);
            if (result != 0) {
                return;
            }
            // A new helper is made per successful login; if it asks the game to exit, the activity
            // closes.
            VerifyNameNewHelper helper = new VerifyNameNewHelper();
            helper.setListener(new VerifyNameCallback() {
                @Override
                public void onFinish() {
                    show("real-name: finished");
                }

                @Override
                public void onExitGame() {
                    show("real-name: exit game");
                    finish();
                }
            });
            helper.startVerify();
        });
    }

    private void recharge() {
        // Fixed sample order; every value is a string, and the checker gets the map as a whole.
        HashMap<String, Object> payParams = new HashMap<>();
        payParams.put("amount", "6");
        payParams.put("role_id", "1001");
        payParams.put("role_name", "hero");
        payParams.put("server_id", "1");
        payParams.put("product_id", "gem_60");
        payParams.put("role_level", "10");
        payParams.put("vip_level", "0");
        RechargeRealNameChecker checker = new RechargeRealNameChecker(this, payParams);
        checker.setResultListener((code, message) -> show("recharge: " + code + " " + message));
        checker.verifyRealName(3);
    }

    @Override
    public void onBackPressed() {
        // Back waits for the exit answer and then closes whatever the code is, including
        // NOT_CONNECTED or DISCONNECTED; if another call is running, back does nothing.
        MiCommplatform.getInstance().miAppExit(this, code -> {
            runOnUiThread(VerifyNameManagerAdapter.getInstance()::stopVerifyTime);
            show("exit: " + code);
            finish();
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Play-time counting follows the screen: paused when it leaves the foreground and
        // restarted in onResume.
        VerifyNameManagerAdapter.getInstance().pauseVerifyTime();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VerifyNameManagerAdapter.getInstance().restartVerifyTime();
    }

    private void addButton(LinearLayout layout, String text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        // The buttons stack in the order they are added, above the log view.
        button.setOnClickListener(v -> action.run());
        layout.addView(button);
    }

    private void show(String line) {
        // Logs at once on the calling thread, while the append is posted, because only the main
        // thread may change the view.
        Log.i("GameActivity", line);
        runOnUiThread(() -> lines.append(line + "\n"));
    }
}
