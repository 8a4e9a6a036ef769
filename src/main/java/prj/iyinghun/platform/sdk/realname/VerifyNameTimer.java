/*
 * Counts today's play minutes for a user key and stores them in DataStore as JSON. The tick task
 * runs on the main-looper Handler every intervalMillis. Each run loads the record, adds
 * intervalMinutes if it is still the same calendar day or restarts the count for a new day, then
 * saves it. The timer stops itself once the total reaches limitHours × 60. isLimitReached reads
 * the same record without changing it.
 */
package prj.iyinghun.platform.sdk.realname;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Calendar;

import prj.iyinghun.platform.sdk.common.TimeUtil;
import prj.iyinghun.platform.sdk.data.DataStore;
import prj.iyinghun.platform.sdk.realname.entity.VerifyNameTimeEntity;

/**
 * 实名认证时长控制
 */
public class VerifyNameTimer {

    private Handler handler;
    private static final String storageKeyPrefix = "save_VerName_native";
    private static VerifyNameTimer instance;
    private static int intervalMinutes = 5; // 每5分钟统计一次
    /**
     * Must equal intervalMinutes in milliseconds: 5 × 60 × 1000 = 300000.
     */
    private static int intervalMillis = 5 * 60 * 1000; // 等同于intervalMinutes，只是将分钟转换为了毫秒
    private boolean stopped = false; // 判定是否停止
    private Runnable tickTask;
    private TimerListener listener;
    private double limitHours;
    private String userKey;

    private VerifyNameTimer() {
        // The task reposts itself after each tick. The stopped check comes after recordTick
        // because recordTick may call stop() when the limit is hit.
        tickTask = new Runnable() {
            @Override
            public void run() {
                recordTick();
                if (!stopped) {
                    handler.postDelayed(this, intervalMillis);
                }
            }
        };
    }

    public interface TimerListener {
        void onTimerStart();
        void onTimerStop();
        void onTimerPause();
        void onTimerResume();
        void onLimitReached();
        void onTimerRestart();
        void onTimerFinish();
    }

    public static VerifyNameTimer getInstance() {
        if (instance == null) {
            synchronized (VerifyNameTimer.class){
                if (instance == null){
                    instance = new VerifyNameTimer();
                }
            }
        }
        return instance;
    }

    /**
     * 启动
     * @param key - 存储标识
     * @param limit - 限制时长（小时）
     */
    private void start(String key, double limit) {
        this.limitHours = limit;
        this.userKey = key;
        stopped = false;
        // Ticks run on the main thread, and the first one comes a full interval after start, so a
        // session shorter than five minutes records nothing.
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(tickTask, intervalMillis);

    }

    public final void stop() {
        // The flag stops a tick that is already running from reposting; removeCallbacks drops a
        // tick that is already queued.
        stopped = true;
        if (handler != null){
            try {
                handler.removeCallbacks(tickTask);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 判定当天累计时长是否超过上限
    private static boolean isLimitReached(String key, double limit){
        boolean ret = false;
        String json = DataStore.getString(storageKeyPrefix + key);
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(json)) {
            VerifyNameTimeEntity data = null;
            try {
                data = gson.fromJson(json, VerifyNameTimeEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
                return ret;
            }
            if (TimeUtil.isToday(data.year, data.month, data.day)) {
                // Only a record dated today counts. The test is strict: with limit 1.5 the cap is
                // 90 minutes, so a total of 90 is not over and 95 is. Missing or unparseable data
                // returns false.
                if (data.totalMinute > 60.0 * limit) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * 记录5min 滴答统计时长
     *
     */
    private void recordTick() {
        String json = DataStore.getString(storageKeyPrefix + userKey);
        // 存在两种情况
        // 1.若为第一次统计，则数据为空
        // 2.若为非第一次数据
        Calendar calendar = Calendar.getInstance(); // 获取当前真实时间
        VerifyNameTimeEntity data;
        if (TextUtils.isEmpty(json)){
            data = new VerifyNameTimeEntity();
            data.year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so 1 is added and months are stored as 1–12.
            data.month = calendar.get(Calendar.MONTH) + 1;
            data.day = calendar.get(Calendar.DAY_OF_MONTH);
            data.totalMinute = 0;
        }else {
            // 判定数据逻辑
            try {
                data = new Gson().fromJson(json, VerifyNameTimeEntity.class);
            } catch (Exception e) {
                // Unparseable stored data is replaced by a fresh record for today.
                data = new VerifyNameTimeEntity();
                data.year = calendar.get(Calendar.YEAR);
                data.month = calendar.get(Calendar.MONTH) + 1;
                data.day = calendar.get(Calendar.DAY_OF_MONTH);
                data.totalMinute = 0;
            }
        }
        if (data.year == calendar.get(Calendar.YEAR)
                && data.month == (calendar.get(Calendar.MONTH) + 1)
                && data.day == calendar.get(Calendar.DAY_OF_MONTH)){
            // 说明 同一天，累计分钟数
            data.totalMinute += intervalMinutes;
            // Uses >= where isLimitReached uses >. With limit 1, the twelfth tick brings the total
            // to 60 and stops the timer.
            if (data.totalMinute >= limitHours * 60.0) {
                // 停止计时
                stop();
            }

        }else {
            // 更新
            data.year = calendar.get(Calendar.YEAR);
            data.month = calendar.get(Calendar.MONTH) + 1;
            data.day = calendar.get(Calendar.DAY_OF_MONTH);
            // A new day starts at 5, not 0, because the tick that crossed into the new day is
            // counted.
            data.totalMinute = intervalMinutes; // 从每次累计5min开始
        }
        // Saved even when the timer just stopped, so the final tick is kept.
        saveEntity(storageKeyPrefix + userKey, data);
    }

    private static void saveEntity(String key, VerifyNameTimeEntity data) {
        try {
            DataStore.putString(key, new GsonBuilder().serializeNulls().create().toJson(data));
        } catch (Exception e) {
            // If serialization throws, the key is overwritten with null.
            DataStore.putString(key, null);
            e.printStackTrace();
        }
    }

    private void setListener(TimerListener listener) {
        this.listener = listener;
    }

}
