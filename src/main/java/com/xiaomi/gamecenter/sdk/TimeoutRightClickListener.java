/*
 * "查看《游戏服务》" on the timeout dialog: opens the system page of the game-service app (where it
 * can be enabled or stopped); the dialog stays for a retry.
 */
package com.xiaomi.gamecenter.sdk;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.xiaomi.gamecenter.sdk.utils.HyUtils;

final class TimeoutRightClickListener implements View.OnClickListener {
    final SDKConnection sdkConnection;

    TimeoutRightClickListener(SDKConnection sdkConnection) {
        this.sdkConnection = sdkConnection;
    }

    @Override
    public void onClick(View view) {
        sdkConnection.context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + HyUtils.SERVICE_PACKAGE)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
