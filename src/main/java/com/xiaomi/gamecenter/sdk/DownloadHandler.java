/*
 * The service-update handler (main looper). A message whose obj is a ServiceUpdateCache shows the
 * update dialog (note and guide word) on the current activity; its download button downloads the
 * new service from the cache's URL into the app's storage on a worker thread and hands the file to
 * the installer through ServiceApkProvider.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.xiaomi.gamecenter.sdk.anti.MiAntiSDK;
import com.xiaomi.gamecenter.sdk.bean.ServiceUpdateCache;
import com.xiaomi.gamecenter.sdk.utils.DownloadFileUtils;

import java.io.File;

public class DownloadHandler extends Handler {
    private ServiceUpdateCache updateCache;

    public DownloadHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (!(msg.obj instanceof ServiceUpdateCache)) {
            return;
        }
        updateCache = (ServiceUpdateCache) msg.obj;
        // The login stops at this dialog, so a new login call is allowed again.
        MiCommplatform.getInstance().setTouch(false);
        Activity activity = MiAntiSDK.getCurrentActivity();
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("《游戏服务》更新")
                .setMessage(updateCache.getNote() + "\n" + updateCache.getGuideWord())
                .setPositiveButton("下载", new DownloadClickListener(this, activity.getApplicationContext(), new DownloadFileUtils()))
                .setNegativeButton("取消", null)
                .show();
    }

    static void downloadAndInstall(DownloadHandler handler, Context context, DownloadFileUtils utils) {
        ServiceUpdateCache cache = handler.updateCache;
        File file = new File(context.getFilesDir(), "gamecenter-service-" + cache.getVersion() + ".apk");
        new Thread(() -> {
            if (!utils.download(cache.getDownloadUrl(), file)) {
                handler.post(() -> Toast.makeText(context, "《游戏服务》下载失败，请稍后重试", Toast.LENGTH_LONG).show());
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(ServiceApkProvider.uriFor(context, file), ServiceApkProvider.APK_TYPE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            handler.post(() -> context.startActivity(intent));
        }, "service-download").start();
    }
}
