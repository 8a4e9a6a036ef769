/*
 * SDKConnection's binding to the game service: once bound, runs the handshake (ServiceConnectTask)
 * on a worker thread; when the service goes away, drops the interface so the next use rebinds.
 */
package com.xiaomi.gamecenter.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SdkServiceConnection implements ServiceConnection {
    final SDKConnection sdkConnection;

    SdkServiceConnection(SDKConnection sdkConnection) {
        this.sdkConnection = sdkConnection;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        new Thread(new ServiceConnectTask(this, IGameCenterSDK.Stub.asInterface(service))).start();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        sdkConnection.sdk = null;
    }
}
