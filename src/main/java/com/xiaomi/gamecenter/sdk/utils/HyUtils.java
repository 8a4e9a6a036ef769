/*
 * Facts about the installed game-service app.
 */
package com.xiaomi.gamecenter.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class HyUtils {
    public static final String SERVICE_PACKAGE = "com.xiaomi.gamecenter.sdk.service";

    /** The service's version code, or 0 when it is not installed. */
    public static long getServiceVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
