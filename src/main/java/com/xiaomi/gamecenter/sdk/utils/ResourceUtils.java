/*
 * Looks up the app's layouts and view ids by name, so the dialogs need no generated R constants.
 */
package com.xiaomi.gamecenter.sdk.utils;

import android.content.Context;

public final class ResourceUtils {
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
