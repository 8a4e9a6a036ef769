/*
 * Runs the handshake with the freshly bound service and reports the outcome. It records the
 * service's installed version code, then calls ConnServiceNew. On result 0 it registers the
 * callback, saves the device id and publishes the interface to SDKConnection.sdk; any other result
 * fetches the last connect error and posts a toast or the failure dialog. Its finally block always
 * releases the caller waiting in connectSdk.
 */
package com.xiaomi.gamecenter.sdk;

import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.ErrorInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.utils.DeviceInfoStore;
import com.xiaomi.gamecenter.sdk.utils.HyUtils;

final class ServiceConnectTask implements Runnable {

    final SdkServiceConnection connection;

    final IGameCenterSDK sdk;

    ServiceConnectTask(SdkServiceConnection serviceConnection, IGameCenterSDK gameCenterSDK) {
        this.connection = serviceConnection;
        this.sdk = gameCenterSDK;
    }

    @Override
    public final void run() {
        // Starts at -1 so an exception thrown before ConnServiceNew returns still counts as a
        // failure and triggers the unbind.
        int connectResult = -1;
        try {
            String version = MiCommplatform.getInstance().getVersion();
            MiAppInfo.sServiceVerCode = SDKConnection.getPackageVersionCode(connection.sdkConnection.context, HyUtils.SERVICE_PACKAGE);
            connectResult = sdk.ConnServiceNew(MiCommplatform.appInfo, version);
            if (connectResult == 0) {
                IServiceCallback serviceCallback = MiCommplatform.getInstance().serviceCallback;
                sdk.registCallback(serviceCallback, version);
                DeviceInfoStore.saveDeviceId(MiCommplatform.getApplicationContext(), sdk.getDeviceID());
                // sdk is published only after the callback is registered and the device id is
                // saved, before the latch is released.
                connection.sdkConnection.sdk = sdk;
            } else if (connectResult == 2) {
                ErrorInfo errorInfo = sdk.getLastConnectError(MiCommplatform.appInfo.getAppId());
                if (errorInfo == null) {
                    connection.sdkConnection.sendNetworkErrorMessage();
                } else {
                    connection.sdkConnection.sendConnectError(errorInfo);
                }
            } else {
                ErrorInfo errorInfo = sdk.getLastConnectError(MiCommplatform.appInfo.getAppId());
                if (errorInfo == null) {
                    connection.sdkConnection.sendConnectFailedMessage();
                } else {
                    connection.sdkConnection.sendConnectError(errorInfo);
                }
            }
            Log.i(">>>>", "Service Connected " + connectResult);
        } catch (Exception exception) {
            // Any exception, including a RemoteException, is reported only through
            // sendToastServiceSignError instead of the per-result messages, and counts as a
            // failure even after ConnServiceNew returned 0.
            connectResult = -1;
            MiCommplatform.getInstance().sendToastServiceSignError();
        } finally {
            // release the waiting caller and drop the binding unless the connection succeeded
            if (connection.sdkConnection.connectLatch != null) {
                connection.sdkConnection.connectLatch.countDown();
            }
            if (connectResult != 0) {
                connection.sdkConnection.context.unbindService(connection.sdkConnection.serviceConnection);
            }
        }
    }
}
