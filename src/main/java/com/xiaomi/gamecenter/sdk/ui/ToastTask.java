/*
 * Shows a toast, first cancelling the one held in UiUtils.sToast so that only the newest message
 * stays on screen; the new toast then takes its place in that shared field.
 */
package com.xiaomi.gamecenter.sdk.ui;

import android.content.Context;
import android.widget.Toast;

final class ToastTask implements Runnable {
    final String message;
    final int duration;
    final Context context;

    ToastTask(Context context, String message, int duration) {
        this.context = context;
        this.message = message;
        this.duration = duration;
    }
	
    public final void run() {
        // Errors while creating or showing the toast are printed and swallowed.
        try {
            if (UiUtils.sToast != null) {
            	UiUtils.sToast.cancel();
            }
            UiUtils.sToast = Toast.makeText(this.context, this.message, this.duration);
            UiUtils.sToast.show();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
}
