/*
 * Keeps one shared binding to a remote game service and hands its IGameCenterSDK interface to
 * callers. connectSdk binds the service and blocks the calling thread on a latch until the connect
 * task has either published the interface or failed and counted the latch down. It then schedules
 * an automatic disconnect three seconds later, and every reuse of a live binding pushes that
 * disconnect back again. A main-looper Handler, created lazily in connectSdk, receives integer
 * message codes from the timeout, the connect task and the error paths, and turns them into
 * dialogs, toasts or the disconnect itself. setAppContext must be called before the first connect.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.com.wali.basetool.log.Logger;

import com.xiaomi.gamecenter.sdk.anti.MiAntiConstants;
import com.xiaomi.gamecenter.sdk.anti.MiAntiSDK;
import com.xiaomi.gamecenter.sdk.entry.ErrorInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.utils.HyUtils;
import com.xiaomi.gamecenter.sdk.utils.ResourceUtils;

import java.util.concurrent.CountDownLatch;

public class SDKConnection implements Handler.Callback {

    /**
     * Application context stored by setAppContext; connectSdk throws IllegalArgumentException if
     * it is still null when no binding exists.
     */
    Context context;

    /**
     * Live service interface: the connect task writes it from another thread only on success, and
     * disconnect clears it. It is volatile so the caller released from the latch sees that write.
     */
    volatile IGameCenterSDK sdk;

    /**
     * A new one-count latch is made for each bind attempt; the connect task counts it down in its
     * finally block to release the caller blocked in connectSdk.
     */
    CountDownLatch connectLatch;

    /**
     * The timeout dialog is built on the first message 1 and then reshown rather than rebuilt,
     * until the activity it was built on is finishing or destroyed.
     */
    private AlertDialog dialog;

    /**
     * Bound to the main looper, so all message handling and dialog work runs on the main thread.
     * It stays null until the first connectSdk call, and the send helpers below do nothing before
     * then.
     */
    private Handler handler;

    private static final SDKConnection instance = new SDKConnection();

    private SDKConnection() {
    }

    /**
     * Returns the installed version code of the named package, using the long form on API 28 and
     * later and the int field before that. Any failure, such as the package not being installed,
     * yields 0.
     */
    static long getPackageVersionCode(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Locks on the class so only one bind runs at a time, and blocks until the connect task
     * finishes. A null result means the bind was refused or the handshake did not succeed. isCheck
     * true skips the failure toast and dialog and the idle-disconnect scheduling after a fresh
     * bind.
     */
    private IGameCenterSDK connectSdk(boolean isCheck) {
        synchronized (SDKConnection.class) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper(), this);
            }
            // Reusing a live binding restarts the three-second idle disconnect, so it fires only
            // three seconds after the last use.
            if (sdk != null) {
                Log.i(">>>", "getSdk");
                handler.removeMessages(7);
                handler.sendEmptyMessageDelayed(7, 3000);
                return sdk;
            } else if (context == null) {
                throw new IllegalArgumentException("must call SDKConnection.getInstance().setAppContext(Context context);");
            } else {
                Intent intent = new Intent(HyUtils.SERVICE_PACKAGE);
                intent.setPackage(HyUtils.SERVICE_PACKAGE);
                // Queues the timeout dialog (message 1) for eight seconds from now; cancelTimeout
                // removes it on success or when the bind is refused at once.
                if(handler != null)
                    handler.sendMessageDelayed(handler.obtainMessage(1), 8000);

                // Made before binding, so a connection delivered before the wait still releases it.
                connectLatch = new CountDownLatch(1);
                // bindService returns false when the system cannot bind, for example when the
                // service package is not installed.
                if (context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {

                    try {
                        Log.i(">>>", "getSdk: start to wait");
                        // The wait has no timeout. If the thread is interrupted, the wait ends
                        // early and whatever sdk holds at that point is used.
                        connectLatch.await();  // wait for serviceConnection completes
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.i(">>>", "getSdk: wait end");

                    // sdk is non-null here only when the connect task got result 0 from
                    // ConnServiceNew. A check's success cancels the timeout too.
                    if (sdk != null) {
                        cancelTimeout();
                    }
                    if (sdk != null && !isCheck) {
                        Log.i(">>>", "sdk.ConnService");
                        handler.removeMessages(7);
                        handler.sendEmptyMessageDelayed(7, 3000);  // 3 seconds force disconnect
                    } else if (handler != null && !isCheck) {
                        Logger.d(">>>", "error connect result null");
                        // Message 6 shows the connection-failed toast.
                        handler.sendEmptyMessage(6);
                    }
                    // Runs after every completed wait; disableAnti returns at once when sdk is
                    // null.
                    disableAnti(context.getPackageName());

                } else {
                    // Bind refused: drop the pending timeout, then show the failure dialog through
                    // message 5.
                    cancelTimeout();
                    if (handler != null && !isCheck) {
                        Logger.d(">>>", "service error permission");
                        handler.sendMessage(handler.obtainMessage(5));
                    }
                    return null;
                }
            }
        }
        return sdk;
    }

    static SDKConnection getInstance() {
        return instance;
    }

    /**
     * Returns 0 when a binding could be obtained and -2 otherwise, with the failure toast and
     * dialog suppressed.
     */
    public static int checkServiceAvailable() {
        IGameCenterSDK gameCenterSDK = instance.connectSdk(true);
        if (gameCenterSDK != null) {
            return 0;
        }
        return -2;
    }

    /**
     * Passes isCheck false, so a failure here does show a toast or the failure dialog, and a fresh
     * bind schedules the idle disconnect.
     */
    public static int checkServiceAvailableSilently() {
        IGameCenterSDK gameCenterSDK = instance.connectSdk(false);
        if (gameCenterSDK != null) {
            return 0;
        }
        return -2;
    }

    /**
     * Each call either reuses the binding or performs a blocking bind; the binding is dropped
     * three seconds after the last call.
     */
    public static IGameCenterSDK getSdk() {
        return instance.connectSdk(false);
    }

    /**
     * Does nothing when nothing is bound. It clears every pending handler message, including the
     * timeout and idle disconnect, then unbinds, unregisters the callback, stops the service and
     * finally nulls sdk so the next connectSdk rebinds.
     */
    private void disconnect() {
        synchronized (SDKConnection.class) {
            if (sdk == null) {
                return;
            }
            handler.removeCallbacksAndMessages(null);
            try {
                // Unbind failures are ignored so the rest of the teardown still runs.
                context.unbindService(serviceConnection);
            } catch (Throwable ignored) {
            }
            try {
                sdk.unregistCallBack(MiCommplatform.getInstance().serviceCallback, MiCommplatform.getInstance().getVersion());
            } catch (RemoteException ex) {
            }
            Intent intent = new Intent(HyUtils.SERVICE_PACKAGE);
            intent.setPackage(HyUtils.SERVICE_PACKAGE);
            boolean stopped = context.stopService(intent);
            sdk = null;
            Log.i(">>>>", "disconnect:" + stopped);
        }
    }

    /**
     * Keeps the application context rather than the one passed in, so the long-lived singleton
     * does not hold on to an activity.
     */
    public final void setAppContext(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Posts message 8 carrying the ErrorInfo, whose code and text then appear in a toast on the
     * main thread. The message is dropped if the handler does not exist yet.
     */
    protected final void sendConnectError(ErrorInfo errorInfo) {
        if (handler != null) {
            Message message = new Message();
            message.what = 8;
            message.obj = errorInfo;
            handler.sendMessage(message);
        }
    }

    /**
     * Does nothing without a live sdk. The service version code is looked up only while it is
     * still unknown (<= 0). Above 6010100 the service always gets the inverse of antiEnabled;
     * older services are called only when antiEnabled is true, and always with false. Example:
     * antiEnabled true sends false either way; antiEnabled false sends true to a newer service and
     * nothing to an older one.
     */
    public final void disableAnti(String packageName) {
        if (sdk != null) {
            try {
                Logger.d("disable service anti "
                        + MiAntiConstants.antiEnabled);
                if (MiAppInfo.sServiceVerCode <= 0) {
                    MiAppInfo.sServiceVerCode = HyUtils.getServiceVersionCode(MiCommplatform.getApplicationContext());
                }
                if (MiAppInfo.sServiceVerCode > 6010100) {
                    sdk.disableAnti(packageName,
                            !MiAntiConstants.antiEnabled);
                } else {
                    if (MiAntiConstants.antiEnabled) {
                        sdk.disableAnti(packageName, false);
                    }
                }
            } catch (RemoteException e) {
                Logger.d("disable anti error");
            }
            return;
        }
    }

    /**
     * Binds or reuses the binding, sends ConnServiceNew with the app info and version, then tears
     * the binding down immediately instead of waiting for the idle disconnect. Without a binding it
     * does nothing more.
     */
    public final void connectService() {
        try {
            IGameCenterSDK gameCenterSDK = instance.connectSdk(false);
            if (gameCenterSDK == null) {
                return;
            }
            gameCenterSDK.ConnServiceNew(MiCommplatform.appInfo, MiCommplatform.getInstance().getVersion());
            disconnect();
        } catch (RemoteException ex) {
        }
    }

    /**
     * Codes: 1 shows the timeout dialog, 2 dismisses it, 3 shows the network-error toast, 4 and 5
     * show the failure dialog, 6 shows the connection-failed toast, 7 disconnects, 8 shows the
     * ErrorInfo toast. It always returns false.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1:
                MiCommplatform.getInstance().setTouch(false);
                // Building the dialog needs a current activity; when there is none, the message is
                // dropped and a later one tries again.
                if (dialog == null || dialog.getOwnerActivity().isFinishing() || dialog.getOwnerActivity().isDestroyed()) {
                    Logger.d("show time out alert dialog");
                    if (MiAntiSDK.getCurrentActivity() == null) {
                        return false;
                    }
                    Activity activity = MiAntiSDK.getCurrentActivity();
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    View view = LayoutInflater.from(activity).inflate(
                            ResourceUtils.getLayoutId(activity, "mio_dialog_login_time_out"), null);
                    Button buttonClose = view.findViewById(ResourceUtils.getViewId(activity, "btn_close"));
                    Button buttonLeft = view.findViewById(ResourceUtils.getViewId(activity, "btn_left"));
                    Button buttonRight = view.findViewById(ResourceUtils.getViewId(activity, "btn_right"));
                    dialog = builder.create();
                    dialog.setOwnerActivity(activity);
                    // The custom view is set on the window after show(), so the AlertDialog's own
                    // layout, installed when it is first shown, does not replace it.
                    dialog.show();
                    dialog.getWindow().setContentView(view);
                    dialog.getWindow().setGravity(Gravity.CENTER);
                    // Back presses and outside touches cannot close it; only its buttons can.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    buttonClose.setOnClickListener(new RetryClickListener(this, dialog));
                    buttonLeft.setOnClickListener(new TimeoutLeftClickListener(this, dialog));
                    buttonRight.setOnClickListener(new TimeoutRightClickListener(this));
                    return false;
                } else if (!dialog.isShowing()) {
                    dialog.show();
                    return false;
                } else {
                    return false;
                }
            case 2:
                dismissTimeoutDialog();
                return false;
            case 3:
                Toast.makeText(MiCommplatform.getApplicationContext(), "网络错误，无法登录，请检查网络设置", Toast.LENGTH_LONG).show();
                return false;
            case 4:
            // Refused binds (5) and failed handshakes (4) get the same failure dialog, which is
            // built anew on each message.
            case 5:
                if (MiAntiSDK.getCurrentActivity() == null) {
                    return false;
                }
                Activity activity = MiAntiSDK.getCurrentActivity();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View view = LayoutInflater.from(activity).inflate(
                        ResourceUtils.getLayoutId(activity, "mio_dialog_login_failure"), null);
                Button buttonLeft = view.findViewById(ResourceUtils.getViewId(activity, "btn_left"));
                Button buttonRight = view.findViewById(ResourceUtils.getViewId(activity, "btn_right"));
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                alertDialog.getWindow().setContentView(view);
                alertDialog.getWindow().setGravity(Gravity.CENTER);
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                // The left button relaunches the app through RestartClickListener.
                buttonLeft.setOnClickListener(new RestartClickListener(this, alertDialog));
                buttonRight.setOnClickListener(new FailureRightClickListener(this));
                return false;
            case 6:
                Toast.makeText(MiCommplatform.getApplicationContext(), "《游戏服务》连接失败，无法登录，请重试", Toast.LENGTH_LONG).show();
                return false;
            case 7:
                // This is the idle disconnect that connectSdk schedules three seconds after each
                // use.
                disconnect();
                return false;
            case 8:
                try {
                    // A missing or wrong obj makes the cast or getters throw; that exception is
                    // swallowed and no toast is shown.
                    ErrorInfo errorInfo = (ErrorInfo) message.obj;
                    Toast.makeText(MiCommplatform.getApplicationContext(), "《游戏服务》连接失败，错误代码："
                            + errorInfo.getErrorCode() + "," + errorInfo.getMsg(), Toast.LENGTH_LONG).show();
                    return false;
                } catch (Exception ex) {
                }
        }
        return false;
    }

    /**
     * Does nothing if the timeout dialog was never built or is already hidden.
     */
    final void dismissTimeoutDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The same instance must be passed to both bindService and unbindService for the unbind to
     * match the bind.
     */
    ServiceConnection serviceConnection = new SdkServiceConnection(this);

    /**
     * Removes the queued timeout (1) and puts a dismiss (2) at the front of the queue, so an
     * already visible timeout dialog closes before any other pending message is handled.
     */
    protected final void cancelTimeout() {
        if (handler != null) {
            handler.removeMessages(1);
            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(2));
        }
    }

    public final void sendNetworkErrorMessage() {
        if (handler != null) {
            // Message 3 shows the network-error toast.
            handler.sendEmptyMessage(3);
        }
    }

    protected final void sendConnectFailedMessage() {
        if (handler != null) {
            // Message 4 shows the same failure dialog as a refused bind.
            handler.sendEmptyMessage(4);
        }
    }
}
