/*
 * Sends stop, pause and resume of play-time counting to the implementation that matches the
 * current version. Version 3 uses the visitor and child timers in RealNameManager, and version 2
 * only supports stopping VerifyNameTimer. Any other value makes every call do nothing.
 * VerifyNameNewHelper sets the version before verification begins.
 */
package prj.iyinghun.platform.sdk.realname;

import prj.iyinghun.platform.sdk.common.Log;

/**
 * 实名认证适配器  停止、开始
 */

public class VerifyNameManagerAdapter {

    // 实现单例模式
    private static volatile VerifyNameManagerAdapter instance;

    public static VerifyNameManagerAdapter getInstance() {
        if (instance == null) {
            synchronized (VerifyNameManagerAdapter.class) {
                if (instance == null) {
                    instance = new VerifyNameManagerAdapter();
                }
            }
        }
        return instance;
    }

    /**
     * 0 until setVersion is called; VerifyNameNewHelper passes either -1 or 3.
     */
    private int version; // 实名认证版本

    public final void setVersion(int version) {
        this.version = version;
    }

    // 停止实名认证计时
    public final void stopVerifyTime(){
        Log.d("[VerifyNameManagerAdapter] stop verify name time, the version is " + version);
        if (version == 3){
            RealNameManager.getInstance().stopVisitorTimer();
            RealNameManager.getInstance().stopChildTimer();
        }else if (version == 2){
            VerifyNameTimer.getInstance().stop();
        }
    }

    // 暂停游戏实名认证计时
    public final void pauseVerifyTime(){
        // Pause and resume only act for version 3; version 2 has no pause.
        if (version == 3){
            Log.d("[VerifyNameManagerAdapter] stop time");
            RealNameManager.getInstance().pauseVisitorTimer();
            RealNameManager.getInstance().pauseChildTimer();
        }
    }

    // 重启计时
    public final void restartVerifyTime(){
        if (version == 3){
            Log.d("[VerifyNameManagerAdapter] restart time");
            RealNameManager.getInstance().resumeVisitorTimer();
            RealNameManager.getInstance().resumeChildTimer();
        }
    }

}
