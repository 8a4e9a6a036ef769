/*
 * Runs real-name verification and minor play limits for the logged-in user, taking its thresholds
 * from the user's verification config and reporting each outcome through a VerifyNameListener.
 * startVerify sends an already verified account straight to child protection. Otherwise it picks a
 * verification dialog from the verify state and visitor status, counting how many daily hints were
 * used in a per-user local cache. Visitor play time and minor play time each run on a one-minute
 * main-thread Handler loop. Each tick adds a minute to a cached daily total, shows warnings at
 * configured minutes before the limit, and ends the loop with a blocking dialog at the limit or at
 * curfew. Dialog buttons return through onCancel and onSure, and all of this state lives in one
 * shared singleton, so loadVerifyInfo should run before startVerify.
 */
package prj.iyinghun.platform.sdk.realname;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.buy.common.CommonStore;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.TimeUtil;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.realname.entity.ChildProtectHintEntity;
import prj.iyinghun.platform.sdk.realname.entity.VerifyNameHintEntity;
import prj.iyinghun.platform.sdk.realname.entity.VerifyNameTimeEntity;

/**
 * Implements the dialog callback so the verify dialog reports cancel and confirm back to the same
 * singleton that opened it and holds the timers and config.
 */
public class RealNameManager implements VerifyNameDialog.VerifyNameDialogCallback {
    private static volatile RealNameManager instance;
    /**
     * Set to 0 until the first dialog, 1 while a verify dialog is treated as open, and 2 after a
     * callback has closed it. onCancel and the normal onSure path act only at 1, so a repeated
     * callback for the same dialog is ignored.
     */
    private int dialogShowing = 0;
    private VerifyNameDialog verifyNameDialog;
    private VerifyNameListener listener;
    /**
     * Tags for each dialog kind. They are put into the hint entity, come back in the dialog
     * callbacks and are passed on to the listener, and they are always compared with equals.
     */
    private static String modeVisitorStart = "mode_visitor_start";
    private static String modeNoHint = "mode_no_hint";
    private static String modeUnforceVn = "mode_unforce_vn";
    private static String modeUnvisitorStrongTips = "mode_unvisitor_strong_tips";
    private static String modeVisitorStrongTips = "mode_visitor_strong_tips";
    private static String modeVisitorWeakTips = "mode_visitor_weak_tips";
    private static String modeCurfewStrongTips = "mode_curfew_strong_tips";
    private static String modeCurfewWeakTips = "mode_curfew_weak_tips";
    private static String modePlaytimeStrongTips = "mode_playtime_strong_tips";
    private static String modePlaytimeWeakTips = "mode_playtime_weak_tips";
    private static String modeVisitorCountdownNow = "mode_visitor_countdown_now";
    private static int DEFAULT_FLAG = 1;
    /**
     * Tick length shared by both timer loops. Each tick adds exactly one minute to the stored
     * total, so totals count completed ticks rather than measured time.
     */
    private static int ONE_MINUTE_MILLIS = 60000;
    private String realName;
    private String idCard;
    /**
     * Holds 1 for forced verification of a non-visitor, 2 for a visitor and 3 for unforced
     * verification. startVerify resets and sets it, and at 2 it makes notifyListener drop cancel
     * notifications.
     */
    private int verifyMode = 0;
    /**
     * Both loops use the same states: 0 stopped, 1 running, 2 paused and 3 resumed after a pause.
     * Pause acts only on 1 or 3 and resume only on 2, and a tick reposts itself only at 1 or 3.
     */
    private int visitorTimerState = 0;
    private int childTimerState = 0;
    private String childFlag;
    /**
     * Config numbers use -1 for absent or unparsable. loadVerifyInfo resets each one to -1 before
     * parsing, so a failed parse never keeps an older value.
     */
    private double limitHour = -1;
    private int tipCount = -1;
    private int visitorMaxTimes = -1;
    /**
     * Minutes before the relevant limit, or before curfew start for restTipMinutes, at which a
     * weak warning is shown. Each starts as an empty list, never null.
     */
    private List<Integer> tipMinutes = new ArrayList<>();
    private double childLimitHour = -1;
    private List<Integer> childTipMinutes = new ArrayList<>();
    private List<String> curfewSlots = new ArrayList<>();
    private List<Integer> restTipMinutes = new ArrayList<>();
    private String verifyState;
    private String visitorTipFlag = "0";
    /**
     * Curfew bounds in minutes since midnight. isCurfewNow fills them and checkChildLimits reads
     * them on every child tick; they stay -1 until a valid pair of slots has been parsed.
     */
    private int curfewStartMinute = -1;
    private int curfewEndMinute = -1;
    /**
     * True when the curfew window wraps past midnight, for example 22:00 to 08:00. It is set
     * alongside the bounds above.
     */
    private boolean crossesMidnight;

    private Handler visitorHandler;
    /**
     * Each tick counts one visitor minute first and then reposts itself only if the state is still
     * running. accumulateVisitorTime sets the state to 0 when the limit is hit. removeCallbacks
     * cannot cancel the tick that is already executing, so this state check is what ends the loop.
     */
    private Runnable visitorTimerTask = new Runnable() {
        @Override
        public void run() {
            accumulateVisitorTime();
            if (visitorTimerState == 1 || visitorTimerState == 3) {
                log("开始游客倒计时");
                visitorHandler.postDelayed(this, ONE_MINUTE_MILLIS);
            }
        }
    };
    private Handler childHandler;
    /**
     * Same pattern as the visitor loop. checkChildLimits sets the state to 0 on curfew or on
     * reaching the daily limit, which stops the repost after that tick.
     */
    private Runnable childTimerTask = new Runnable() {
        @Override
        public void run() {
            checkChildLimits();
            if (childTimerState == 1 || childTimerState == 3) {
                log("开始未成年倒计时");
                childHandler.postDelayed(this, ONE_MINUTE_MILLIS);
            }
        }
    };

    /**
     * Double-checked locking. The volatile field makes the second null check see a fully built
     * instance when another thread created it.
     */
    public static RealNameManager getInstance() {
        if (instance == null) {
            synchronized (RealNameManager.class) {
                if (instance == null) {
                    instance = new RealNameManager();
                }
            }
        }
        return instance;
    }

    private static void log(String info) {
        Log.d("[VerifyNameV3Manager] " + info);
    }

    // 从用户信息读取实名认证配置
    public void loadVerifyInfo() {
        // Name and ID are read even when the verify config is null. startVerify uses them to
        // decide whether the account is already verified.
        log("get info data start");
        realName = UserInfo.getInstance().getReal_name();
        idCard = UserInfo.getInstance().getIdCard();
        if (UserInfo.getInstance().getInfoVerify_v3() != null) {
            // Reset before parsing so an empty or malformed limit leaves the visitor countdown
            // unconfigured; startCountdown returns at once on -1.
            limitHour = -1;
            if (!TextUtils.isEmpty(UserInfo.getInstance().getInfoVerify_v3().getLimitHour())) {
                try {
                    limitHour = Double.parseDouble(UserInfo.getInstance().getInfoVerify_v3().getLimitHour());
                } catch (Exception e) {
                    log("get limit_hour error : " + e.getMessage());
                    e.printStackTrace();
                }

            }
            // Kept as the raw string. startVerify runs the visitor hint and countdown only when it
            // equals "1", so null or any other value skips both.
            visitorTipFlag = UserInfo.getInstance().getInfoVerify_v3().getVisitorTipFlag();


            log("will get verify tips");
            // A comma list such as "10,5" becomes [10, 5]. parseIntList handles malformed pieces.
            tipMinutes = parseIntList(UserInfo.getInstance().getInfoVerify_v3().getVerifyTips());

            // The number of unforced hints allowed per day. -1 makes the unforced branch of
            // startVerify report modeNoHint without reading the counter.
            tipCount = -1;
            if (!TextUtils.isEmpty(UserInfo.getInstance().getInfoVerify_v3().getTipCount())) {
                try {
                    tipCount = Integer.parseInt(UserInfo.getInstance().getInfoVerify_v3().getTipCount());
                } catch (Exception e) {
                    log("get tip_count error : " + e.getMessage());
                    e.printStackTrace();
                }
            }

            // The number of visitor start hints allowed per day. A negative value, including the
            // -1 default, sends visitors straight to the countdown.
            visitorMaxTimes = -1;
            if (!TextUtils.isEmpty(UserInfo.getInstance().getInfoVerify_v3().getVisitorTipCount())) {
                try {
                    visitorMaxTimes = Integer.parseInt(UserInfo.getInstance().getInfoVerify_v3().getVisitorTipCount());
                } catch (Exception e) {
                    log("get visitor_tip_cnt error " + e.getMessage());
                    e.printStackTrace();
                }
            }

            childLimitHour = -1;
            if (!TextUtils.isEmpty(UserInfo.getInstance().getInfoVerify_v3().getChildLimitHour())) {
                try {
                    childLimitHour = Double.parseDouble(UserInfo.getInstance().getInfoVerify_v3().getChildLimitHour());
                } catch (Exception e) {
                    log("get child_limit_hour error " + e.getMessage());
                    e.printStackTrace();
                }
            }
            // Raw flag. startChildProtect treats only "0" as a minor.
            childFlag = UserInfo.getInstance().getInfoVerify_v3().getChildFlag();

            log("will get child tips");
            childTipMinutes = parseIntList(UserInfo.getInstance().getInfoVerify_v3().getChildTips());
            log("will get rest tips");

            restTipMinutes = parseIntList(UserInfo.getInstance().getInfoVerify_v3().getRestTips());

            // Expected as two "HH:mm" entries, start then end, such as "22:00,08:00". isCurfewNow
            // rejects any other shape.
            curfewSlots = parseStringList(UserInfo.getInstance().getInfoVerify_v3().getCurfewSlots());

            log("set verifyname data result limit_hour : " + limitHour + " , tip_count : " + tipCount);

        } else {
            log("can not verifyname, accountInfoEntity or verify_v3 is null");
        }
    }

    /**
     * Splits on commas and parses each piece on its own, so one bad piece is dropped without
     * losing the rest. "10, 5,x" yields [10], because " 5" with its space and "x" both fail
     * Integer.parseInt. Empty or null input gives an empty list, never null.
     */
    private List<Integer> parseIntList(String tipString) {
        List<Integer> list = new ArrayList<>();
        if (!TextUtils.isEmpty(tipString)) {
            try {
                String[] tips = tipString.split(",");
                log("split tips and the size is " + tips.length);
                for (int i = 0; i < tips.length; i++) {
                    try {
                        list.add(Integer.parseInt(tips[i]));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                log("get tips error " + e.getMessage());
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Keeps pieces verbatim without trimming, so a space around a slot time makes the hour parse
     * in isCurfewNow fail. String.split drops trailing empty pieces. Empty input gives an empty
     * list.
     */
    private List<String> parseStringList(String tipString) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(tipString)) {
            try {
                String[] tips = tipString.split(",");
                log("split time slot and the size is " + tips.length);
                for (int i = 0; i < tips.length; i++) {
                    list.add(tips[i]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 开始实名验证
     *
     * @param isVisitor
     */
    public void startVerify(String verifyState, boolean isVisitor) {
        log("start verify name state : " + verifyState + " , isVisitor : " + isVisitor);
        // Stored for startChildProtect, which enforces minor limits only when the state is "1".
        this.verifyState = verifyState;
        // Each call decides its mode afresh, so an earlier visitor's mode drops no notice here.
        verifyMode = 0;
        // A name and an ID both present mean the account is already verified. No verification
        // dialog is needed and control goes straight to the minor checks.
        if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(idCard)) {
            log("real_name or real_id is not null");
            // 已经实名绑定了
            startChildProtect();
        } else {
            // A fresh dialog is made on each unverified call. showVerifyDialog, the timers and the
            // callbacks all use this field, so it must be set before any dialog path runs.
            verifyNameDialog = new VerifyNameDialog();
            verifyNameDialog.setCallback(this);
            log("will start verify name");
            // State "1" is forced verification. A non-visitor is blocked by a strong dialog with
            // no body text, while a visitor may play under a countdown.
            if ("1".equals(verifyState)) {
                if (!isVisitor) {
                    verifyMode = 1;
                    log("force verifyname and no visitor");
                    // 强制实名且非游客，弹出强提示框
                    showVerifyDialog(modeUnvisitorStrongTips, null);
                } else {
                    // verifyMode becomes 2 only on the next line, so this notice is not
                    // suppressed by the visitor rule in notifyListener.
                    notifyListener(2, modeNoHint);
                    // 本次游客登录需要提示
                    verifyMode = 2;
                    // 是否显示游客倒计时弹框
                    if ("1".equals(visitorTipFlag)) {
                        // 需要显示游客倒计时
                        int visitorTimes = getUsedTimes(1);
                        log("get visitor times form native is " + visitorTimes + " and max " + visitorMaxTimes);
                        visitorTimerState = 0;
                        if (visitorMaxTimes >= 0 && visitorTimes >= 0 && visitorTimes < visitorMaxTimes) {
                            // 还能提示
                            // This dialog starts no timer itself. onCancel starts the countdown
                            // when it is dismissed, and onSure stops the visitor timer and moves
                            // to child protection.
                            showVerifyDialog(modeVisitorStart, RealNameCheckCallback.buildRealNameNotice());
                        } else {
                            startCountdown();
                        }
                    }
                }
            } else if ("2".equals(verifyState)) {
                // State "2" is unforced verification. Each day a dismissible hint may show up to
                // tipCount times, and after that the call only reports modeNoHint.
                verifyMode = 3;
                log("get unforce times max " + tipCount);
                if (tipCount == -1) {
                    notifyListener(2, modeNoHint);
                    return;
                }
                // With tipCount 2 the hint shows on the first two calls of a day. -1 means there
                // is no uid and is treated like an exhausted count.
                int resultTimes = getUsedTimes(0);
                log("get unforce times form native is " + resultTimes + " and max " + tipCount);
                if (resultTimes == -1 || resultTimes >= tipCount) {
                    notifyListener(2, modeNoHint);
                } else {
                    showVerifyDialog(modeUnforceVn, RealNameCheckCallback.buildRealNameHint());
                }
            } else {
                // Any other state, null included, needs no verification and only reports
                // modeNoHint.
                notifyListener(2, modeNoHint);
            }
        }
    }

    private void checkUnforceHint() {
        log("get unforce times max " + tipCount);
        if (tipCount != -1) {
            int resultTimes = getUsedTimes(0);
            log("get unforce times form native is " + resultTimes + " and max " + tipCount);
            if (resultTimes != -1 && resultTimes < tipCount) {
                showVerifyDialog(modeUnforceVn, RealNameCheckCallback.buildRealNameHint());
                return;
            }
        }
        notifyListener(2, modeNoHint);

    }

    /**
     * @param visitorType 0为非强制认证提示次数，1为游客提示次数
     */
    private int getUsedTimes(int visitorType) {
        // Returns how many hints of the chosen kind were already used today, and records one more
        // use in the per-user cache. The same record also holds the visitor totalMinute.
        int times = 0;
        // The store name is a config prefix plus a path and the app ID, with the uid as entry key.
        // The visitor-time methods use the same name, so the hint counts and the visitor minutes
        // share one JSON record per user.
        String keyName = CommonStore.getConfig("ibingniao") + "/iyinghun/verifyname/v3/" + ChannelManager.getInstance().getAppID();
        String uid = UserInfo.getInstance().getUid();
        // With no uid nothing is read or written. The caller gets -1, which both hint branches
        // treat as no hint.
        if (TextUtils.isEmpty(uid)) {
            times = -1;
        } else {
            // 读取本地缓存
            String cache = CommonStore.getValue(keyName, uid);
            Calendar calendar = Calendar.getInstance();
            VerifyNameTimeEntity cacheData;
            // A missing or unparsable record is replaced by an empty one dated today. The today
            // branch below then returns 0 and stores 1.
            if (TextUtils.isEmpty(cache)) {
                cacheData = new VerifyNameTimeEntity();
                cacheData.year = calendar.get(Calendar.YEAR);
                cacheData.month = calendar.get(Calendar.MONTH) + 1;
                cacheData.day = calendar.get(Calendar.DATE);
                cacheData.v3_times = 0;
                cacheData.visitor_times = 0;
            } else {
                try {
                    cacheData = new Gson().fromJson(cache, VerifyNameTimeEntity.class);
                } catch (Exception e) {
                    cacheData = new VerifyNameTimeEntity();
                    cacheData.year = calendar.get(Calendar.YEAR);
                    cacheData.month = calendar.get(Calendar.MONTH) + 1;
                    cacheData.day = calendar.get(Calendar.DATE);
                    cacheData.v3_times = 0;
                    cacheData.visitor_times = 0;
                }
            }
            // 如果不是今天，直接重置时间
            if (TimeUtil.isToday(cacheData.year, cacheData.month, cacheData.day)) {
                // 可以获取剩余次数
                if (visitorType == 0) {
                    // The count is returned before it is incremented, so the first use of a day
                    // returns 0 and the record then holds 1.
                    times = cacheData.v3_times;
                    cacheData.v3_times++;
                } else if (visitorType == 1) {
                    times = cacheData.visitor_times;
                    cacheData.visitor_times++;
                }
            } else {
                // A record from another day restarts both counters at 1, counting this call as the
                // first use, while the caller still receives 0; the day's minutes start again.
                cacheData.year = calendar.get(Calendar.YEAR);
                cacheData.month = calendar.get(Calendar.MONTH) + 1;
                cacheData.day = calendar.get(Calendar.DATE);
                cacheData.v3_times = 1;
                cacheData.visitor_times = 1;
                cacheData.totalMinute = 0;
            }
            log("current time , totalMinute : " + cacheData.totalMinute);
            // The record is written back on every call with a uid, whichever branch ran.
            saveTimeEntity(keyName, uid, cacheData);
            log("get native times, the result is " + times);
        }
        return times;
    }

    private void showForcedNoVisitorHint() {
        log("force verifyname and no visitor");
        // 强制实名且非游客，弹出强提示框
        showVerifyDialog(modeUnvisitorStrongTips, null);
    }

    /**
     * 开启游客倒计时
     */
    private void startCountdown() {
        log("start countdown");
        // -1 means no visitor limit is configured, so no timer runs and nothing is shown.
        if (limitHour == -1) {
            log("start countdown finish, limit hour is null");
            return;
        }
        // A visitor who has already used up today's minutes gets the blocking dialog at once
        // instead of a timer.
        if (isOverTimeBeforeStart()) {
            log("timeover befour countdown");
            showVerifyDialog(modeVisitorStrongTips, RealNameCheckCallback.buildPlayLimitTip(limitHour));
        } else {
            // 在线没有超过倒计时
            visitorTimerState = 1;
            if (verifyNameDialog != null) {
                verifyNameDialog.setCountdownState(1);
            }
            // Created once on the main looper and reused, so that stopVisitorTimer and
            // resumeVisitorTimer act on the same queue as the posted ticks.
            if (visitorHandler == null) {
                visitorHandler = new Handler(Looper.getMainLooper());
            }
            visitorHandler.postDelayed(visitorTimerTask, ONE_MINUTE_MILLIS);
        }
    }

    /**
     * 开始游客倒计时时，检测游玩时长是否到达限制时长
     */
    private boolean isOverTimeBeforeStart() {
        boolean isOverTime = false;
        // A limit of 0 means no visitor play at all, so it counts as over without reading the
        // cache.
        if (limitHour == 0) {
            isOverTime = true;
        } else {
            try {
                String keyName = CommonStore.getConfig("ibingniao") + "/iyinghun/verifyname/v3/" + ChannelManager.getInstance().getAppID();
                String uid = UserInfo.getInstance().getUid();
                if (TextUtils.isEmpty(uid)) {
                    log("before start time error uid is null");
                    isOverTime = false;
                } else {
                    // 读取本地缓存
                    String cache = CommonStore.getValue(keyName, uid);
                    // No uid, no record, a null parse result or any exception all mean no time is
                    // known yet, so the result is false.
                    if (TextUtils.isEmpty(cache)) {
                        log("before start time error cache is null");
                        isOverTime = false;
                    } else {
                        VerifyNameTimeEntity cacheData = new Gson().fromJson(cache, VerifyNameTimeEntity.class);
                        if (cacheData == null) {
                            // 数据异常
                            log("before start time error cacheData is null");
                            isOverTime = false;
                        } else {
                            // 只统计今天的时长
                            if (TimeUtil.isToday(cacheData.year, cacheData.month, cacheData.day)) {
                                // Only a record dated today counts. With limitHour 1.5, a total of
                                // 90 minutes or more is over.
                                if (cacheData.totalMinute >= limitHour * 60) {
                                    log("before start time end, exceeding number");
                                    isOverTime = true;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                log("before start time error " + e.getMessage());
                e.printStackTrace();
                isOverTime = false;
            }
        }
        return isOverTime;
    }

    /**
     * 游客状态下，每分钟记录在线时长并检测弹框
     */
    private void accumulateVisitorTime() {
        // Runs once per tick. It reads the shared record, adds one minute, handles the limit and
        // the warning minutes, then saves the record back.
        String keyName = CommonStore.getConfig("ibingniao") + "/iyinghun/verifyname/v3/" + ChannelManager.getInstance().getAppID();
        String uid = UserInfo.getInstance().getUid();
        if (TextUtils.isEmpty(uid)) {
            log("end time error, uid is null");
            return;
        }
        // 读取本地缓存
        String cache = CommonStore.getValue(keyName, uid);
        VerifyNameTimeEntity cacheData;
        Calendar calendar = Calendar.getInstance();
        // A new or reset record starts at 0 and is dated today, so the increment below makes this
        // tick minute 1.
        if (TextUtils.isEmpty(cache)) {
            log("end time and create cache data");
            cacheData = new VerifyNameTimeEntity();
            cacheData.year = calendar.get(Calendar.YEAR);
            cacheData.month = calendar.get(Calendar.MONTH) + 1;
            cacheData.day = calendar.get(Calendar.DATE);
            cacheData.totalMinute = 0;
        } else {
            try {
                cacheData = new Gson().fromJson(cache, VerifyNameTimeEntity.class);
            } catch (Exception e) {
                log("end time error, and reset cache data " + e.getMessage());
                e.printStackTrace();
                cacheData = new VerifyNameTimeEntity();
                cacheData.year = calendar.get(Calendar.YEAR);
                cacheData.month = calendar.get(Calendar.MONTH) + 1;
                cacheData.day = calendar.get(Calendar.DATE);
                cacheData.totalMinute = 0;
            }
        }
        boolean isTiming = true;
        // 如果不是今天，直接重置时间
        if (TimeUtil.isToday(cacheData.year, cacheData.month, cacheData.day)) {
            cacheData.totalMinute += 1;
            // At the limit, stopVisitorTimer sets the state to 0 before the dialog so the running
            // tick does not repost. With limitHour 1 this happens on the 60th counted minute.
            if (cacheData.totalMinute >= limitHour * 60) {
                log("end time and exceeding time");
                isTiming = false;
                stopVisitorTimer();
                CharSequence message = RealNameCheckCallback.buildPlayLimitTip(limitHour);
                showVerifyDialog(modeVisitorStrongTips, message);
            }
        } else {
            // A record from an earlier day starts the new day at minute 1. That tick skips the
            // limit check, although the warning loop below still runs.
            cacheData.year = calendar.get(Calendar.YEAR);
            cacheData.month = calendar.get(Calendar.MONTH) + 1;
            cacheData.day = calendar.get(Calendar.DATE);
            cacheData.totalMinute = 1;
        }
        if (isTiming) {
            for (int i = 0; i < tipMinutes.size(); i++) {
                // A warning fires only on the exact tick. limitHour 1 with tipMinutes [10, 5]
                // warns at minutes 50 and 55, and a limit that is not a whole number of minutes
                // never matches.
                if (cacheData.totalMinute == limitHour * 60 - tipMinutes.get(i)) {
                    // The limit shows in hours above one hour ("1.5小时"), else in minutes from a
                    // double ("60.0分钟"); the played time in hours above 60 minutes ("1.5小时").
                    showVerifyDialog(modeVisitorWeakTips, RealNameCheckCallback.buildAccumulatedTip(limitHour, cacheData.totalMinute));
                }
            }
        }
        log("current time , totalMinute : " + cacheData.totalMinute);
        // Saved on every tick, so a later session on the same day continues from the stored total.
        saveTimeEntity(keyName, uid, cacheData);
    }

    /**
     * Serializes with null fields kept and writes only non-empty JSON. Any failure is swallowed,
     * so a tick or a count may simply not persist.
     */
    private void saveTimeEntity(String keyName, String uid, VerifyNameTimeEntity cacheData) {
        try {
            Gson gson = new GsonBuilder().serializeNulls().create();
            String data = gson.toJson(cacheData);
            if (!TextUtils.isEmpty(data)) {
                log("will save time data to native");
                CommonStore.putValue(keyName, uid, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新开始游客倒计时
     */
    public void resumeVisitorTimer() {
        // Only a paused loop resumes. The dialog countdown indicator is set back to 1 and the next
        // tick is posted a full minute later, so the partial minute before the pause is not
        // counted.
        if (visitorTimerState == 2) {
            visitorTimerState = 3;
            if (verifyNameDialog != null) {
                verifyNameDialog.setCountdownState(1);
            }
            // The handler exists only if startCountdown ran. Without it, the state still becomes 3
            // but no tick is posted.
            if (visitorHandler != null) {
                log("reStart time");
                visitorHandler.postDelayed(visitorTimerTask, ONE_MINUTE_MILLIS);
            }
        }
    }

    /**
     * 停止游客倒计时
     */
    public void pauseVisitorTimer() {
        // Only a running or resumed loop can pause. State 2 is what resumeVisitorTimer waits for.
        if (visitorTimerState == 1 || visitorTimerState == 3) {
            log("stop time");
            stopVisitorTimer();
            visitorTimerState = 2;
        }
    }

    /**
     * 完全停止游客倒计时
     */
    public void stopVisitorTimer() {
        // Clears the dialog's countdown indicator, removes pending ticks and sets the state to 0,
        // so a later resume does not restart the loop. Pause sets 2 after calling this.
        visitorTimerState = 0;
        if (verifyNameDialog != null) {
            verifyNameDialog.setCountdownState(0);
        }
        if (visitorHandler != null) {
            try {
                log("close time");
                visitorHandler.removeCallbacks(visitorTimerTask);
            } catch (Exception e) {
                log("stop time error " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private void showVerifyDialogWithoutHint(String type) {
        showVerifyDialog(type, null);
    }

    /**
     * 显示实名认证弹框
     *
     * @param type
     */
    private synchronized void showVerifyDialog(final String type, CharSequence charSequence) {
        log("show verifiName dialog , type : " + type);
        log("即将展示实名认证弹框");
        //模拟Dialog出现
        dialogShowing = 1;

        // Builds the hint entity from the tag. Blocking kinds use mode 2, dismissible ones mode 1,
        // and unknown tags get mode 0 with only the tag set. verifyNameDialog must already exist,
        // because only startVerify creates it.
        VerifyNameHintEntity entity = new VerifyNameHintEntity();
        entity.tag = type;

        int mode = 1;
        if (type.equals(modeUnforceVn)) {
            entity.contentHint = charSequence;
            entity.isChangeVn = true;
            entity.cancelVn = "下次再说";
            entity.verifyNameType = 1;

        } else if (type.equals(modeUnvisitorStrongTips)) {
            // 做出游客不可登陆提示
            entity.cancelVn = "退出游戏";
            mode = 2;
            entity.verifyNameType = 2;
        } else if (type.equals(modeVisitorStrongTips)) {
            // 游客今日时长已用尽提醒
            entity.contentHint = charSequence;
            entity.cancelVn = "退出游戏";
            entity.sureHint = "立即认证";
            entity.cancelHint = "退出游戏";
            entity.hintType = 2;
            mode = 2;
        } else if (type.equals(modeVisitorWeakTips)) {
            entity.contentHint = charSequence;
            entity.cancelVn = "下次再说";
            entity.sureHint = "立即认证";
            entity.cancelHint = "下次再说";
            entity.hintType = 1;
        } else if (type.equals(modeVisitorStart)) {
            // 游客登录开始时的提示
            entity.contentHint = charSequence;
            entity.isChangeVn = true;
            entity.cancelVn = "下次再说";
            entity.sureHint = "立即认证";
            entity.cancelHint = "下次再说";
            entity.hintType = 1;
        } else {
            mode = 0;
        }
        // The context is read from the shared common instance at display time, not kept in this
        // manager.
        entity.context = YH_Common.getContext();
        verifyNameDialog.showHint(entity, mode);
    }

    /**
     * 取消 显示
     */
    @Override
    public void onCancel(String type) {
        log("cancel vn dialog " + type);
        log("回调实名认证取消  " + type);
        // Acts only while a dialog is marked open, and marks it closed first. Cancelling the
        // unforced hint reports a cancel, and the two blocking kinds report exit. Cancelling the
        // visitor start hint begins the countdown. A weak countdown warning does nothing here, so
        // its timer keeps running.
        if (dialogShowing == 1) {
            //模拟Dialog消失
            dialogShowing = 2;
            if (type.equals(modeUnforceVn)) {
                notifyListener(2, type);
            } else if (type.equals(modeUnvisitorStrongTips)) {
                notifyListener(0, type);
            } else if (type.equals(modeVisitorStrongTips)) {
                notifyListener(0, type);
            } else if (type.equals(modeVisitorStart)) {
                // 开始计时
                startCountdown();
            }

        }
    }

    /**
     * 确认 显示
     */
    @Override
    public void onSure(String type) {
        log("sure vn dialog " + type);
        log("回调实名认证确认  " + type);
        // 游客的游玩状态变成下线状态
        stopVisitorTimer();
        // Locks the singleton, the same lock showVerifyDialog holds, so the dialogShowing check
        // and update are not interleaved. A countdown confirm starts child protection whatever the
        // dialog state; any other confirm does so only if a dialog was open.
        synchronized (instance) {
            if (modeVisitorCountdownNow.equals(type)) {
                // 倒计时确认回来
                startChildProtect();
            } else {
                if (dialogShowing == 1) {
                    startChildProtect();
                }
                dialogShowing = 2;
            }
        }
    }

    private void startChildProtect() {
        // 实名认证之后
        log("will start child protect");
        // Re-reads the config, so the minor flag, limits and tip lists reflect the user info as it
        // stands after verification.
        if (UserInfo.getInstance().getInfoVerify_v3() != null) {
            loadVerifyInfo();
        }
        // childFlag "0" marks a minor. Any other value, null included, is treated as an adult, and
        // the call only reports modeNoHint.
        if ("0".equals(childFlag)) {
            // 未成年用户
            if ("1".equals(verifyState)) {
                // 强制的时候，尝试拉取倒计时
                if (isCurfewNow()) {
                    // 断网宵禁
                    log("child protect finish this time cannot play");
                    // isCurfewNow has also stored the curfew bounds that each later child tick
                    // checks.
                    showChildHint(modeCurfewStrongTips, RealNameCheckCallback.buildRestrictedPeriodTip(curfewSlots));
                } else {
                    // 尝试拉取倒计时
                    if (isChildPlayOverTime()) {
                        // 超过游戏时长
                        log("child protect finish, over time");
                        showChildHint(modePlaytimeStrongTips, RealNameCheckCallback.buildMinorTimeoutTip(childLimitHour));
                    } else {
                        // Not in curfew and under the limit. The minute loop starts and the game
                        // continues with a no-hint notice.
                        if (childHandler == null) {
                            childHandler = new Handler(Looper.getMainLooper());
                        }
                        childTimerState = 1;
                        childHandler.postDelayed(childTimerTask, ONE_MINUTE_MILLIS);
                        notifyListener(2, modeNoHint);
                    }
                }
            } else {
                log("child protect end, unforce");
                notifyListener(2, modeNoHint);
            }
        } else {
            log("child protect end, the user adult");
            notifyListener(2, modeNoHint);
        }
    }

    public void resumeChildTimer() {
        // Only a paused child loop resumes, and its next tick comes one full minute later.
        if (childTimerState == 2) {
            childTimerState = 3;
            if (childHandler != null) {
                log("reStart child time from cp");
                childHandler.postDelayed(childTimerTask, ONE_MINUTE_MILLIS);
            }
        }
    }

    /**
     * 暂停未成年倒计时
     */
    public void pauseChildTimer() {
        // Only a running or resumed child loop can pause. State 2 is what resumeChildTimer waits
        // for.
        if (childTimerState == 1 || childTimerState == 3) {
            log("stop child time from cp");
            stopChildTimer();
            childTimerState = 2;
        }
    }

    /**
     * 完全停止未成年倒计时
     */
    public void stopChildTimer() {
        // Removes pending child ticks and sets the state to 0. Pause sets 2 after calling this.
        childTimerState = 0;
        if (childHandler != null) {
            try {
                log("close child time from cp");
                childHandler.removeCallbacks(childTimerTask);
            } catch (Exception e) {
                log("stop time from cp error " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private void showChildHint(final String type, CharSequence charSequence) {
        log("show child over time hint and type is " + type);
        // Blocking curfew and playtime dialogs use hintType 2, and the closable warnings use 1. An
        // unknown type gets only the tag and context.
        ChildProtectHintEntity entity = new ChildProtectHintEntity();
        entity.tag = type;

        if (type.equals(modeCurfewStrongTips)) {
            //做出断网宵禁提醒
            entity.contentHint = charSequence;
            entity.cancelHint = "退出游戏";
            entity.hintType = 2;
        } else if (type.equals(modeCurfewWeakTips)) {
            //宵禁即将开始提醒
            entity.contentHint = charSequence;
            entity.cancelHint = "关闭提醒";
            entity.hintType = 1;
        } else if (type.equals(modePlaytimeStrongTips)) {
            //游戏时长用尽提醒
            entity.contentHint = charSequence;
            entity.cancelHint = "退出游戏";
            entity.hintType = 2;
        } else if (type.equals(modePlaytimeWeakTips)) {
            //游戏时长即将用尽提醒
            entity.contentHint = charSequence;
            entity.cancelHint = "关闭提醒";
            entity.hintType = 1;

        }
        entity.context = YH_Common.getContext();
        // Both buttons behave the same: only the blocking kinds report exit. Closing a warning
        // sends nothing and the child loop keeps running.
        entity.onChildProtectCallBack = new ChildProtectDialogManager.ChildProtectListener() {
            @Override
            public void onConfirm(String type) {
                log("cancel cp dialog " + type);
                if (type.equals(modeCurfewStrongTips) || type.equals(modePlaytimeStrongTips)) {
                    notifyListener(0, type);
                }
            }

            @Override
            public void onCancel(String type) {
                log("sure cp dialog " + type);

                if (type.equals(modeCurfewStrongTips) || type.equals(modePlaytimeStrongTips)) {
                    notifyListener(0, type);
                }
            }
        };
        ChildProtectDialogManager.getInstance().show(entity);
    }

    /**
     * 判断当前是否处于宵禁时段，并记录宵禁起止时间
     */
    private boolean isCurfewNow() {
        // Needs exactly two non-empty, differing slots. Otherwise no curfew applies and the stored
        // bounds are left as they were.
        if (curfewSlots == null || curfewSlots.size() != 2 || TextUtils.isEmpty(curfewSlots.get(0)) || TextUtils.isEmpty(curfewSlots.get(1)) || curfewSlots.get(0).equals(curfewSlots.get(1))) {
            // 时间错误
            log("can get curfew time, restTimes error");
            return false;
        } else {
            String[] beginTime = curfewSlots.get(0).split(":");
            String[] endTime = curfewSlots.get(1).split(":");
            int beginHour = -1;
            int beginMinute = -1;
            int endHour = -1;
            int endMinute = -1;
            // Each slot must split into exactly two parts. A parse failure leaves a -1 and returns
            // false below.
            if (beginTime.length == 2 && endTime.length == 2) {
                try {
                    beginHour = Integer.parseInt(beginTime[0]);
                    beginMinute = Integer.parseInt(beginTime[1]);
                    endHour = Integer.parseInt(endTime[0]);
                    endMinute = Integer.parseInt(endTime[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                    log("get xiaojin time error, change error");
                }
            }
            if (beginHour == -1 || beginMinute == -1 || endHour == -1 || endMinute == -1) {
                return false;
            }
            // Minutes since midnight: "22:00" gives 1320 and "08:00" gives 480.
            curfewStartMinute = beginHour * 60 + beginMinute;
            curfewEndMinute = endHour * 60 + endMinute;
            // An end hour earlier than the start hour means the window wraps past midnight.
            crossesMidnight = endHour < beginHour;


            int hour = -1;
            int minute = -1;
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
            } catch (Exception e) {
                log("get now time error " + e.getMessage());
                e.printStackTrace();
            }
            if (hour == -1 || minute == -1) {
                return false;
            }
            // Both ends are inclusive. With 22:00 to 08:00, 23:10 (1390 ≥ 1320) and 07:00 (420 ≤
            // 480) are in curfew and 12:00 is not. With 12:00 to 14:00, 13:00 is in and 14:01 is
            // not.
            if (crossesMidnight) {
                // 宵禁时段跨越午夜
                if (hour * 60 + minute >= beginHour * 60 + beginMinute || hour * 60 + minute <= endHour * 60 + endMinute) {
                    return true;
                }
            } else if (hour * 60 + minute >= beginHour * 60 + beginMinute && hour * 60 + minute <= endHour * 60 + endMinute) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 检测未成年人今日游戏时长是否已超限
     */
    private boolean isChildPlayOverTime() {
        boolean isOverTime = false;
        // Unlike the visitor limit, a child limit of 0, or none (-1), never counts as over.
        // Otherwise today's record under the child key is compared with childLimitHour times 60,
        // and missing data or any exception gives false.
        if (childLimitHour <= 0) {
            // 时长为0时不判定为超时
        } else {
            try {
                // The key uses a separate path, so minor minutes are stored apart from the visitor
                // record and its hint counts.
                String keyName = CommonStore.getConfig("ibingniao") + "/iyinghun/childplay/v3/" + ChannelManager.getInstance().getAppID();
                String uid = UserInfo.getInstance().getUid();
                if (TextUtils.isEmpty(uid)) {
                    log("get cp limit time error, uid is null");
                    isOverTime = false;
                } else {
                    String cache = CommonStore.getValue(keyName, uid);
                    if (TextUtils.isEmpty(cache)) {
                        log("get cp limit time error, cache is null");
                        isOverTime = false;
                    } else {
                        VerifyNameTimeEntity cacheData = new Gson().fromJson(cache, VerifyNameTimeEntity.class);
                        if (cacheData == null) {
                            isOverTime = false;
                        } else {
                            if (TimeUtil.isToday(cacheData.year, cacheData.month, cacheData.day)) {
                                if (cacheData.totalMinute >= childLimitHour * 60) {
                                    log("get cp limit time end, over time");
                                    isOverTime = true;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                isOverTime = false;
            }
        }
        return isOverTime;
    }

    private void checkChildLimits() {
        // 先看是不是宵禁时间
        log("will judge this time is curfew");
        // Curfew is checked first, and only if bounds were stored. A hit ends the loop with state
        // 0 and returns before this tick's minute is counted.
        if (curfewStartMinute != -1 && curfewEndMinute != -1) {
            int hour = -1;
            int minute = -1;
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
            } catch (Exception e) {
                log("get now time error " + e.getMessage());
                e.printStackTrace();
            }
            if (hour != -1 && minute != -1) {
                if (crossesMidnight) {
                    // 宵禁时段跨越午夜
                    if (hour * 60 + minute >= curfewStartMinute || hour * 60 + minute <= curfewEndMinute) {
                        stopChildTimer();
                        showChildHint(modeCurfewStrongTips, RealNameCheckCallback.buildRestrictedPeriodTip(curfewSlots));
                        return;
                    }
                } else if (hour * 60 + minute >= curfewStartMinute && hour * 60 + minute <= curfewEndMinute) {
                    stopChildTimer();
                    showChildHint(modeCurfewStrongTips, RealNameCheckCallback.buildRestrictedPeriodTip(curfewSlots));
                    return;
                }
                // 检查宵禁前的提醒时间点
                for (int i = 0; i < restTipMinutes.size(); i++) {
                    // Warns on the exact minute. A curfew start of 1320 with restTipMinutes [30]
                    // warns at 21:30. It does not return, so the minute is still counted below.
                    if (hour * 60 + minute == curfewStartMinute - restTipMinutes.get(i)) {
                        showChildHint(modeCurfewWeakTips, RealNameCheckCallback.buildRestrictedPeriodTip(curfewSlots));
                    }
                }
            }
        }
        // 不是宵禁再看是不是未成年人超出时长
        log("will judge this time is cp overTime");
        // The same record that isChildPlayOverTime reads when child protection starts.
        String keyName = CommonStore.getConfig("ibingniao") + "/iyinghun/childplay/v3/" + ChannelManager.getInstance().getAppID();
        String uid = UserInfo.getInstance().getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // 读取本地缓存
        String cache = CommonStore.getValue(keyName, uid);
        VerifyNameTimeEntity cacheData;
        Calendar calendar = Calendar.getInstance();
        if (TextUtils.isEmpty(cache)) {
            log("end time and create cache data");
            cacheData = new VerifyNameTimeEntity();
            cacheData.year = calendar.get(Calendar.YEAR);
            cacheData.month = calendar.get(Calendar.MONTH) + 1;
            cacheData.day = calendar.get(Calendar.DATE);
            cacheData.totalMinute = 0;
        } else {
            try {
                cacheData = new Gson().fromJson(cache, VerifyNameTimeEntity.class);
            } catch (Exception e) {
                log("end time error, and reset cache data " + e.getMessage());
                e.printStackTrace();
                cacheData = new VerifyNameTimeEntity();
                cacheData.year = calendar.get(Calendar.YEAR);
                cacheData.month = calendar.get(Calendar.MONTH) + 1;
                cacheData.day = calendar.get(Calendar.DATE);
                cacheData.totalMinute = 0;
            }
        }
        boolean isTiming = true;
        // 如果不是今天，直接重置时间
        if (TimeUtil.isToday(cacheData.year, cacheData.month, cacheData.day)) {
            cacheData.totalMinute += 1;
            // With childLimitHour 1.5, the 90th counted minute shows the blocking dialog and ends
            // the loop.
            if (childLimitHour > 0 && cacheData.totalMinute >= childLimitHour * 60) {
                isTiming = false;
                stopChildTimer();
                showChildHint(modePlaytimeStrongTips, RealNameCheckCallback.buildMinorTimeoutTip(childLimitHour));
            }
        } else {
            cacheData.year = calendar.get(Calendar.YEAR);
            cacheData.month = calendar.get(Calendar.MONTH) + 1;
            cacheData.day = calendar.get(Calendar.DATE);
            cacheData.totalMinute = 1;
        }
        if (isTiming) {
            for (int i = 0; i < childTipMinutes.size(); i++) {
                // childTipMinutes [30] with a limit of 1.5 warns at minute 60 with the text
                // "1.5小时". A limit of 1 would show "60.0分钟".
                if (cacheData.totalMinute == childLimitHour * 60 - childTipMinutes.get(i)) {
                    showChildHint(modePlaytimeWeakTips, RealNameCheckCallback.buildMinorDailyTip(childLimitHour, cacheData.totalMinute));
                }
            }
        }
        log("current time , totalMinute : " + cacheData.totalMinute);
        // Saved on every tick that was not stopped by curfew, including the one that hits the
        // limit.
        saveTimeEntity(keyName, uid, cacheData);
    }

    public void setListener(VerifyNameListener listener) {
        this.listener = listener;
    }

    /**
     * @param mode 0是退出游戏、1是确认、其他为取消（游客模式下不回调）
     * @param tag  提示的分类
     */
    private void notifyListener(int mode, String tag) {
        // Does nothing without a listener. Mode 0 means exit and 1 means confirm. Anything else is
        // a cancel, which is dropped while verifyMode is 2, so a visitor never receives onCancel.
        if (listener != null) {
            if (mode == 0) {
                listener.onExit(tag);
            } else if (mode == 1) {
                listener.onSure(tag);
            } else {
                if (verifyMode != 2) {
                    listener.onCancel(tag);
                }
            }
        }
    }

    /**
     * Receives the outcome of verification and minor checks. The tag is the mode string of the
     * dialog involved, or modeNoHint when no dialog was needed.
     */
    public interface VerifyNameListener {
        /**
         * 取消回调，游客模式下不会产生
         *
         * @param tag
         */
        void onCancel(String tag);

        /**
         * 确认回调
         *
         * @param tag
         */
        void onSure(String tag);

        /**
         * 点击退出：退出游戏，强制认证、断网宵禁场景
         *
         * @param tag
         */
        void onExit(String tag);
    }
}
