/*
 * "安装《游戏服务》" on the failure dialog: opens the game-service app in the app store; the
 * dialog stays, so the player can restart the game once it is installed.
 */
package com.xiaomi.gamecenter.sdk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.xiaomi.gamecenter.sdk.ui.UiUtils;
import com.xiaomi.gamecenter.sdk.utils.HyUtils;

final class FailureRightClickListener implements View.OnClickListener {
    final SDKConnection sdkConnection;

    FailureRightClickListener(SDKConnection sdkConnection) {
        this.sdkConnection = sdkConnection;
    }

    @Override
    public void onClick(View view) {
        try {
            sdkConnection.context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + HyUtils.SERVICE_PACKAGE)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            UiUtils.showToast(sdkConnection.context, "未找到应用商店，请手动安装《游戏服务》");
        }
    }
}
