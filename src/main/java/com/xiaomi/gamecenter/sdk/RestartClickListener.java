/*
 * Handles the left button of the connection-failure dialog. It relaunches the host app's launch
 * activity with FLAG_ACTIVITY_CLEAR_TOP, closes the dialog, hides the floating window and marks
 * the user as logged out.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.xiaomi.gamecenter.sdk.anti.MiAntiSDK;
import com.xiaomi.gamecenter.sdk.ui.mifloat.floatwindow.MiFloatManager;

final class RestartClickListener implements View.OnClickListener {

    final SDKConnection sdkConnection;

    final AlertDialog dialog;

    RestartClickListener(SDKConnection sdkConnection, AlertDialog dialog) {
        this.sdkConnection = sdkConnection;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        try {
            // A failure here is only logged, so the restart still proceeds.
            MiCommplatform.getInstance().setTouch(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = sdkConnection.context.getPackageManager().getLaunchIntentForPackage(sdkConnection.context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Without a current activity nothing is relaunched, but the dialog is still dismissed and
        // the login flag cleared.
        if (MiAntiSDK.getCurrentActivity() != null) {
            MiAntiSDK.getCurrentActivity().startActivity(intent);
        }
        dialog.dismiss();

        MiFloatManager.getInstance().hideFloatWindow();

        MiCommplatform.IS_LOGGED_IN = false;

    }
}
