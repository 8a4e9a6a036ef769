/*
 * Dialog button listener that forwards a click to DownloadHandler.downloadAndInstall with the
 * handler, context and DownloadFileUtils captured at construction; which button was pressed is not
 * passed on.
 */
package com.xiaomi.gamecenter.sdk;

import android.content.Context;
import android.content.DialogInterface;

import com.xiaomi.gamecenter.sdk.utils.DownloadFileUtils;

final class DownloadClickListener implements DialogInterface.OnClickListener {

    final DownloadHandler handler;

    final Context context;

    final DownloadFileUtils utils;

    DownloadClickListener(DownloadHandler downloadHandler, Context context, DownloadFileUtils downloadFileUtils) {
        this.handler = downloadHandler;
        this.context = context;
        this.utils = downloadFileUtils;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DownloadHandler.downloadAndInstall(handler, this.context, this.utils);
    }
}
