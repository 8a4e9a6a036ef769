/*
 * The real-name part's rules: list and curfew parsing, day counters, warnings before curfew, the
 * ChildProtectDialogManager levels and the notice texts.
 */
package prj.iyinghun.platform.sdk.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.dallalia.project.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.buy.common.CommonStore;
import prj.iyinghun.platform.sdk.realname.entity.ChildProtectHintEntity;

public class RealNameRulesTest extends PlatformTestBase {

    /**
     * Reads a private field of the current RealNameManager singleton; primitive fields come back
     * boxed, which is why assertEquals with an int or boolean literal compares equal boxed values.
     */
    private static Object field(String name) throws Exception {
        Field f = RealNameManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(RealNameManager.getInstance());
    }

    /**
     * Writes the slot list straight into the manager, bypassing the server's parsing, and calls
     * the private isCurfewNow. That call also sets crossesMidnight, curfewStartMinute and
     * curfewEndMinute, which the assertions after it read.
     */
    private static boolean curfew(String... slots) throws Exception {
        Field f = RealNameManager.class.getDeclaredField("curfewSlots");
        f.setAccessible(true);
        f.set(RealNameManager.getInstance(), Arrays.asList(slots));
        Method m = RealNameManager.class.getDeclaredMethod("isCurfewNow");
        m.setAccessible(true);
        return (boolean) m.invoke(RealNameManager.getInstance());
    }

    @Test
    public void listsAndCurfewSlotsParse() throws Exception {
        // The inputs deliberately contain spaces, empty items and a non-number. The expected lists
        // show that "10, 5,x" keeps only 10, so both " 5" and "x" are dropped, and that empty
        // items in "30,,15" and the trailing comma in the curfew value are skipped.
        server.verifyTips = "10, 5,x";
        server.childTips = "30,,15";
        server.curfewSlots = "22:00,08:00,";
        initAndLogin("player");
        RealNameManager.getInstance().loadVerifyInfo();
        assertEquals(Collections.singletonList(10), field("tipMinutes"));
        assertEquals(Arrays.asList(30, 15), field("childTipMinutes"));
        assertEquals(Arrays.asList("22:00", "08:00"), field("curfewSlots"));
        // Slots are held as minutes after midnight: 01:00 becomes 60 and 00:59 becomes 59. Because
        // the start is later than the end, the window wraps past midnight.
        assertTrue(curfew("01:00", "00:59"));
        assertEquals(true, field("crossesMidnight"));
        assertEquals(60, field("curfewStartMinute"));
        assertEquals(59, field("curfewEndMinute"));
        // Here the start is earlier than the end, so the window stays within one day and
        // crossesMidnight goes back to false.
        assertTrue(curfew("00:00", "23:59"));
        assertEquals(false, field("crossesMidnight"));
        assertFalse(curfew("12:30", "12:10"));
        // A single slot, equal start and end, a slot without a colon and a slot with a leading
        // space all give false, so a malformed list does not block play.
        assertFalse(curfew("22:00"));
        assertFalse(curfew("22:00", "22:00"));
        assertFalse(curfew("2200", "08:00"));
        assertFalse(curfew(" 22:00", "08:00"));
    }

    @Test
    public void dayCountersStartAgainOnAnotherDay() throws Exception {
        // Calendar months are zero-based, hence the +1. The stored counters are set far above what
        // one run could reach, so a value of 1 proves that a new day reset them instead of adding
        // to them.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        JSONObject yesterday = new JSONObject().put("year", c.get(Calendar.YEAR))
                .put("month", c.get(Calendar.MONTH) + 1).put("day", c.get(Calendar.DATE))
                .put("v3_times", 5).put("totalMinute", 999);
        // With open "2" and a tip count of 1, yesterday's five hints would already exceed the
        // limit, so the hint's close button showing proves the counter was restarted.
        server.open = "2";
        server.tipCount = "1";
        initAndLogin("casual");
        // The record is written after login, once the uid is known, and before startVerify reads
        // it.
        CommonStore.putValue(store("verifyname"), UserInfo.getInstance().getUid(), yesterday.toString());
        startVerify();
        assertEquals("下次再说", text(R.id.iyh_real_btn_close));
        assertEquals(1, record("verifyname").v3_times);
        // Same check for a verified minor, whose minutes are kept under "childplay"; the empty
        // curfew value keeps the minor from being blocked at start.
        server.open = "1";
        server.verified.put("kid", new String[]{"小明", MINOR_ID});
        server.curfewSlots = "";
        initAndLogin("kid");
        CommonStore.putValue(store("childplay"), UserInfo.getInstance().getUid(), yesterday.toString());
        startVerify();
        // One minute of looper time is counted, so 1 rather than 1000 shows the stored 999 was
        // discarded.
        minutes(1);
        assertEquals(1, record("childplay").totalMinute);
        // A visitor's minutes are counted in the "verifyname" area.
        server.visitors.add("guest");
        server.visitorTipCnt = "0";
        initAndLogin("guest");
        CommonStore.putValue(store("verifyname"), UserInfo.getInstance().getUid(), yesterday.toString());
        startVerify();
        minutes(1);
        assertEquals(1, record("verifyname").totalMinute);
    }

    @Test
    public void minorIsWarnedRestTipsMinutesBeforeCurfew() throws Exception {
        // the warning minute must not pass while the test runs, nor the curfew start wrap past midnight
        while (LocalTime.now().getSecond() >= 50 || LocalTime.now().isAfter(LocalTime.of(23, 57, 50))) {
            Thread.sleep(1000);
        }
        LocalTime now = LocalTime.now();
        DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm");
        // Example: at 10:15 the slot text is "10:17-11:15", so curfew begins two minutes ahead
        // and, with restTips "2", the warning falls due within the next minute.
        String slot = now.plusMinutes(2).format(hm) + "-" + now.plusMinutes(60).format(hm);
        server.verified.put("kid", new String[]{"小明", MINOR_ID});
        // The server takes the slots comma-separated, while the notice text shows them joined by a
        // hyphen.
        server.curfewSlots = slot.replace('-', ',');
        server.restTips = "2";
        initAndLogin("kid");
        startVerify();
        // Curfew has not started yet, so verification finishes normally.
        assertEquals(Collections.singletonList("finish"), outcomes);
        minutes(1);
        assertTrue(text(android.R.id.message).contains(slot + "不能登陆游戏"));
        assertEquals("关闭提醒", text(android.R.id.button2));
    }

    /**
     * The listener records the tag on confirm and "cancel " plus the tag on cancel into one list,
     * so the test can check which hints reached the callback and in what order.
     */
    private ChildProtectHintEntity hint(int level, String tag, List<String> confirmed) {
        ChildProtectHintEntity e = new ChildProtectHintEntity();
        e.context = activity;
        e.tag = tag;
        e.hintType = level;
        e.contentHint = tag + " text";
        e.cancelHint = "关闭";
        e.onChildProtectCallBack = new ChildProtectDialogManager.ChildProtectListener() {
            @Override
            public void onConfirm(String t) {
                confirmed.add(t);
            }

            @Override
            public void onCancel(String t) {
                confirmed.add("cancel " + t);
            }
        };
        return e;
    }

    @Test
    public void childProtectDialogTakesOnlyHigherLevels() {
        initAndLogin("player");
        List<String> confirmed = new ArrayList<>();
        ChildProtectDialogManager manager = ChildProtectDialogManager.getInstance();
        // A second hint at the same level does not replace the first; its text stays "a text".
        manager.show(hint(1, "a", confirmed));
        Dialog shown = dialog();
        manager.show(hint(1, "b", confirmed));
        assertEquals("a text", text(android.R.id.message));
        // A higher level reuses the open dialog and replaces its message.
        manager.show(hint(2, "c", confirmed));
        assertSame(shown, dialog());
        assertEquals("c text", text(android.R.id.message));
        // Confirming reports only the tag now displayed, so the hints that were replaced or
        // refused never reach the callback.
        click(android.R.id.button1);
        assertEquals(Collections.singletonList("c"), confirmed);
        assertFalse(shown.isShowing());
        // Level 0 is treated as an error: a toast is shown, yet the expected list shows the hint's
        // onConfirm is still called with its tag.
        manager.show(hint(0, "z", confirmed));
        assertEquals("未成年人保护提示框错误", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("c", "z"), confirmed);
    }

    @Test
    public void noticeTextsUseHoursAboveOneElseMinutes() {
        // The limit switches unit strictly above one: 2.0 stays in hours while 1.0 becomes 60.0
        // minutes. For the accumulated time, 90 minutes shows as 1.5 hours but 60 stays as
        // minutes.
        assertTrue(RealNameCheckCallback.buildPlayLimitTip(2.0).toString().contains("不能超过2.0小时"));
        assertTrue(RealNameCheckCallback.buildPlayLimitTip(1.0).toString().contains("不能超过60.0分钟"));
        assertTrue(RealNameCheckCallback.buildAccumulatedTip(0.5, 90).toString().contains("不能超过30.0分钟。您今天的游戏时间已累计1.5小时"));
        assertTrue(RealNameCheckCallback.buildAccumulatedTip(1.5, 60).toString().contains("累计60分钟"));
        assertTrue(RealNameCheckCallback.buildMinorDailyTip(1.5, 45).toString().contains("不能超过1.5小时您今天的时间已累计45分钟"));
        // A daily limit of 0 leaves the minute part out of the text.
        assertFalse(RealNameCheckCallback.buildMinorDailyTip(0, 45).toString().contains("分钟"));
        assertTrue(RealNameCheckCallback.buildMinorTimeoutTip(0).toString().contains("不能超过允许游玩的时间"));
        assertTrue(RealNameCheckCallback.buildRestrictedPeriodTip(Arrays.asList("22:00", "08:00")).toString().contains("22:00-08:00"));
        // A null slot list falls back to a generic line instead of a time range.
        assertTrue(RealNameCheckCallback.buildRestrictedPeriodTip(null).toString().contains("在该时间段无法游玩"));
    }
}
