/*
 * Bridges MiLink send callbacks into a ResultFuture: a failure completes it with a
 * MiLinkException, and a success completes it with the packet. Both paths can send a report
 * carrying the error code. Callbacks that arrive after the future is cancelled or done leave it
 * unchanged.
 */
package com.xiaomi.gamecenter.sdk.milink;

import android.text.TextUtils;

import com.mi.milink.sdk.aidl.PacketData;
import com.mi.milink.sdk.client.MiLinkException;
import com.mi.milink.sdk.session.common.ResponseListener;
import com.xiaomi.gamecenter.sdk.utils.ReporterUtils;

import java.net.URLEncoder;

final class MiLinkResponseListener implements ResponseListener {
	final ResultFuture future;

	MiLinkResponseListener(ResultFuture resultFuture) {
		this.future = resultFuture;
	}

	public final void onDataSendFailed(int errorCode, String errorDescription) {
		if ((!this.future.isCancelled())
				&& (!this.future.isDone())) {
			MiLinkException exception = new MiLinkException(errorCode,
					errorDescription);
			this.future.setException(exception);
		}
		// An empty or unencodable description is reported as "-1"; for example, code 5 with no
		// text gives "5|-1".
		String description = "-1";
		if (!TextUtils.isEmpty(errorDescription))
			try {
				description = URLEncoder.encode(errorDescription, "UTF-8");
			} catch (Throwable e) {
				e.printStackTrace();
				description = "-1";
			}
		ReporterUtils.getInstance().xmsdkReport(
				7526,
				String.valueOf(errorCode) + "|" + description);
	}

	public final void onDataSendSuccess(int errorCode, PacketData packetData) {
		if (this.future.isCancelled() || this.future.isDone()) {
			ReporterUtils.getInstance().xmsdkReport(
					7525,
					String.valueOf(errorCode));
			return;
		}

		this.future.set(packetData);
		// A null packet still completes the future, with null, and is also reported.
		if (packetData == null)
			ReporterUtils.getInstance()
					.xmsdkReport(7524,
							String.valueOf(errorCode));
	}
}
