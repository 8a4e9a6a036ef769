package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.IServiceCallback;
import com.xiaomi.gamecenter.sdk.entry.ErrorInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

interface IGameCenterSDK {
    int ConnServiceNew(in MiAppInfo appInfo, String sdkVersion);
    void registCallback(IServiceCallback callback, String sdkVersion);
    void unregistCallBack(IServiceCallback callback, String sdkVersion);
    String getDeviceID();
    ErrorInfo getLastConnectError(String appId);
    void disableAnti(String packageName, boolean disable);
    int appExit();
    void miLogout(String sdkVersion);
    void miWindow();
    void openAppReportForInit(in MiAppInfo appInfo, String packageName);
}
