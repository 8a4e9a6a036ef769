/*
 * The login window, a dialog on the game's activity. When its extras ask for an account
 * ("uploadindex") it signs that account in at once ("wechat" as kind 1, "weibo" as kind 2, any
 * other as the player's own account, kind 0); otherwise the player types an account and presses
 * 登录. The sign-in goes to the game server on a worker thread. The window closes with resultCode 0
 * and "account"/"accountType" on success, the server's code on failure, -15/-16 when the player
 * picks the WeChat/Weibo kind, and -12 on cancel.
 */
package com.xiaomi.gamecenter.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppEntry;
import com.xiaomi.gamecenter.sdk.protocol.MessageFactory;
import com.xiaomi.gamecenter.sdk.utils.ResourceUtils;

import org.xiaomi.gamecenter.milink.msg.LoginProto;

final class LoginWindow extends Dialog implements View.OnClickListener {
    private final Activity activity;
    private final Bundle extras;
    private final ActionTransfor.ActionCallback callback;
    private EditText accountEdit;

    LoginWindow(Activity activity, Bundle extras, ActionTransfor.ActionCallback callback) {
        super(activity);
        this.activity = activity;
        this.extras = extras;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(activity, "mio_login_window"));
        setCancelable(false);
        accountEdit = findViewById(ResourceUtils.getViewId(activity, "edit_account"));
        for (String name : new String[]{"btn_login", "btn_wechat", "btn_weibo", "btn_cancel"}) {
            findViewById(ResourceUtils.getViewId(activity, name)).setOnClickListener(this);
        }
        String asked = extras.getString("uploadindex");
        if (!TextUtils.isEmpty(asked)) {
            signIn(asked, "wechat".equals(asked) ? 1 : "weibo".equals(asked) ? 2 : 0);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceUtils.getViewId(activity, "btn_wechat")) {
            finish(-15, new Bundle());
        } else if (id == ResourceUtils.getViewId(activity, "btn_weibo")) {
            finish(-16, new Bundle());
        } else if (id == ResourceUtils.getViewId(activity, "btn_cancel")) {
            finish(-12, new Bundle());
        } else {
            String account = accountEdit.getText().toString().trim();
            if (account.isEmpty()) {
                UiUtils.showToast(activity, "请输入账号");
            } else {
                signIn(account, 0);
            }
        }
    }

    private void signIn(String account, int accountType) {
        MiAppEntry entry = new MiAppEntry(MiCommplatform.getInstance().getMiAppInfo());
        new Thread(() -> {
            LoginProto.LoginRsp rsp = MessageFactory.login(activity, account, accountType, entry);
            Bundle data = new Bundle();
            // No answer from the server counts as a network failure (-102).
            int code = rsp == null ? -102 : rsp.getRetCode();
            if (code == 0) {
                data.putParcelable("account", new MiAccountInfo(rsp.getUid(), rsp.getSession(), rsp.getToken(), rsp.getAppUid()));
                data.putInt("accountType", accountType);
            }
            activity.runOnUiThread(() -> finish(code, data));
        }).start();
    }

    private void finish(int resultCode, Bundle data) {
        dismiss();
        callback.onActionResult(resultCode, data);
    }
}
