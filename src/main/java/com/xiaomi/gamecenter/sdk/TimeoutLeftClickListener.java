/*
 * "取消" on the timeout dialog: closes it, drops the pending bind and releases the caller waiting
 * in connectSdk, which then finds no service.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.AlertDialog;
import android.view.View;

final class TimeoutLeftClickListener implements View.OnClickListener {
    final SDKConnection sdkConnection;
    final AlertDialog dialog;

    TimeoutLeftClickListener(SDKConnection sdkConnection, AlertDialog dialog) {
        this.sdkConnection = sdkConnection;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        sdkConnection.context.unbindService(sdkConnection.serviceConnection);
        sdkConnection.connectLatch.countDown();
    }
}
