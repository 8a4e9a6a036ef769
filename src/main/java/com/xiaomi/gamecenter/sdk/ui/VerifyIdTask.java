/*
 * Requests the user's identity-verification status for the activity's session and ids, parses the
 * JSON reply, and starts MiAntiSDK with the user marked verified or unverified. Nothing is started
 * when the reply neither verifies the user nor carries error code 407.
 */
package com.xiaomi.gamecenter.sdk.ui;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.anti.MiAntiSDK;
import com.xiaomi.gamecenter.sdk.anti.bean.UserInfo;
import com.xiaomi.gamecenter.sdk.protocol.MessageRequestNewVerifyId;
import com.xiaomi.gamecenter.sdk.utils.ReporterUtils;
import com.xiaomi.gamecenter.sdk.verifyid.MessageVerifyId;

import org.json.JSONException;
import org.json.JSONObject;

final class VerifyIdTask implements Runnable {
	final MiVerifyActivity activity;

	VerifyIdTask(MiVerifyActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		String result = new MessageRequestNewVerifyId(activity,
				this.activity.session,
				MiCommplatform.getInstance().getMiAppInfo().getAppId(),
				activity.uid, activity.token, activity.appUid).request();
		boolean isVerify = false;
		int verifyStatus = 0;
		MessageVerifyId verifyId = null;
		// An empty reply skips parsing, leaving verifyId null.
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				verifyId = new MessageVerifyId(jsonObject);
				verifyStatus = verifyId.getErrorCode();
				isVerify = verifyId.isVerified();
				Log.e("verify errcode=====", String.valueOf(verifyStatus));
			} catch (JSONException error) {
				error.printStackTrace();
				verifyStatus = -2;
			}
		}
		// Any path without a parsed result ends with status -3, including a JSON failure that
		// first set -2. For example, a malformed reply yields -3 rather than 407, so nothing is
		// started.
		if (verifyId == null) {
			verifyStatus = -3;
		}
		UserInfo userInfo = new UserInfo(String.valueOf(activity.uid),
				String.valueOf(activity.appUid), activity.token);
		if (isVerify) {
			ReporterUtils.getInstance().report(2027);
			userInfo.setVerified(true);
			MiAntiSDK.setUserInfo(userInfo);
			MiAntiSDK.start(activity.getPackageName());
			return;
		}
		if (verifyStatus != 407) {
			return;
		}
		// Error 407 starts MiAntiSDK with the same user info, marked unverified.
		userInfo.setVerified(false);
		MiAntiSDK.setUserInfo(userInfo);
		MiAntiSDK.start(activity.getPackageName());
	}
}
