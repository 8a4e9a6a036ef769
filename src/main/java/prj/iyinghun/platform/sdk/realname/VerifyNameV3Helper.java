/*
 * Runs the version 3 flow for a single callback. It loads verify info and decides whether the user
 * is a visitor. It registers a RealNameManager listener, then starts verification with the open
 * flag. Cancel and confirm results both report onFinish, while the exit result reports onExitGame.
 * setListener must be called before startVerify; otherwise startVerify only logs.
 */
package prj.iyinghun.platform.sdk.realname;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Log;

public final class VerifyNameV3Helper{

    private String openFlag;
    private VerifyNameCallback listener;

    /**
     * Leaves openFlag null, and it is passed to RealNameManager as is.
     */
    public VerifyNameV3Helper() {
    }

    public VerifyNameV3Helper(String openFlag) {
        this.openFlag = openFlag;
    }

    private static void log(String message) {
        Log.d("[VerifyNameV3Helper] " + message);
    }

    public final void setListener(VerifyNameCallback callback) {
        listener = callback;
    }

    public final void startVerify() {
        log("verifyStart");
        if (listener == null) {
            log("verify fail , callback is null");
        } else {
            if (UserInfo.getInstance() == null) {
                log("verify fail , info data is null");
                notifyFinished();
            } else {
                RealNameManager.getInstance().loadVerifyInfo();
                // The visitor flag is true only when the v3 info exists and getVisitor() returns
                // "1"; anything else, including missing info, is treated as a non-visitor.
                boolean isVisitor = false;
                if (UserInfo.getInstance().getInfoVerify_v3() != null
                    && "1".equals(UserInfo.getInstance().getInfoVerify_v3().getVisitor())) {
                    isVisitor = true;
                }
                log("start verify name, the visitor is " + isVisitor);
                // Registered before startVerify is called. Close and sure both end in onFinish, so
                // the callback cannot tell them apart; only exit is reported separately.
                RealNameManager.getInstance().setListener(new RealNameManager.VerifyNameListener() {
                    @Override
                    public final void onCancel(String tag) {
                        log("verify name result close " + tag);
                        notifyFinished();
                    }

                    @Override
                    public final void onExit(String tag) {
                        log("verify name result exitGame " + tag);
                        notifyExitGame();
                    }

                    @Override
                    public final void onSure(String tag) {
                        log("verify name result finish " + tag);
                        notifyFinished();
                    }
                });
                RealNameManager.getInstance().startVerify(openFlag, isVisitor);
            }
        }
    }

    /**
     * 实名认证结束，通知回调
     */
    private void notifyFinished(){
        // The null guard means a helper without a callback reports nothing.
        if (listener != null){
            listener.onFinish();
        }
    }

    /**
     * 调用实名认证结束，通知退出游戏
     */
    private void notifyExitGame(){
        if (listener != null){
            listener.onExitGame();
        }
    }

}
