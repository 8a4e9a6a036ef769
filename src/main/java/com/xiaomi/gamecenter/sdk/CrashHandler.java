/*
 * Takes over as the process-wide uncaught-exception handler, reports each crash, pauses, then
 * passes the exception to the handler that was installed before it.
 */
package com.xiaomi.gamecenter.sdk;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.utils.ReporterUtils;

final class CrashHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	CrashHandler(Context context) {
		this.context = context.getApplicationContext();
		// This is read before the replacement below, so chaining reaches the earlier handler
		// rather than this one.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public final void uncaughtException(Thread thread, Throwable ex) {
		// A null throwable is neither reported nor chained.
		if (ex == null)
			return;

		try {
			ReporterUtils.getInstance().xmsdkReportCrash(4090);
			// give the crash report time to go out before the previous handler runs
			Thread.sleep(2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (this.defaultHandler != null)
			this.defaultHandler.uncaughtException(thread, ex);
	}
}
