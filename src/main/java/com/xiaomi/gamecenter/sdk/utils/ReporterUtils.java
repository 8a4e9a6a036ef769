/*
 * The game-service part's reports. No report server exists, so each report goes to the log under
 * the tag "MiGameSDK.Report" with its code and data.
 */
package com.xiaomi.gamecenter.sdk.utils;

import android.content.Context;
import android.util.Log;

public final class ReporterUtils {
    private static final String TAG = "MiGameSDK.Report";
    private static final ReporterUtils instance = new ReporterUtils();

    public static ReporterUtils getInstance() {
        return instance;
    }

    private static void log(String kind, int code, String data) {
        Log.i(TAG, kind + " " + code + (data == null ? "" : " " + data));
    }

    public void xmsdkReport(int code) {
        log("xmsdk", code, null);
    }

    public void xmsdkReport(int code, String data) {
        log("xmsdk", code, data);
    }

    /** now: the report is to go out at once rather than with the next batch. */
    public void xmsdkReport(int code, String data, boolean now) {
        log(now ? "xmsdk-now" : "xmsdk", code, data);
    }

    public void xmsdkReportCrash(int code) {
        log("crash", code, null);
    }

    public void xmsdkReportOpenId(long uid) {
        Log.i(TAG, "openid " + uid);
    }

    public void report(int code) {
        log("report", code, null);
    }

    public static void FastXmsdkReport(Context context, int code, long uid, boolean now) {
        log(now ? "fast-now" : "fast", code, context.getPackageName() + " uid=" + uid);
    }
}
