/*
 * RealNameManager's view of the real-name prompts. showHint hands the entity to
 * VerifyNameDialogManager and listens there until the prompt's outcome, which it reports with the
 * tag of the highest prompt it asked for. While the visitor countdown runs (state 1) a
 * "实名认证" button on the game's screen lets the visitor verify at once; that prompt's confirm
 * comes back as onSure("mode_visitor_countdown_now").
 */
package prj.iyinghun.platform.sdk.realname;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.realname.entity.VerifyNameHintEntity;

public class VerifyNameDialog implements VerifyNameDialogManager.DialogListener {
    private VerifyNameDialogCallback callback;
    private String tag;
    private int shownLevel;
    private boolean listening;
    private Button verifyNow;

    public interface VerifyNameDialogCallback {
        void onCancel(String tag);

        void onSure(String tag);
    }

    public void setCallback(VerifyNameDialogCallback dialogCallback) {
        callback = dialogCallback;
    }

    /**
     * @param mode 2 blocks the game, 1 can be closed, 0 an unknown kind, which is not shown
     */
    public void showHint(VerifyNameHintEntity entity, int mode) {
        Log.d("[VerifyNameDialog] show " + entity.tag + " mode " + mode);
        if (mode == 0) {
            return;
        }
        int level = Math.max(entity.hintType, entity.verifyNameType);
        if (level >= shownLevel) {
            shownLevel = level;
            tag = entity.tag;
        }
        if (!listening) {
            listening = true;
            VerifyNameDialogManager.getInstance().addListener(this);
        }
        VerifyNameDialogManager.getInstance().showVerifyNameHint(entity);
    }

    public void setCountdownState(int state) {
        Activity activity = YH_Common.getActivity();
        if (state == 1 && verifyNow == null && activity != null) {
            verifyNow = new Button(activity);
            verifyNow.setText("实名认证");
            verifyNow.setOnClickListener(v -> {
                VerifyNameHintEntity entity = new VerifyNameHintEntity();
                entity.tag = "mode_visitor_countdown_now";
                entity.verifyNameType = 1;
                entity.cancelVn = "下次再说";
                entity.context = activity;
                showHint(entity, 1);
            });
            activity.addContentView(verifyNow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        } else if (state != 1 && verifyNow != null) {
            ((ViewGroup) verifyNow.getParent()).removeView(verifyNow);
            verifyNow = null;
        }
    }

    @Override
    public void onConfirm() {
        String done = stopListening();
        if (callback != null) {
            callback.onSure(done);
        }
    }

    @Override
    public void onCancel() {
        String done = stopListening();
        if (callback != null) {
            callback.onCancel(done);
        }
    }

    private String stopListening() {
        VerifyNameDialogManager.getInstance().removeListener(this);
        listening = false;
        shownLevel = 0;
        return tag;
    }
}
