/*
 * Shows a minor-protection hint dialog and admits only requests whose hint level is higher than
 * any accepted since the last dismissal. `show` checks the entity, records `highestLevel` and
 * `pendingEntity`, then calls `showHintDialog`. That call either builds and shows a fresh dialog,
 * when `shownLevel` is 0, or rewrites the text and buttons of the dialog already on screen. Either
 * button resets both levels to zero, drops the dialog and fires `onConfirm` only for the latest
 * pending entity, so entities superseded by a higher level never receive a callback. All state
 * lives in one lazily created instance.
 */
package prj.iyinghun.platform.sdk.realname;

import android.text.TextUtils;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.realname.entity.ChildProtectHintEntity;
import prj.iyinghun.platform.sdk.realname.view.HintDialog;

public class ChildProtectDialogManager {
    /**
     * Highest `hintType` accepted since the last reset; a new request must be strictly greater, or
     * it is dropped without any callback.
     */
    private int highestLevel;
    /**
     * `hintType` of the dialog currently on screen, 0 meaning none is shown; it decides between
     * building a new dialog and updating the visible one.
     */
    private volatile int shownLevel = 0;
    /**
     * Created on first display and set to null again when the user presses either button.
     */
    private HintDialog hintDialog;
    private static volatile ChildProtectDialogManager instance = null;
    /**
     * Latest accepted entity; its callback, not that of any earlier entity, is the one fired when
     * the dialog is closed.
     */
    private ChildProtectHintEntity pendingEntity;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the lock keeps two threads from creating two instances.
     */
    public static ChildProtectDialogManager getInstance() {
        if (instance == null) {
            synchronized (ChildProtectDialogManager.class) {
                if (instance == null) {
                    instance = new ChildProtectDialogManager();
                }
            }
        }
        return instance;
    }

    public interface ChildProtectListener {
        void onConfirm(String tag);
        void onCancel(String tag);
    }

    private static void log(String msg) {
        Log.d("[ChildProtectDialogManager] " + msg);
    }

    /**
     * 显示未成年人保护提示框，仅当提示等级高于当前已处理的最高等级时才显示。
     */
    public final void show(ChildProtectHintEntity entity) {
        // Without a callback there is no way to report a result, so the request is only logged and
        // ignored.
        if (entity.onChildProtectCallBack == null) {
            log("show dialog error, data is null");
            return;
        }
        // A `hintType` of 0 counts as malformed: the user sees a toast and the caller is confirmed
        // at once, so the flow waiting on the callback is not left hanging.
        if (entity.hintType == 0) {
            log("show error , the htype is null");
            MyCommon.showText(YH_Common.getContext(), "未成年人保护提示框错误");
            entity.onChildProtectCallBack.onConfirm(entity.tag);
            return;
        }
        // Example: with `highestLevel` 2, a request of level 1 or 2 returns here silently, while
        // level 3 goes on and becomes the new highest.
        if (entity.hintType <= highestLevel) {
            log("show error , the level less than new level");
            return;
        }
        // `highestLevel` and `pendingEntity` are updated before display, so a button click always
        // reports this newest entity.
        highestLevel = entity.hintType;
        pendingEntity = entity; // 保存最新的entity
        if (shownLevel == 0) {
            shownLevel = entity.hintType;
            showHintDialog(false, entity);
        } else {
            if (entity.hintType > shownLevel) {
                shownLevel = entity.hintType;
                showHintDialog(true, entity);
            }
        }
    }
    /**
     * Same display choice as the end of `show`, but without the level gate and without touching
     * `highestLevel` or `pendingEntity`.
     */
    private void showIfHigher(ChildProtectHintEntity entity) {
        if (shownLevel == 0) {
            shownLevel = entity.hintType;
            showHintDialog(false, entity);
        } else {
            if (entity.hintType > shownLevel) {
                shownLevel = entity.hintType;
                showHintDialog(true, entity);
            }
        }
    }
    private void showHintDialog(boolean isCover, ChildProtectHintEntity entity) {
        // Upgrade path: overwrites the content and button texts in place without setting a new
        // listener; the click listener installed on first display reads `pendingEntity` when
        // pressed, so it reports the newer entity.
        if (isCover) {
            CharSequence content = "";
            String leftStr = "取消";
            String rightStr = "";
            if (hintDialog == null) {
                hintDialog = new HintDialog(entity.context);
                leftStr = "根据国家相关法规，未成年用户部分游戏功能将受到限制。";
            }
            if (!TextUtils.isEmpty(entity.contentHint)) {
                content = entity.contentHint;
            }
            if (!TextUtils.isEmpty(entity.cancelHint)) {
                leftStr = entity.cancelHint;
            }
            if (!TextUtils.isEmpty(entity.sureHint)) {
                rightStr = entity.sureHint;
            }
            // Empty content leaves the dialog as it was and only logs.
            if (!TextUtils.isEmpty(content)) {
                hintDialog.setData("", content);
                if (!TextUtils.isEmpty(rightStr)) {
                    hintDialog.setOnClick(leftStr, rightStr);
                } else {
                    hintDialog.setOnClick(leftStr, "");
                }
            } else {
                log("cover hint dialog show error, contentHint is null");
            }
        } else {
            if (hintDialog == null) {
                hintDialog = new HintDialog(entity.context);
            }
            // Empty content falls back to a fixed statutory notice; empty button labels fall back
            // to empty strings.
            CharSequence content = !TextUtils.isEmpty(entity.contentHint) ? entity.contentHint : "根据国家相关法规，未成年用户部分游戏功能将受到限制。";
            String leftStr = !TextUtils.isEmpty(entity.cancelHint) ? entity.cancelHint : "";
            String rightStr = !TextUtils.isEmpty(entity.sureHint) ? entity.sureHint : "";
            hintDialog.setData("", content);
            hintDialog.setOnClick(leftStr, rightStr);
            // Both buttons behave the same: reset levels, drop the dialog, confirm the pending
            // entity.
            hintDialog.setOnClickListener(new HintDialog.OnClickListener() {
                @Override
                public void clickLeft() {
                    // Zeroing both levels lets the next `show` call at any level greater than 0
                    // display a fresh dialog.
                    highestLevel = 0;
                    shownLevel = 0;
                    hintDialog.dismiss();
                    if (hintDialog != null) {
                        hintDialog = null;
                    }
                    if(pendingEntity!= null) {
                        // `onConfirm` is called whichever button was pressed; `onCancel` is never
                        // used here.
                        pendingEntity.onChildProtectCallBack.onConfirm(pendingEntity.tag);
                    }
                    pendingEntity = null;
                }

                @Override
                public void clickRight() {
                    highestLevel = 0;
                    shownLevel = 0;
                    hintDialog.dismiss();
                    if (hintDialog != null) {
                        hintDialog = null;
                    }
                    if(pendingEntity!= null) {
                        pendingEntity.onChildProtectCallBack.onConfirm(pendingEntity.tag);
                    }
                    pendingEntity = null;
                }
            });
            hintDialog.showDialog();
        }
    }

    /**
     * Same reset the click handlers perform, without firing the pending callback.
     */
    private void resetDialog() {
        highestLevel = 0;
        shownLevel = 0;
        hintDialog.dismiss();
        if (hintDialog != null) {
            hintDialog = null;
        }
    }

    /**
     * Fires the pending entity's confirm and clears it, so a second call does nothing.
     */
    private void finishCallback() {
        if (pendingEntity != null) {
            pendingEntity.onChildProtectCallBack.onConfirm(pendingEntity.tag);
        }
        pendingEntity = null;
    }

    private void dismissDialog() {
        hintDialog.dismiss();
        if (hintDialog != null) {
            hintDialog = null;
        }
    }
}
