/*
 * Asks the server, through MessageFactory.checkSdkVersion, about the installed service version and
 * stores any response as a ServiceUpdateCache on the MiCommplatform.
 */
package com.xiaomi.gamecenter.sdk;

import cn.com.wali.basetool.log.Logger;
import cn.com.wali.basetool.utils.SystemConfig;

import com.xiaomi.gamecenter.sdk.bean.ServiceUpdateCache;
import com.xiaomi.gamecenter.sdk.entry.MiAppEntry;
import com.xiaomi.gamecenter.sdk.protocol.MessageFactory;
import com.xiaomi.gamecenter.sdk.utils.ReporterUtils;

import org.xiaomi.gamecenter.milink.msg.LoginProto;

final class CheckSdkVersionTask implements Runnable {
	final MiCommplatform commplatform;

	CheckSdkVersionTask(MiCommplatform commplatform) {
        this.commplatform = commplatform;
    }

    public final void run() {
    	String serviceVersion = commplatform.getServiceVersion();
    	try {
			// When offline, the task returns silently, leaving any existing cache untouched and
			// sending no report.
			if (!SystemConfig.isNetworkAvailable(MiCommplatform.sApplication)) {
				return;
			}
			LoginProto.CheckSdkVersionRsp checkSdkVersionRsp = MessageFactory.checkSdkVersion(MiCommplatform.sApplication,
					serviceVersion, new MiAppEntry(MiCommplatform.appInfo));
			if (Logger.DEBUG && checkSdkVersionRsp != null) {
				Logger.d("note:" + checkSdkVersionRsp.getNote());
				Logger.d("guide word:" + checkSdkVersionRsp.getGuideWord());
			}
			Logger.log("MiGameSDK.MiCommplatform", "checkSdkVersionRsp " + checkSdkVersionRsp);
			// Only a null response reaches the 2208 report; a non-null one is cached and returns
			// first.
			if (checkSdkVersionRsp != null) {
				ServiceUpdateCache serviceUpdateCache = new ServiceUpdateCache(checkSdkVersionRsp);
				commplatform.saveServiceUpdateCache(serviceUpdateCache);
				return;
			}
			ReporterUtils.getInstance().xmsdkReport(2208);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
    }
}
