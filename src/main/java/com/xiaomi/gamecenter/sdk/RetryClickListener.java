/*
 * "重新连接" on the timeout dialog: closes it and binds the game service anew; the caller still
 * waiting in connectSdk is released by the new handshake, or at once if the bind is refused.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.xiaomi.gamecenter.sdk.utils.HyUtils;

final class RetryClickListener implements View.OnClickListener {
    final SDKConnection sdkConnection;
    final AlertDialog dialog;

    RetryClickListener(SDKConnection sdkConnection, AlertDialog dialog) {
        this.sdkConnection = sdkConnection;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        sdkConnection.context.unbindService(sdkConnection.serviceConnection);
        Intent intent = new Intent(HyUtils.SERVICE_PACKAGE).setPackage(HyUtils.SERVICE_PACKAGE);
        if (!sdkConnection.context.bindService(intent, sdkConnection.serviceConnection, Context.BIND_AUTO_CREATE)) {
            sdkConnection.connectLatch.countDown();
        }
    }
}
