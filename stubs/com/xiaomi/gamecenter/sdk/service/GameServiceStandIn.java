/*
 * Stand-in for the game-service app (package com.xiaomi.gamecenter.sdk.service): a Service whose
 * binder implements IGameCenterSDK. It accepts a game whose app info carries an app id and key,
 * keeps the error of a refused one for getLastConnectError, and records every call in the public
 * static fields below, answering from what it got.
 */
package com.xiaomi.gamecenter.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.IGameCenterSDK;
import com.xiaomi.gamecenter.sdk.IServiceCallback;
import com.xiaomi.gamecenter.sdk.entry.ErrorInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServiceStandIn extends Service {
    /** Exit confirmed: the answer of appExit while a game is connected. */
    public static final int EXIT_CONFIRMED = 10001;

    /** The last app info and SDK version that ConnServiceNew got, and the app id it accepted. */
    public static volatile MiAppInfo lastAppInfo;
    public static volatile String lastSdkVersion;
    public static volatile String connectedAppId;
    /** Errors of refused connections by app id ("" for none). */
    public static final Map<String, ErrorInfo> errors = new ConcurrentHashMap<>();
    public static final List<IServiceCallback> callbacks = new CopyOnWriteArrayList<>();
    /** disableAnti's last value for each package. */
    public static final Map<String, Boolean> antiDisabled = new ConcurrentHashMap<>();
    public static volatile int exitCalls;
    public static volatile String logoutVersion;
    public static volatile int windowCalls;
    /** "appId|packageName" of each openAppReportForInit. */
    public static final List<String> openReports = new CopyOnWriteArrayList<>();

    private static final String DEVICE_ID =
            UUID.nameUUIDFromBytes(("gameservice:" + Build.FINGERPRINT + Build.MODEL).getBytes()).toString();

    private final IGameCenterSDK.Stub binder = new IGameCenterSDK.Stub() {
        @Override
        public int ConnServiceNew(MiAppInfo appInfo, String sdkVersion) {
            lastAppInfo = appInfo;
            lastSdkVersion = sdkVersion;
            String appId = appInfo == null || appInfo.getAppId() == null ? "" : appInfo.getAppId();
            if (appInfo == null || TextUtils.isEmpty(appInfo.getAppId()) || TextUtils.isEmpty(appInfo.getAppKey())) {
                errors.put(appId, new ErrorInfo(-1, "appId 或 appKey 为空"));
                return -1;
            }
            errors.remove(appId);
            connectedAppId = appId;
            return 0;
        }

        @Override
        public void registCallback(IServiceCallback callback, String sdkVersion) {
            callbacks.add(callback);
        }

        @Override
        public void unregistCallBack(IServiceCallback callback, String sdkVersion) {
            callbacks.remove(callback);
        }

        @Override
        public String getDeviceID() {
            return DEVICE_ID;
        }

        @Override
        public ErrorInfo getLastConnectError(String appId) {
            return errors.get(appId == null ? "" : appId);
        }

        @Override
        public void disableAnti(String packageName, boolean disable) {
            antiDisabled.put(packageName, disable);
        }

        @Override
        public int appExit() {
            exitCalls++;
            return connectedAppId != null ? EXIT_CONFIRMED : -1;
        }

        @Override
        public void miLogout(String sdkVersion) {
            logoutVersion = sdkVersion;
        }

        @Override
        public void miWindow() {
            windowCalls++;
        }

        @Override
        public void openAppReportForInit(MiAppInfo appInfo, String packageName) {
            openReports.add(appInfo.getAppId() + "|" + packageName);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
