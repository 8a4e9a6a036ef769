/*
 * The formal real-name dialog (layout iyh_fx_real_name): a notice, name and ID fields, confirm and
 * cancel. Confirm refuses an empty field with a prompt, else submits both to the platform server;
 * on acceptance UserInfo takes the answer and the listener gets 1. Cancel gives 0. The ICallback
 * gets every submission's result.
 */
package prj.iyinghun.platform.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dallalia.project.R;

import org.json.JSONObject;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;

/**
 * Views come from the iyh_fx_real_name layout by id. The dialog closes only through finish, which
 * runs on cancel or on an accepted submission; any other outcome leaves it open for another try.
 */
public class RealNameDialog {
    private final Activity activity;
    private final ICallback callback;
    private final Dialog dialog;
    private final TextView content;
    private final EditText name;
    private final EditText idCard;
    private final Button cancel;
    /**
     * The listener is optional; finish skips it while it is null.
     */
    private RealNameDialogListener listener;

    public interface RealNameDialogListener {
        /**
         * 1 verified, else cancelled.
         */
        void onResult(int result);
    }

    public RealNameDialog(Activity activity, ICallback callback) {
        this.activity = activity;
        this.callback = callback;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.iyh_fx_real_name);
        content = dialog.findViewById(R.id.iyh_tv_real_name_prompt);
        name = dialog.findViewById(R.id.iyh_real_etx_name);
        idCard = dialog.findViewById(R.id.iyh_real_etx_idc);
        cancel = dialog.findViewById(R.id.iyh_real_btn_close);
        // Cancel reports 0 to the listener and dismisses the dialog, with no request sent.
        cancel.setOnClickListener(v -> finish(0));
        dialog.findViewById(R.id.iyh_real_btn_ok).setOnClickListener(v -> submit());
    }

    private void submit() {
        // Both inputs are trimmed, so a field holding only spaces counts as empty.
        String realName = name.getText().toString().trim();
        String id = idCard.getText().toString().trim();
        // If either field is empty, a toast is shown and nothing is sent; the dialog stays open.
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(id)) {
            MyCommon.showText(activity, "请输入真实姓名和身份证号码");
            return;
        }
        // YH_Common.request adds the sign over these four keys. The uid is read from UserInfo, so
        // the platform login must already have succeeded.
        HashMap<String, Object> params = new HashMap<>();
        params.put("appId", ChannelManager.getInstance().getAppID());
        params.put("uid", UserInfo.getInstance().getUid());
        params.put("real_name", realName);
        params.put("id_card", id);
        YH_Common.request("/api/realname", params, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject answer) {
                // The ICallback hears every outcome, failures included, and it hears it before
                // UserInfo is updated and before the listener is told.
                callback.onFinished(code, answer);
                if (code == 0) {
                    UserInfo.update(answer);
                    finish(1);
                } else {
                    // A null answer means no JSON came back: the request failed, the HTTP status
                    // was refused, or the body did not parse. In that case the fixed network text
                    // is shown; otherwise the server's msg is shown, or a fixed failure text when
                    // msg is absent.
                    MyCommon.showText(activity, answer == null ? "网络异常，请稍后重试" : answer.optString("msg", "实名认证失败"));
                }
            }
        });
    }

    /**
     * The listener is told before the dismiss. The isShowing check lets finish run safely even if
     * the dialog was never shown.
     */
    private void finish(int result) {
        if (listener != null) {
            listener.onResult(result);
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setCancelText(String text) {
        cancel.setText(text);
    }

    public void setContent(CharSequence text) {
        content.setText(text);
    }

    public void setListener(RealNameDialogListener dialogListener) {
        listener = dialogListener;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public Dialog getDialog() {
        return dialog;
    }
}
