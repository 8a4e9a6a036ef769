/*
 * Gates a recharge behind real-name checks. `verifyRealName` either asks the user to verify
 * through `VerifyNameDialogManager` or goes straight to a signed pre-recharge POST built from
 * `ChannelManager`, `UserInfo` and the caller's `payParams`. The outcome reaches the caller
 * through `RechargeResultListener`: code 1 means success, and code 2 carries a failure message.
 * `setResultListener` must be called before `verifyRealName`, or results are silently dropped.
 * `RealNameCheckCallback` and `PreRequestCallback` call back into `handleResult`,
 * `notifySuccess` and `notifyFailure`, which is why those are package-visible.
 */
package prj.iyinghun.platform.sdk.realname;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;
import prj.iyinghun.platform.sdk.realname.entity.VerifyNameHintEntity;
import prj.iyinghun.platform.sdk.statistics.StatisticsInfo;

public class RechargeRealNameChecker {
    private Context context;
    /**
     * Read by key in `requestPreRecharge`: amount, role_id, role_name, server_id, product_id,
     * role_level and vip_level.
     */
    private HashMap<String, Object> payParams;
    private RechargeResultListener resultListener;

    private static String updateTag = "update";
    private static String platformTag = "examplevendor";
    private static String verifyNamePath = "/exampleplatform/verifyname/v3";
    private static String childPlayPath = "/exampleplatform/childplay/v3";
    private static String visitorLimitPath = "/exampleplatform/visitorlimit/v3";

    public RechargeRealNameChecker(Context context, HashMap<String, Object> payParams) {
        this.context = context;
        this.payParams = payParams;
    }

    public void setResultListener(RechargeResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * Both branches use request type 3, the only type `PreRequestCallback` acts on.
     */
    public void verifyRealName(int requestType) {
        // The prompt appears only when both the real name and the ID card are empty; either one
        // being set skips straight to the pre-recharge request.
        if (TextUtils.isEmpty(UserInfo.getInstance().getReal_name()) && TextUtils.isEmpty(UserInfo.getInstance().getIdCard())) {
            SpannableStringBuilder ssb = new SpannableStringBuilder("根据国家相关法规，请先进行实名验证。\n");
            SpannableStringBuilder ssb_ = new SpannableStringBuilder("未完成将无法进行付款。");
            // The first sentence is colored black and the payment warning red;
            // `SPAN_EXCLUSIVE_EXCLUSIVE` keeps the black span from spreading onto the appended
            // part.
            ssb.setSpan(new ForegroundColorSpan(Color.BLACK), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb_.setSpan(new ForegroundColorSpan(Color.RED), 0, ssb_.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(ssb_);
            VerifyNameHintEntity entity = new VerifyNameHintEntity();
            entity.cancelVn = "暂不充值";
            entity.contentHint = ssb;
            entity.verifyNameType = 1;
            entity.tag = "pay";
            entity.context = context;
            // The listener is registered before the dialog is shown so it is in place for the
            // user's choice; cancel reports failure, confirm continues with the pre-recharge
            // request.
            VerifyNameDialogManager.getInstance().addListener(new RealNameCheckCallback(this, 3));
            VerifyNameDialogManager.getInstance().showVerifyNameHint(entity);
        } else {
            requestPreRecharge(3);
        }
    }

    final void requestPreRecharge(final int requestType) {
        HashMap<String, Object> params = new HashMap<>();
        // The info and channel maps are each turned into URL-encoded JSON strings before going
        // into the form.
        String infoEncrypted = HttpParam.map2JsonURLEncodeString(StatisticsInfo.getInfoParams());
        params.put("gameId", ChannelManager.getInstance().getGameID());
        params.put("channelId", ChannelManager.getInstance().getChannelID());
        params.put("appId", ChannelManager.getInstance().getAppID());
        params.put("userId", UserInfo.getInstance().getUid());
        params.put("amount", payParams.get("amount"));
        params.put("roleId", payParams.get("role_id"));
        params.put("roleName", payParams.get("role_name"));
        params.put("serverId", payParams.get("server_id"));
        params.put("productId", payParams.get("product_id"));
        params.put("roleLevel", payParams.get("role_level"));
        params.put("sdkVersion", ChannelManager.getInstance().getMySDKVersion());
        params.put("gameVersion", ChannelManager.getInstance().getGameVersion());
        params.put("vipLevel", payParams.get("vip_level"));
        params.put("channel", HttpParam.map2JsonURLEncodeString(StatisticsInfo.getChannelParams()));
        params.put("info", infoEncrypted);
        // The sign is computed over every entry put so far, so any new parameter must be added
        // above this line to be covered by it.
        params.put("sign", MyCommon.getSign(params));
        OkHttpClientInstance.getInstance().post(ChannelManager.getInstance().getConfig("pre_request_url"), params, new PreRequestCallback(this, requestType));
    }

    /**
     * The gate's verification outcome. Example: type "1" with code 0 fails with a payment error;
     * type "1" with code 1 stops the verify timer and then sends the pre-recharge request, whose
     * answer is the result; any other type sends it without looking at the code.
     */
    final void handleResult(int code, String type, int requestType) {
        if ("1".equals(type)) {
            if (code != 1) {
                notifyFailure("支付失败");
                return;
            } else {
                VerifyNameManagerAdapter.getInstance().stopVerifyTime();
            }
        }
        requestPreRecharge(requestType);
    }

    final void notifySuccess() {
        if (resultListener != null) {
            resultListener.onResult(1, "验证成功");
        }
    }

    void notifyFailure(String message) {
        if (resultListener != null) {
            resultListener.onResult(2, message);
        }
    }

    /**
     * Leaves `context` and `payParams` null, so `verifyRealName` and `requestPreRecharge` need the
     * two-argument constructor.
     */
    public RechargeRealNameChecker() {}

    public interface RechargeResultListener {
        void onResult(int code, String message);
    }
}
