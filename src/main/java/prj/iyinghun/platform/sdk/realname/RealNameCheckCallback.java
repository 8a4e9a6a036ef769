/*
 * Serves two roles. As a `DialogListener`, it carries the real-name dialog's outcome back to a
 * `RechargeRealNameChecker`: cancel reports failure, and confirm ends the visitor countdown and
 * sends the pre-recharge request with the stored type. Its static helpers build colored `CharSequence` notices about real-name
 * rules, daily play limits and restricted hours. Each notice joins black spans from
 * `buildStyledText` with pieces highlighted in red. Time limits show as hours when above 1.0 and
 * as minutes otherwise.
 */
package prj.iyinghun.platform.sdk.realname;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.List;

public class RealNameCheckCallback implements VerifyNameDialogManager.DialogListener {
    private RechargeRealNameChecker owner;
    /**
     * Passed unchanged through `handleResult` to `requestPreRecharge` on confirm.
     */
    private int requestType;

    RealNameCheckCallback(RechargeRealNameChecker owner, int requestType) {
        this.owner = owner;
        this.requestType = requestType;
    }

    @Override
    public void onCancel() {
        // Cancel and confirm both unregister this listener from `VerifyNameDialogManager`.
        VerifyNameDialogManager.getInstance().removeListener(this);
        owner.notifyFailure("支付失败, 暂不充值");
    }

    @Override
    public void onConfirm() {
        VerifyNameDialogManager.getInstance().removeListener(this);
        // The gate's dialog is type 1, and a confirm is a verification that succeeded (code 1).
        owner.handleResult(1, "1", this.requestType);
    }

    /**
     * Leaves `owner` null, so `onCancel` and `onConfirm` would throw a `NullPointerException` if
     * called on such an instance.
     */
    public RealNameCheckCallback() {}

    public static CharSequence buildRealNameNotice() {
        SpannableStringBuilder ssb = buildStyledText("根据国家相关法规，网游用户需要使用有效身份证件进行");
        SpannableStringBuilder ssb1 = new SpannableStringBuilder("实名认证。");
        SpannableStringBuilder ssb2 = buildStyledText("无实名验证的用户会受到");
        SpannableStringBuilder ssb3 = new SpannableStringBuilder("充值功能和游戏时长");
        SpannableStringBuilder ssb4 = buildStyledText("限制。");
        // The two key phrases are red, and everything built by `buildStyledText` stays black.
        ssb1.setSpan(new ForegroundColorSpan(Color.RED), 0, ssb1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb3.setSpan(new ForegroundColorSpan(Color.RED), 0, ssb3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(ssb1).append(ssb2).append(ssb3).append(ssb4);
        return ssb;
    }

    public static CharSequence buildPlayLimitTip(double maxHours) {
        // Example: 2.0 gives "2.0小时", 0.5 gives "30.0分钟", and exactly 1.0 falls to the minute
        // branch as "60.0分钟".
        String formatTime = maxHours > 1.0d ? maxHours + "小时" : 60.0d * maxHours + "分钟";
        SpannableStringBuilder ssb = buildStyledText("根据国家相关法规，未实名认证的玩家每天的累积游戏时间");
        SpannableStringBuilder ssb1 = new SpannableStringBuilder("不能超过" + formatTime);
        SpannableStringBuilder ssb_ = buildStyledText("。您今天的游戏时间已");
        SpannableStringBuilder ssb2 = new SpannableStringBuilder("超时");
        SpannableStringBuilder ssb3 = buildStyledText("，请进行");
        SpannableStringBuilder ssb4 = new SpannableStringBuilder("实名认证");
        ssb1.setSpan(new ForegroundColorSpan(Color.RED), 0, ssb1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb2.setSpan(new ForegroundColorSpan(Color.RED), 0, ssb2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb4.setSpan(new ForegroundColorSpan(Color.RED), 0, ssb4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The closing phrase is appended as plain text with no span of its own.
        ssb.append(ssb1).append(ssb_).append(ssb2).append(ssb3).append(ssb4).append("解除限制。");
        return ssb;
    }

    public static CharSequence buildAccumulatedTip(double maxHours, int playedMinutes) {
        String maxTimeStr = maxHours > 1.0d ? maxHours + "小时" : 60.0d * maxHours + "分钟";
        // Played time switches to hours only above 60 minutes: 90 gives "1.5小时", while 60 stays
        // "60分钟"; the division is in float so fractions are kept.
        String playedStr = playedMinutes > 60 ? playedMinutes / 60.0f + "小时" : playedMinutes + "分钟";
        SpannableStringBuilder ssb = buildStyledText("根据国家相关法规，未实名认证的玩家每天累积游戏时间");
        SpannableStringBuilder ssb1 = new SpannableStringBuilder("不能超过" + maxTimeStr);
        SpannableStringBuilder ssb_ = buildStyledText("。您今天的游戏时间已");
        SpannableStringBuilder ssb2 = new SpannableStringBuilder("累计" + playedStr);
        SpannableStringBuilder ssb3 = buildStyledText("，请及时下线避免损失。");
        ssb1.setSpan(new ForegroundColorSpan(Color.RED), 0, ssb1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb2.setSpan(new ForegroundColorSpan(Color.RED), 0, ssb2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(ssb1).append(ssb_).append(ssb2).append(ssb3);
        return ssb;
    }

    public static CharSequence buildRealNameHint() {
        SpannableStringBuilder ssb = buildStyledText("根据国家相关法规，网游用户需要使用有效身份证件进行");
        SpannableStringBuilder ssb1 = new SpannableStringBuilder("实名认证。");
        ssb1.setSpan(new ForegroundColorSpan(Color.RED), 0, ssb1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(ssb1);
        return ssb;
    }

    public static CharSequence buildMinorDailyTip(double maxHours, int playedMinutes) {
        SpannableStringBuilder ssb = buildStyledText("根据国家相关法规，未满18周岁的玩家每日限制游戏时间。您的在线时间即将达到限制，请及时下线避免损失。");
        // The detailed text needs both a positive limit and a positive played time; otherwise the
        // generic warning built above is returned. Played time here is always shown in minutes,
        // for example 45 gives "45分钟".
        if (maxHours > 0.0d && playedMinutes > 0) {
            String maxTimeStr = maxHours > 1.0d ? maxHours + "小时" : 60.0d * maxHours + "分钟";
            ssb = buildStyledText("根据国家相关法规，");
            SpannableStringBuilder ssb1 = new SpannableStringBuilder("未满18周岁");
            SpannableStringBuilder ssb2 = buildStyledText("的玩家每日游戏时间不能超过");
            SpannableStringBuilder ssb3 = new SpannableStringBuilder(maxTimeStr);
            SpannableStringBuilder ssb4 = buildStyledText("您今天的时间已累计");
            SpannableStringBuilder ssb5 = new SpannableStringBuilder(playedMinutes + "分钟");
            ssb1.setSpan(new ForegroundColorSpan(Color.RED), 0, ssb1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb3.setSpan(new ForegroundColorSpan(Color.RED), 0, ssb3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb5.setSpan(new ForegroundColorSpan(Color.RED), 0, ssb5.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(ssb1).append(ssb2).append(ssb3).append(ssb4).append(ssb5).append("，请及时下线避免损失。");
        }
        return ssb;
    }

    public static CharSequence buildMinorTimeoutTip(double maxHours) {
        String maxTimeStr;
        // A non-positive limit is replaced by a generic phrase instead of a number of hours.
        if (maxHours <= 0.0d) {
            maxTimeStr = "允许游玩的时间";
        } else {
            maxTimeStr = maxHours > 1.0d ? maxHours + "小时" : 60.0d * maxHours + "分钟";
        }
        SpannableStringBuilder ssb = buildStyledText("根据国家相关法规，");
        SpannableStringBuilder ssb1 = new SpannableStringBuilder("未满18周岁");
        SpannableStringBuilder ssb2 = buildStyledText("的玩家每日游戏时间不能超过");
        SpannableStringBuilder ssb3 = new SpannableStringBuilder(maxTimeStr);
        SpannableStringBuilder ssb4 = buildStyledText("您今天的时间已");
        SpannableStringBuilder ssb5 = new SpannableStringBuilder("超时");
        ssb1.setSpan(new ForegroundColorSpan(Color.RED), 0, ssb1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb3.setSpan(new ForegroundColorSpan(Color.RED), 0, ssb3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb5.setSpan(new ForegroundColorSpan(Color.RED), 0, ssb5.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(ssb1).append(ssb2).append(ssb3).append(ssb4).append(ssb5).append("，请下线休息。");
        return ssb;
    }

    public static CharSequence buildRestrictedPeriodTip(List<String> intervals) {
        SpannableStringBuilder ssb = buildStyledText("根据国家相关法规，根据国家相关法规规定，未满18周岁的玩家在该时间段无法游玩游戏。");
        // Only a list of exactly two entries is treated as start and end, joined by a hyphen (for
        // example "22:00" and "08:00" give "22:00-08:00"); null or any other size keeps the
        // generic text.
        if (intervals != null && intervals.size() == 2) {
            ssb = new SpannableStringBuilder("根据国家相关法规，");
            SpannableStringBuilder ssb1 = new SpannableStringBuilder("未满18周岁");
            SpannableStringBuilder ssb2 = buildStyledText("的玩家");
            SpannableStringBuilder ssb3 = new SpannableStringBuilder(intervals.get(0) + "-" + intervals.get(1));
            ssb1.setSpan(new ForegroundColorSpan(Color.RED), 0, ssb1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb3.setSpan(new ForegroundColorSpan(Color.RED), 0, ssb3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(ssb1).append(ssb2).append(ssb3).append("不能登陆游戏。");
        }
        return ssb;
    }

    /**
     * Colors the whole given text black; because the span is exclusive at both ends, text appended
     * later keeps its own color, or none.
     */
    public static SpannableStringBuilder buildStyledText(String content) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        ssb.setSpan(new ForegroundColorSpan(Color.BLACK), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }
}
