/*
 * The real-name flows, each one from the platform init and login against the stand-in through
 * VerifyNameNewHelper.startVerify, as the app runs it.
 */
package prj.iyinghun.platform.sdk.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dallalia.project.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import prj.iyinghun.platform.sdk.UserInfo;

/**
 * Each test sets the server's answers, then runs init and login and startVerify; outcomes lists
 * "finish" and "exit" in the order the game's VerifyNameCallback heard them, and record(name)
 * reads that day's VerifyNameTimeEntity.
 */
public class VerifyNameFlowTest extends PlatformTestBase {

    @Test
    public void closedVerificationFinishesWithoutDialog() {
        // With open "0" the start asks nothing: one finish and no dialog.
        server.open = "0";
        // initAndLogin returns the login's result code, 0 on success as YH_Common reports it.
        assertEquals(0, initAndLogin("player"));
        startVerify();
        assertEquals(Collections.singletonList("finish"), outcomes);
        assertNull(dialog());
    }

    @Test
    public void verifiedAdultFinishes() {
        // The server already holds a name and an adult ID for this account, so no prompt opens.
        server.verified.put("adult", new String[]{"张三", ADULT_ID});
        initAndLogin("adult");
        startVerify();
        assertEquals(Collections.singletonList("finish"), outcomes);
        assertNull(dialog());
    }

    @Test
    public void forcedCancelExitsGame() {
        initAndLogin("newbie");
        startVerify();
        // With the default open setting the formal dialog blocks: its close button reads "退出游戏"
        // and ends in exit, not finish.
        assertEquals("退出游戏", text(R.id.iyh_real_btn_close));
        click(R.id.iyh_real_btn_close);
        assertEquals(Collections.singletonList("exit"), outcomes);
    }

    @Test
    public void forcedVerificationGoesOnToFinish() {
        initAndLogin("newbie");
        startVerify();
        // An empty ID number is refused at once with a toast, and the dialog stays up.
        submit("张三", "");
        assertEquals("请输入真实姓名和身份证号码", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        submit("张三", ADULT_ID);
        // The ID is checked by the server, so the test waits for the outcome before looking at
        // UserInfo and the dialog.
        waitFor(() -> !outcomes.isEmpty());
        assertEquals(Collections.singletonList("finish"), outcomes);
        assertEquals(ADULT_ID, UserInfo.getInstance().getIdCard());
        assertFalse(dialog().isShowing());
    }

    @Test
    public void unforcedHintAtMostTipCountADay() {
        // open "2" makes the dialog closable ("下次再说" instead of "退出游戏"), and tipCount "1" allows
        // one such hint a day.
        server.open = "2";
        server.tipCount = "1";
        initAndLogin("casual");
        startVerify();
        assertEquals("下次再说", text(R.id.iyh_real_btn_close));
        click(R.id.iyh_real_btn_close);
        assertEquals(Collections.singletonList("finish"), outcomes);
        // The second start on the same day is past tipCount, so it finishes with no dialog, yet
        // v3_times still counts both starts.
        startVerify();
        assertEquals(Arrays.asList("finish", "finish"), outcomes);
        assertFalse(dialog().isShowing());
        assertEquals(2, record("verifyname").v3_times);
    }

    @Test
    public void visitorCountdownWarnsThenBlocks() {
        server.visitors.add("guest");
        // limitHour "0.25" is 15 minutes a day; verifyTips "5,3" warns with 5 and 3 minutes left,
        // that is at 10 and 12 minutes.
        server.limitHour = "0.25";
        server.verifyTips = "5,3";
        server.visitorTipCnt = "1";
        initAndLogin("guest");
        startVerify();
        // A visitor may play on, so finish comes at once while the closable hint (visitorTipCnt
        // "1") stays on screen.
        assertEquals(Collections.singletonList("finish"), outcomes);
        assertEquals("下次再说", text(android.R.id.button2));
        click(android.R.id.button2);
        minutes(10);
        assertTrue(text(android.R.id.message).contains("累计10分钟"));
        click(android.R.id.button2);
        minutes(2);
        assertTrue(text(android.R.id.message).contains("累计12分钟"));
        minutes(3);
        // At 15 minutes the timeout dialog appears, and its negative button ends the game with
        // exit.
        assertTrue(text(android.R.id.message).contains("超时"));
        assertEquals(15, record("verifyname").totalMinute);
        click(android.R.id.button2);
        assertEquals(Arrays.asList("finish", "exit"), outcomes);
        // A new start the same day still reports finish, then blocks at once, showing the limit as
        // 0.25 times 60 printed as 15.0.
        startVerify();
        assertEquals(Arrays.asList("finish", "exit", "finish"), outcomes);
        assertTrue(dialog().isShowing());
        assertTrue(text(android.R.id.message).contains("不能超过15.0分钟"));
    }

    @Test
    public void adapterPausesResumesAndStopsTheCountdown() {
        server.visitors.add("guest");
        server.visitorTipCnt = "0";
        initAndLogin("guest");
        startVerify();
        // totalMinute grows only while the countdown runs: 3, unchanged over 5 paused minutes,
        // then 2 more after restart for 5.
        minutes(3);
        assertEquals(3, record("verifyname").totalMinute);
        VerifyNameManagerAdapter.getInstance().pauseVerifyTime();
        minutes(5);
        assertEquals(3, record("verifyname").totalMinute);
        VerifyNameManagerAdapter.getInstance().restartVerifyTime();
        minutes(2);
        assertEquals(5, record("verifyname").totalMinute);
        // After stopVerifyTime, pause and restart do not resume counting, so the total stays 5.
        VerifyNameManagerAdapter.getInstance().stopVerifyTime();
        minutes(3);
        VerifyNameManagerAdapter.getInstance().pauseVerifyTime();
        VerifyNameManagerAdapter.getInstance().restartVerifyTime();
        minutes(3);
        assertEquals(5, record("verifyname").totalMinute);
    }

    @Test
    public void visitorVerifiesFromTheCountdownButton() {
        server.visitors.add("guest");
        server.visitorTipCnt = "0";
        server.curfewSlots = "";
        initAndLogin("guest");
        startVerify();
        minutes(1);
        ArrayList<View> buttons = new ArrayList<>();
        // setCountdownState(1) put the "实名认证" button into the game's content view; clicking it
        // opens the closable formal dialog tagged "mode_visitor_countdown_now".
        activity.getWindow().getDecorView().findViewsWithText(buttons, "实名认证", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        submit("小明", MINOR_ID);
        // Leaving the countdown state removes the button, so its parent turning null marks the
        // verification done.
        waitFor(() -> buttons.get(0).getParent() == null);
        assertEquals("0", UserInfo.getInstance().getInfoVerify_v3().getChildFlag());
        minutes(2);
        // The visitor minute and the later minor minutes go to separate day records, "verifyname"
        // and "childplay".
        assertEquals(1, record("verifyname").totalMinute);
        assertEquals(2, record("childplay").totalMinute);
        // a stopped minor's loop stays stopped across pause and resume
        VerifyNameManagerAdapter.getInstance().stopVerifyTime();
        VerifyNameManagerAdapter.getInstance().pauseVerifyTime();
        VerifyNameManagerAdapter.getInstance().restartVerifyTime();
        minutes(2);
        assertEquals(2, record("childplay").totalMinute);
    }

    @Test
    public void minorInCurfewIsBlocked() {
        server.verified.put("kid", new String[]{"小明", MINOR_ID});
        // The slot runs from 01:00 past midnight to 00:59, so the test's clock time falls inside
        // it and the minor is blocked before play.
        server.curfewSlots = "01:00,00:59";
        initAndLogin("kid");
        startVerify();
        assertTrue(text(android.R.id.message).contains("01:00-00:59不能登陆游戏"));
        click(android.R.id.button2);
        assertEquals(Collections.singletonList("exit"), outcomes);
    }

    @Test
    public void minorWithoutALimitPlaysOn() {
        server.verified.put("kid", new String[]{"小明", MINOR_ID});
        server.curfewSlots = "";
        // With no child limit, play is counted but never warned or blocked, and a second start
        // after stop still finishes.
        server.childLimitHour = "";
        initAndLogin("kid");
        startVerify();
        minutes(3);
        VerifyNameManagerAdapter.getInstance().stopVerifyTime();
        startVerify();
        assertEquals(Arrays.asList("finish", "finish"), outcomes);
        assertEquals(3, record("childplay").totalMinute);
        assertNull(dialog());
    }

    @Test
    public void minorLoopWarnsThenBlocksAtTheLimit() {
        server.verified.put("kid", new String[]{"小明", MINOR_ID});
        server.curfewSlots = "";
        server.childLimitHour = "0.25";
        // childLimitHour "0.25" is 15 minutes; childTips "5" warns 5 minutes before, at 10.
        server.childTips = "5";
        initAndLogin("kid");
        startVerify();
        assertEquals(Collections.singletonList("finish"), outcomes);
        minutes(2);
        VerifyNameManagerAdapter.getInstance().pauseVerifyTime();
        minutes(5);
        VerifyNameManagerAdapter.getInstance().restartVerifyTime();
        // The 5 paused minutes are not counted, so 2 plus the next 8 reaches 10 and brings the
        // warning.
        assertEquals(2, record("childplay").totalMinute);
        minutes(8);
        assertTrue(text(android.R.id.message).contains("累计10分钟"));
        minutes(5);
        assertTrue(text(android.R.id.message).contains("超时"));
        // For a minor the timeout dialog's positive button leads to exit.
        click(android.R.id.button1);
        assertEquals(Arrays.asList("finish", "exit"), outcomes);
        startVerify();
        assertTrue(dialog().isShowing());
        // The day's 15 minutes are already used, so a new start blocks at once with the same
        // timeout text.
        assertTrue(text(android.R.id.message).contains("超时"));
    }
}
