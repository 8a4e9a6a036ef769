/*
 * Runs the pre-login steps on whatever thread executes it. It resets the float window, then reads
 * the cached service-update result and either sends it to MiCommplatform.serviceUpdateHandler and
 * stops, or checks connectivity and starts the login for the stored account. Exceptions in the
 * update check or the network check are printed and do not prevent the login.
 */
package com.xiaomi.gamecenter.sdk;

import android.os.Message;
import android.text.TextUtils;

import cn.com.wali.basetool.utils.SystemConfig;

import com.xiaomi.gamecenter.sdk.bean.ServiceUpdateCache;
import com.xiaomi.gamecenter.sdk.ui.mifloat.floatwindow.MiFloatManager;

final class LoginTask implements Runnable {
	final MiCommplatform commplatform;
	final OnLoginProcessListener listener;
	final String  account;

	LoginTask(MiCommplatform commplatform, OnLoginProcessListener listener, String account) {
        this.commplatform = commplatform;
        this.listener = listener;
        this.account = account;
    }

    public final void run() {
    	try {
    		MiFloatManager.getInstance().reset();
			ServiceUpdateCache serviceUpdateCache = commplatform.getServiceUpdateCache();
			if (serviceUpdateCache != null) {
				int resultCode = serviceUpdateCache.getCode();
				// Codes 200, 2001 and 1001 skip the update branch, as does a missing handler. For
				// example, code 2003 with a handler present enters it even when needUpdate() is
				// false.
				if (200 != resultCode && 2001 != resultCode && 1001 != resultCode
						&& MiCommplatform.serviceUpdateHandler != null) {
					if (serviceUpdateCache.needUpdate() || 2003 == resultCode) {
						String version = commplatform.getServiceVersion();
						// The cache is sent as a message only when the installed service version
						// differs from the cached one; a matching version just clears the cache.
						if(!TextUtils.equals(version, serviceUpdateCache.getVersion())){
							if (2003 == resultCode) {
								MiCommplatform.clearServiceUpdateCache();
							}
							Message msg = new Message();
							msg.obj = serviceUpdateCache;
							MiCommplatform.serviceUpdateHandler.sendMessage(msg);
							return;
						}
						MiCommplatform.clearServiceUpdateCache();
					}
				}
			} else {
				commplatform.requestServiceVersion();
			}
			MiCommplatform.clearServiceUpdateCache();
		} catch (Exception e) {
            e.printStackTrace();
        }
    	try {
			if (!SystemConfig.isNetworkAvailable(MiCommplatform.sApplication)) {
				commplatform.sendToastMsg();
				// When offline, the listener gets -102 with no data and mTouch is reset before
				// returning, so miLogin is never called.
				listener.finishLoginProcess(-102, null);
				commplatform.mTouch = false;
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	MiCommplatform.miLogin(account);
    }
}
