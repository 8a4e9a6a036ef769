/*
 * Anti-addiction for the signed-in player. Follows the app's activities (registered at init) so
 * that the dialogs of the game-service part know the activity in front; start() switches
 * anti-addiction on for the player set by setUserInfo, which SDKConnection passes on to the
 * service at its next connect.
 */
package com.xiaomi.gamecenter.sdk.anti;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.anti.bean.UserInfo;

public final class MiAntiSDK {
    private static volatile Activity currentActivity;
    private static volatile UserInfo userInfo;
    private static volatile String packageName;

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
                currentActivity = activity;
            }

            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            // only the activity in front matters; the other steps change nothing
            public void onActivityStarted(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }

            public void onActivityDestroyed(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static void start(String pkg) {
        packageName = pkg;
        MiAntiConstants.antiEnabled = true;
        Log.i("MiGameSDK.Anti", "started for " + pkg + ": " + userInfo);
    }
}
