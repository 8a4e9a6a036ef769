/*
 * The real-name gate before a recharge, the pre-recharge answers, the dialog levels of
 * VerifyNameDialogManager and the sign the platform stand-in checks.
 */
package prj.iyinghun.platform.sdk.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

import com.dallalia.project.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Response;
import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;
import prj.iyinghun.platform.sdk.realname.entity.VerifyNameHintEntity;

public class RechargeGateTest extends PlatformTestBase {
    /**
     * Each entry is the checker's code and message joined by a space; the assertions expect code 1
     * for success and 2 for failure.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * The order amount of 30 is the figure that shows up in the minor's notice as the sum that may
     * not be recharged.
     */
    private RechargeRealNameChecker checker() {
        HashMap<String, Object> pay = new HashMap<>();
        pay.put("amount", 30);
        pay.put("role_id", "r1");
        pay.put("product_id", "gem30");
        RechargeRealNameChecker checker = new RechargeRealNameChecker(activity, pay);
        checker.setResultListener((code, message) -> results.add(code + " " + message));
        return checker;
    }

    /**
     * Returns the first result, or null when the wait ended because a dialog is showing and no
     * result has arrived yet.
     */
    private String pay() {
        results.clear();
        checker().verifyRealName(3);
        // && binds tighter than ||, so this waits for a result, or for a dialog that exists and is
        // showing.
        waitFor(() -> !results.isEmpty() || dialog() != null && dialog().isShowing());
        return results.isEmpty() ? null : results.get(0);
    }

    @Test
    public void gateAsksForVerificationThenPreRecharges() {
        // A visitor with no start hints whose countdown has counted one minute before the payment
        // is tried.
        server.visitors.add("payer");
        server.visitorTipCnt = "0";
        initAndLogin("payer");
        startVerify();
        minutes(1);
        // The gate opens the verification form instead of answering, and the form warns that
        // payment cannot proceed without it.
        assertNull(pay());
        assertEquals("暂不充值", text(R.id.iyh_real_btn_close));
        assertTrue(text(R.id.iyh_tv_real_name_prompt).contains("未完成将无法进行付款"));
        submit("张三", ADULT_ID);
        waitFor(() -> !results.isEmpty());
        // the verification ends the visitor countdown, and the gate's listener leaves with it
        minutes(3);
        // Three more minutes left the visitor total at 1, so verification stopped the countdown.
        assertEquals(1, record("verifyname").totalMinute);
        // A new dialog is opened and closed; since results still hold only the success, the gate
        // is no longer listening for that close.
        VerifyNameDialogManager.getInstance().showVerifyNameHint(entity(activity, 0, 1, "later"));
        click(R.id.iyh_real_btn_close);
        assertEquals(Collections.singletonList("1 验证成功"), results);
    }

    @Test
    public void gateCancelFailsThePayment() {
        initAndLogin("payer");
        pay();
        click(R.id.iyh_real_btn_close);
        assertEquals(Collections.singletonList("2 支付失败, 暂不充值"), results);
    }

    @Test
    public void preRechargeAnswersFollowTheUser() throws Exception {
        server.verified.put("adult", new String[]{"张三", ADULT_ID});
        server.verified.put("kid", new String[]{"小明", MINOR_ID});
        initAndLogin("adult");
        // A verified adult passes straight through without a dialog.
        assertEquals("1 验证成功", pay());
        initAndLogin("kid");
        assertNull(pay());
        String notice = text(android.R.id.message);
        // the stand-in counts the age from today's date
        int age = Period.between(LocalDate.of(2015, 6, 1), LocalDate.now()).getYears();
        // The dialog shows plain text, while the result sent to the listener, checked after the
        // click, still carries font markup.
        assertTrue(notice.contains("未满18周岁的用户（" + age + "周岁）不能充值30元") && !notice.contains("<font"));
        click(android.R.id.button1);
        assertTrue(results.get(0).startsWith("2 充值失败，根据国家相关法规，<font") && results.get(0).endsWith("不能充值30元。"));
        // Replacing the user with uid 42, which the server does not know, yields the
        // user-does-not-exist answer.
        UserInfo.update(new JSONObject().put("uid", "42").put("real_name", "李四"));
        assertEquals("2 充值失败，用户不存在，暂时不能使用支付功能", pay());
        // Nothing is expected to listen on port 1, so the request fails to connect and the checker
        // reports a server error.
        ChannelManager.getInstance().setConfig("pre_request_url", "http://127.0.0.1:1/api/preRequest");
        assertEquals("2 充值失败 , 服务器异常 请稍候重试", pay());
    }

    @Test
    public void preRequestCallbackOtherAnswers() {
        RechargeRealNameChecker checker = checker();
        // Four answers produce only three results, so one of them reports nothing to the listener;
        // the last result passes the server's msg through unchanged.
        new PreRequestCallback(checker, 3).onSuccess(200, null, null, "{}");
        new PreRequestCallback(checker, 3).onSuccess(200, null, null, "not json");
        new PreRequestCallback(checker, 1).onSuccess(200, null, null, "{\"ret\":0}");
        new PreRequestCallback(checker, 3).onSuccess(200, null, null, "{\"ret\":5,\"msg\":\"m\"}");
        assertEquals(List.of("2 充值失败，该账号 暂时不能使用支付功能", "2 充值失败 , 服务器异常 请稍候重试", "2 充值失败，m"), results);
    }

    /**
     * hintType sets the level of a plain hint and verifyNameType the level of the verification
     * form; the test below uses one or the other, never both.
     */
    private static VerifyNameHintEntity entity(Context context, int hint, int verify, String content) {
        VerifyNameHintEntity e = new VerifyNameHintEntity();
        e.context = context;
        e.hintType = hint;
        e.verifyNameType = verify;
        e.contentHint = content;
        e.cancelHint = "取消";
        e.sureHint = "认证";
        return e;
    }

    @Test
    public void dialogManagerShowsOnePromptByLevel() {
        initAndLogin("player");
        VerifyNameDialogManager manager = VerifyNameDialogManager.getInstance();
        // Level 2 replaces level 1 in the same dialog, and the later level 1 is ignored.
        manager.showVerifyNameHint(entity(activity, 1, 0, "h1"));
        Dialog hint = dialog();
        manager.showVerifyNameHint(entity(activity, 2, 0, "h2"));
        manager.showVerifyNameHint(entity(activity, 1, 0, "low"));
        assertSame(hint, dialog());
        assertEquals("h2", text(android.R.id.message));
        // A form request closes the hint dialog and opens the form, which has its own close button
        // and prompt.
        manager.showVerifyNameHint(entity(activity, 0, 2, "f2"));
        assertFalse(hint.isShowing());
        Dialog formal = dialog();
        assertNotNull(formal.findViewById(R.id.iyh_real_btn_close));
        assertEquals("f2", text(R.id.iyh_tv_real_name_prompt));
        // A level-3 hint is drawn into the open form, reusing it; its prompt changes and the close
        // button now exits the game.
        manager.showVerifyNameHint(entity(activity, 3, 0, "h3"));
        assertSame(formal, dialog());
        assertEquals("h3", text(R.id.iyh_tv_real_name_prompt));
        assertEquals("退出游戏", text(R.id.iyh_real_btn_close));
        // With both levels at 0 nothing is shown except an error toast.
        manager.showVerifyNameHint(entity(activity, 0, 0, "none"));
        assertEquals("实名认证提示框错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signCoversTheAppKeyAndEveryField() {
        // With the wrong key the sign does not match and the server answers login with 403.
        ChannelManager.getInstance().setConfig("app_key", "wrong");
        assertEquals(403, initAndLogin("player"));
        // The correct key is restored, so the 403 below can come only from the account changed
        // after signing.
        ChannelManager.getInstance().setConfig("app_key", server.appKey);
        HashMap<String, Object> params = new HashMap<>();
        params.put("account", "player");
        // The sign is taken over account "player" and the account is then changed, proving the
        // sign covers that field.
        params.put("sign", MyCommon.getSign(params));
        params.put("account", "other");
        AtomicInteger code = new AtomicInteger();
        OkHttpClientInstance.getInstance().post(server.url() + "/api/login", params, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int c, Call call, Response response, String body) {
                code.set(c);
            }

            @Override
            public void onFailure(int c, Call call, String error) {
                code.set(c);
            }
        });
        // Zero means no answer yet; both callbacks store the code they receive.
        waitFor(() -> code.get() != 0);
        assertEquals(403, code.get());
    }
}
