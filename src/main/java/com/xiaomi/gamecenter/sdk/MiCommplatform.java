/*
 * The game-service part's front: the game calls init once, then login, logout, pay and exit.
 * Each call runs its task on a worker thread (the tasks block on the service binding and the login
 * window); mTouch is set while a call runs, so a second call meanwhile starts nothing. After a
 * login that succeeds, MiVerifyActivity checks the player's identity verification.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.com.wali.basetool.exception.EInvalidException;

import com.xiaomi.gamecenter.sdk.anti.MiAntiSDK;
import com.xiaomi.gamecenter.sdk.bean.ServiceUpdateCache;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.ui.MiVerifyActivity;
import com.xiaomi.gamecenter.sdk.ui.UiUtils;
import com.xiaomi.gamecenter.sdk.utils.HyUtils;

import java.io.File;

public class MiCommplatform {
    private static final String SDK_VERSION = "3.3.0";
    private static final MiCommplatform instance = new MiCommplatform();

    public static Application sApplication;
    static MiAppInfo appInfo;
    static volatile boolean IS_LOGGED_IN;
    static final Handler callbackHandler = new Handler(Looper.getMainLooper());
    /** Takes a Message whose obj is the ServiceUpdateCache that asks for an update. */
    static Handler serviceUpdateHandler;
    static Activity sLoginActivity;
    static OnLoginProcessListener sOnLoginProcessListener;

    volatile boolean mTouch;
    final IServiceCallback serviceCallback = new IServiceCallback.Stub() { };
    private volatile ServiceUpdateCache serviceUpdateCache;

    private MiCommplatform() {
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    public static Context getApplicationContext() {
        return sApplication;
    }

    public static void init(Application application, MiAppInfo miAppInfo) {
        sApplication = application;
        appInfo = miAppInfo;
        SDKConnection.getInstance().setAppContext(application);
        try {
            EncryptedPrefs.init(application, new File(application.getFilesDir(), "mio_prefs"));
        } catch (EInvalidException e) {
            e.printStackTrace();
        }
        MiAntiSDK.register(application);
        new CrashHandler(application);
        serviceUpdateHandler = new DownloadHandler();
        new Thread(new OpenAppReportTask(miAppInfo)).start();
        instance.requestServiceVersion();
    }

    /** Starts the login window for the remembered activity and listener (see LoginTask). */
    static void miLogin(String account) {
        SDKAccountUtil.loginAccount = account;
        new Thread(new LoginRunnable(sLoginActivity, sOnLoginProcessListener)).start();
    }

    static void clearServiceUpdateCache() {
        instance.serviceUpdateCache = null;
    }

    /** Sets mTouch unless a call already runs; false means the caller starts nothing. */
    private synchronized boolean touch() {
        if (mTouch) {
            return false;
        }
        mTouch = true;
        return true;
    }

    void setTouch(boolean touch) {
        mTouch = touch;
    }

    /**
     * account: the account to sign in at once ("wechat" and "weibo" pick those kinds), or null to
     * let the player type one in the login window.
     */
    public void miLogin(Activity activity, OnLoginProcessListener listener, String account) {
        if (!touch()) {
            return;
        }
        sLoginActivity = activity;
        // LoginRunnable's retry of another login kind passes the remembered listener back in.
        if (listener != sOnLoginProcessListener) {
            sOnLoginProcessListener = (code, accountInfo) -> {
                if (code == 0) {
                    callbackHandler.post(() -> startVerify(activity, accountInfo));
                }
                listener.finishLoginProcess(code, accountInfo);
            };
        }
        new Thread(new LoginTask(this, sOnLoginProcessListener, account)).start();
    }

    private static void startVerify(Activity activity, MiAccountInfo account) {
        activity.startActivity(new Intent(activity, MiVerifyActivity.class)
                .putExtra("session", account.getSessionId()).putExtra("uid", account.getUid())
                .putExtra("token", account.getToken()).putExtra("appUid", account.getAppUid()));
    }

    public void miLogout(OnLoginProcessListener listener) {
        if (touch()) {
            new Thread(new LogoutTask(this, listener)).start();
        }
    }

    public void miUniPay(Activity activity, OnPayProcessListener listener) {
        if (touch()) {
            new Thread(new PayTask(this, listener)).start();
        }
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        if (touch()) {
            new Thread(new ExitRunnable(this, listener)).start();
        }
    }

    public String getVersion() {
        return SDK_VERSION;
    }

    /** The installed service's version name, or null when it is not installed. */
    public String getServiceVersion() {
        try {
            return sApplication.getPackageManager().getPackageInfo(HyUtils.SERVICE_PACKAGE, 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public MiAppInfo getMiAppInfo() {
        return appInfo;
    }

    void saveServiceUpdateCache(ServiceUpdateCache cache) {
        serviceUpdateCache = cache;
    }

    ServiceUpdateCache getServiceUpdateCache() {
        return serviceUpdateCache;
    }

    /** Asks the game server about the installed service version on a worker thread. */
    void requestServiceVersion() {
        new Thread(new CheckSdkVersionTask(this)).start();
    }

    void sendToastMsg() {
        UiUtils.showToast(sApplication, "网络连接失败，请检查网络设置");
    }

    void sendToastServiceSignError() {
        UiUtils.showToast(sApplication, "《游戏服务》签名校验失败，请重新安装《游戏服务》");
    }
}
