/*
 * Chooses the real-name flow from the channel's init data. A non-empty "open" value other than "0"
 * selects version 3, and that version is passed to VerifyNameManagerAdapter. Open values "1" and
 * "2" hand off to VerifyNameV3Helper with the same callback. Other values end the flow with
 * onFinish. Nothing happens if no callback has been set.
 */
package prj.iyinghun.platform.sdk.realname;

import android.text.TextUtils;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.manager.ChannelManager;

public final class VerifyNameNewHelper{

    private ChannelManager channelManager;
    private int version;
    private VerifyNameCallback listener;

    public VerifyNameNewHelper() {
        // -1 means no version has been chosen.
        version = -1;
        channelManager = ChannelManager.getInstance();
    }

    private static void log(String message) {
        Log.d("[VerifyNameNewHelper] " + message);
    }

    public final void setListener(VerifyNameCallback callback) {
        listener = callback;
    }

    public final void startVerify() {
        if (listener != null) {
            // 实名认证开始流程：判定 3.0 是否开放
            log("start verifyName");

            // Empty init data reports onFinish, but the method does not return, so the checks
            // below still run.
            if (channelManager.getInitVerify_v3() == null || channelManager.getInitVerify_v3().length() == 0) {
                log("verifyName error, init data is null");
                listener.onFinish();
            }
            // For example, open "3" sets version 3 here but fails the "1"/"2" test below and ends
            // in onFinish.
            if (channelManager.getInitVerify_v3() != null
                    && !TextUtils.isEmpty(channelManager.getInitVerify_v3("open"))
                    && !"0".equals(channelManager.getInitVerify_v3("open"))) {
                // open 不为空且不为0时，使用3.0
                version = 3;
            }


            // 通知计时适配器当前版本
            VerifyNameManagerAdapter.getInstance().setVersion(version);

            log("verifyName version is " + version);
            if (version == 3) {
                // open是否为1或者2
                if ("1".equals(channelManager.getInitVerify_v3("open")) || "2".equals(channelManager.getInitVerify_v3("open"))) {
                    // The open value itself is passed on as the V3 helper's flag.
                    VerifyNameV3Helper helper = new VerifyNameV3Helper(channelManager.getInitVerify_v3("open"));
                    helper.setListener(listener);
                    helper.startVerify();
                } else {
                    log("is_verify_v3 is null, no verifyName");
                    listener.onFinish();
                }
            } else if (channelManager.getInitVerify_v3() != null && channelManager.getInitVerify_v3().length() > 0) {
                // open "0", empty or missing: no verification
                listener.onFinish();
            }
        }
    }
}
