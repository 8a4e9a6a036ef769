/*
 * Sends the init-time app-open report to the service, passing the app info and this application's
 * package name; it does nothing when the service check returns nonzero.
 */
package com.xiaomi.gamecenter.sdk;

import android.os.RemoteException;

import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

final class OpenAppReportTask implements Runnable {
	final MiAppInfo appInfo;
	
	OpenAppReportTask(MiAppInfo appInfo) {
        this.appInfo = appInfo;
    }

	public final void run() {
    	try {
            int serviceStatus = SDKConnection.checkServiceAvailable();
            if (serviceStatus != 0) {
                return;
            }
            SDKConnection.getSdk().openAppReportForInit(appInfo, MiCommplatform.sApplication.getPackageName());
        } catch (RemoteException e) {
        	e.printStackTrace();
        }
    }
}
