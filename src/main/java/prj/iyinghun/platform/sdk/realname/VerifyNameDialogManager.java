/*
 * Decides which real-name prompt is on screen: a hint dialog or the formal real-name dialog, never
 * both. showVerifyNameHint checks the request, and showDialog sends it to the hint path or the
 * formal path. Each path compares the incoming level with hintLevel and verifyLevel. It then shows
 * a fresh dialog, updates the open one in place ("cover"), promotes a hint to a formal dialog, or
 * ignores the request. The dismiss helpers reset the levels to 0 so the next request is treated as
 * fresh. Button clicks reach every registered DialogListener.
 */
package prj.iyinghun.platform.sdk.realname;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.realname.entity.VerifyNameHintEntity;
import prj.iyinghun.platform.sdk.realname.view.HintDialog;
import prj.iyinghun.platform.sdk.ui.RealNameDialog;

public class VerifyNameDialogManager {

    private Context context;
    private HashMap<String, Object> extras;

    private volatile int state = 0;

    private List<DialogListener> listeners = new ArrayList<>();

    private static volatile VerifyNameDialogManager instance;

    private int unusedCounter;

    private static void log(String message) {
        Log.d("[VerifyNameDialogManager] " + message);
    }

    /**
     * Double-checked locking on the volatile field; only the first call that finds it null inside
     * the lock creates the instance.
     */
    public static VerifyNameDialogManager getInstance() {
        if (instance == null) {
            synchronized (VerifyNameDialogManager.class) {
                if (instance == null) {
                    instance = new VerifyNameDialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * The list allows duplicates, so a listener added twice is notified twice per result;
     * removeListener removes only one occurrence.
     */
    public final void addListener(DialogListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public final void removeListener(DialogListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * The paths keep at most one of verifyLevel and hintLevel non-zero: moving to the formal
     * dialog always clears hintLevel, and hint paths only set hintLevel while verifyLevel is 0.
     */
    private volatile int verifyLevel = 0; // 正式弹框显示级别，0 为未显示
    private volatile int hintLevel = 0; // 提示弹框显示级别，0 为未显示

    /**
     * Strictly greater picks the hint. For example, hintType 2 with verifyNameType 1 goes to the
     * hint; a tie such as 1 and 1 goes to the formal dialog. Requests with both at 0 are already
     * rejected by showVerifyNameHint.
     */
    private synchronized void showDialog(VerifyNameHintEntity data){
        //true: 展示提示框 false: 展示正式弹框
        if (data.hintType > data.verifyNameType){ //展示提示框数据
            log("即将展示提示弹框");
            showHintDialog(data);
        }else { //展示实名认证弹框数据
            log("即将展示实名认证弹框");
            showVerifyDialog(data);
        }
    }

    private HintDialog hintDialog;
    private RealNameDialog realNameDialog;

    /**
     * 显示提示框
     *
     * 无弹框时直接展示提示框；已有提示框时，级别更高则覆盖；
     * 已有正式弹框时，级别更高则提升为正式弹框，否则不覆盖
     */
    private synchronized void showHintDialog(VerifyNameHintEntity data){
        // Nothing is showing, so the hint is opened fresh and its level recorded.
        if (verifyLevel == 0 && hintLevel == 0){
            hintLevel = data.hintType; // 更改提示框级别
            setupHintDialog(false, data); // 提示框
            log("直接展示提示弹框 " + hintLevel);
        }else {
            // 当前提示框 不为0
            if (hintLevel > 0){
                // 当前数据高于当前提示框，覆盖数据
                if (data.hintType > hintLevel){
                    hintLevel = data.hintType; // 更改提示框级别
                    setupHintDialog(true, data); // 提示框
                    log("覆盖提示弹框 " + hintLevel);
                }else {
                    log("不覆盖提示弹框 ");
                }
            }else {
                //提示框为0    当前为正式框 判定 是否切换为正式框数据
                if (verifyLevel > 0){
                    // Example: the formal dialog is at level 1 and a hint arrives with hintType 2.
                    // The entity is rewritten to verifyNameType 2 and hintType 0, verifyLevel
                    // becomes 2, and the open formal dialog is updated in place. This mutates the
                    // caller's entity.
                    if (data.hintType > verifyLevel){
                        data.verifyNameType = data.hintType;
                        data.hintType = 0;
                        hintLevel = 0;
                        verifyLevel = data.verifyNameType;
                        // 展示正式弹框
                        setupRealNameDialog(true, data);
                        log("提高实名认证弹框等级 " + hintLevel + " , " + verifyLevel);
                    }else {
                        log("不覆盖实名认证弹框");
                    }
                }
            }
        }
    }


    /**
     * 展示实名认证弹框
     *
     * 无弹框时直接展示正式框；已有提示框时，级别不低于提示框则关闭提示框并展示正式框；
     * 已有正式框时，级别更高则覆盖提升
     */
    private synchronized void showVerifyDialog(VerifyNameHintEntity data){
        if (verifyLevel == 0 && hintLevel == 0){
            verifyLevel = data.verifyNameType;
            setupRealNameDialog(false, data);
            log("直接展示实名认证弹框 , " + verifyLevel);
        }else {
            // 当前提示框 不为0
            if (hintLevel > 0){
                // 实名认证弹框 大于等于 提示框  关闭提示框，开启正式框
                if (data.verifyNameType >= hintLevel){
                    dismissHintDialog();
                    verifyLevel = data.verifyNameType;
                    setupRealNameDialog(false, data);
                    log("关闭提示弹框并展示实名认证弹框   " + hintLevel + "    " + verifyLevel);
                }else {
                    log("不覆盖提示弹框 ");
                }
            }else {
                //判定 提示框为0 正式框状态
                if (verifyLevel > 0){
                    // Only a strictly higher formal level updates the open formal dialog's text.
                    if (data.verifyNameType > verifyLevel){
                        verifyLevel = data.verifyNameType;
                        setupRealNameDialog(true, data);
                        log("覆盖实名认证弹框   " + verifyLevel);
                    }else {
                        log("不覆盖实名认证弹框 ");
                    }
                }
            }
        }
    }

    /**
     * In cover mode the open hint's text and buttons are changed without calling showDialog. The
     * first-show branch fills in the default regulation text and then shows the dialog. On both
     * paths the click listener is attached again afterwards.
     */
    private synchronized void setupHintDialog(boolean isCover, VerifyNameHintEntity data){
        if (isCover){
            CharSequence content = "";
            String leftStr = "取消";
            String rightStr = "";
            if (hintDialog == null){
                hintDialog = new HintDialog(data.context);
                leftStr = "根据国家相关法规，请进行实名认证。未实名认证的玩家相关游戏功能将受到限制。";
            }
            if (!TextUtils.isEmpty(data.contentHint)){
                content = data.contentHint;
            }

            if (!TextUtils.isEmpty(data.cancelHint)){
                leftStr = data.cancelHint;
            }

            if (!TextUtils.isEmpty(data.sureHint)) {
                rightStr = data.sureHint;
            }
            // An empty contentHint leaves the previous text and buttons in place and only logs.
            if (!TextUtils.isEmpty(content)){
                hintDialog.setData("", content);
                if (!TextUtils.isEmpty(rightStr)) {
                    hintDialog.setOnClick(leftStr, rightStr);
                }else {
                    hintDialog.setOnClick(leftStr, "");
                }
            }else {
                log("cover hint dialog show error, contentHint is null");
            }
        }else {
            // 首次展示提示框
            if (hintDialog == null){
                hintDialog = new HintDialog(data.context);
            }

            // For a first show, the default notice is used unless contentHint is given; button
            // labels stay empty unless cancelHint or sureHint are set.
            CharSequence content = "根据国家相关法规，请进行实名认证。未实名认证的玩家相关游戏功能将受到限制。";
            String leftStr = "";
            String rightStr = "";

            if (!TextUtils.isEmpty(data.contentHint)){
                content = data.contentHint;
            }

            if (!TextUtils.isEmpty(data.cancelHint)){
                leftStr = data.cancelHint;
            }

            if (!TextUtils.isEmpty(data.sureHint)) {
                rightStr = data.sureHint;
            }
            hintDialog.setData("", content);
            hintDialog.setOnClick(leftStr, rightStr);
            hintDialog.showDialog();
        }
        // 点击 左：清除  右：开启正式弹框
        hintDialog.setOnClickListener(new HintDialog.OnClickListener() {
            @Override
            public void clickLeft() {
                dismissHintDialog();
                // 回调取消
                notifyCancelListeners();
            }

            @Override
            public void clickRight() {
                // Order matters: verifyLevel is taken from hintType before hintType is zeroed.
                // dismissHintDialog then clears hintLevel, so only the formal level stays set.
                verifyLevel = data.hintType;
                data.verifyNameType = data.hintType;
                data.hintType = 0;
                dismissHintDialog();
                // 开启正式弹框
                setupRealNameDialog(false, data);
            }
        });
    }

    /**
     * Cover mode applies only when a formal dialog already exists; otherwise the fresh-show branch
     * runs.
     */
    private void setupRealNameDialog(boolean isCover, VerifyNameHintEntity data){
        if (isCover && realNameDialog != null){
            String cancelText = "下次再说"; // 取消的文字

            // The cancel label switches to the exit-game text when verifyNameType is above 1, and
            // cancelVn overrides either one. For example, verifyNameType 2 with an empty cancelVn
            // gives "退出游戏".
            if (data.verifyNameType > 1){
                cancelText = "退出游戏";
            }

            // In cover mode, content is set even when empty, which clears the old text; the fresh
            // branch below skips empty content.
            CharSequence content = ""; // 内容
            if (!TextUtils.isEmpty(data.contentHint)) {
                content = data.contentHint;
            }

            if (!TextUtils.isEmpty(data.cancelVn)) {
                cancelText = data.cancelVn;
            }
            realNameDialog.setCancelText(cancelText);
            realNameDialog.setContent(content);
        }else {
            // 直接展示正式弹框
            if (realNameDialog == null) {
                // The ICallback does nothing; results arrive only through the
                // RealNameDialogListener set below.
                realNameDialog = new RealNameDialog(YH_Common.getActivity(), new ICallback() {
                    @Override
                    public void onFinished(int code, JSONObject answer) {
                    }
                });
            }
            // If the dialog is already showing, this call changes nothing.
            if (!realNameDialog.isShowing()) {
                String cancelText = "下次再说"; // 取消的文字
                if (data.verifyNameType > 1){
                    cancelText = "退出游戏";
                }
                CharSequence content = "";
                if (!TextUtils.isEmpty(data.contentHint)) { // 内容
                    content = data.contentHint;
                }
                if (!TextUtils.isEmpty(data.cancelVn)) {
                    cancelText = data.cancelVn;
                }
                realNameDialog.setCancelText(cancelText);
                if (!TextUtils.isEmpty(content)) {
                    realNameDialog.setContent(content);
                }
                realNameDialog.setListener(new RealNameDialog.RealNameDialogListener() {
                    @Override
                    public void onResult(int result) {
                        // 关闭正式弹框，   回调
                        dismissRealNameDialog();
                        if (result == 1) {
                            // 选择验证     回调确认
                            notifyConfirmListeners();
                        } else {
                            // 选择下次再说     回调取消
                            notifyCancelListeners();
                        }
                    }
                });
                // 显示弹框
                if (data.context instanceof Activity) {
                    realNameDialog.show();
                }
            }
        }

    }

    /**
     * 外部调用方法
     * @param data - 弹框数据
     */
    public final void showVerifyNameHint(VerifyNameHintEntity data){
        // Public entry point: rejects null data and requests with both levels 0 before any state
        // is touched.
        if (data == null){
            log("show dialog error, data is null");
            return;
        }
        if (data.hintType == 0 && data.verifyNameType == 0){
            log("show error , the htype and vntype is null");
            MyCommon.showText(YH_Common.getContext(), "实名认证提示框错误");
            return;
        }
        // Rejects the request with a toast when both levels are non-zero.
        if (verifyLevel != 0 && hintLevel != 0){
            MyCommon.showText(YH_Common.getContext(), "实名认证提示框错误");
            return;
        }

        //显示弹框
        showDialog(data);

    }

    private DialogListener pendingListener;

    public interface DialogListener{
        void onConfirm();
        void onCancel();
    }

    /**
     * 清除提示框信息
     */
    private void dismissHintDialog(){
        // Drops the reference and clears hintLevel so the next hint request counts as having
        // nothing on screen.
        hintDialog.dismiss();
        if (hintDialog != null){
            hintDialog = null;
        }
        hintLevel = 0;
    }

    /**
     * 清除实名认证框信息
     */
    private void dismissRealNameDialog(){
        // The reference is only cleared when the dialog is showing and has an inner dialog, but
        // verifyLevel is reset in every case.
        if (realNameDialog != null && realNameDialog.isShowing() && realNameDialog.getDialog() != null) {
            realNameDialog.getDialog().dismiss();
            realNameDialog = null;
        }
        verifyLevel = 0;
    }

    private void notifyCancelListeners(){
        if (listeners != null && listeners.size() > 0){
            log("观察这数量 " + listeners.size());
            // Listeners are called on a copy, so a listener can add or remove itself during the
            // callback without disturbing the loop; null entries are skipped.
            List<DialogListener> tmp = new ArrayList<>(listeners);
            for (int i = 0; i < tmp.size(); i++){
                if (tmp.get(i) != null){
                    tmp.get(i).onCancel();
                }
            }
        }
    }

    private void notifyConfirmListeners(){
        if (listeners != null && listeners.size() > 0){
            log("观察着 回调函数 数量 " + listeners.size());
            List<DialogListener> tmp = new ArrayList<>(listeners);
            for (int i = 0; i < tmp.size(); i++){
                if (tmp.get(i) != null){
                    tmp.get(i).onConfirm();
                }
            }
        }
    }

    /**
     * Same dismissal as dismissHintDialog, except hintLevel is left as it is.
     */
    private void closeHintDialog(){
        hintDialog.dismiss();
        if (hintDialog != null){
            hintDialog = null;
        }
    }

    /**
     * Same dismissal as dismissRealNameDialog, except verifyLevel is left as it is.
     */
    private void closeRealNameDialog(){
        if (realNameDialog != null && realNameDialog.isShowing() && realNameDialog.getDialog() != null) {
            realNameDialog.getDialog().dismiss();
            realNameDialog = null;
        }
    }

}
