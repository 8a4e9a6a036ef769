/*
 * Handles the pre-recharge HTTP response for `RechargeRealNameChecker` and maps the server's "ret"
 * field to the checker's success or failure notices. A value of 0 succeeds; 2 shows a hint dialog
 * whose button fails the payment with the server's message; any other value fails at once. Network
 * failures and malformed bodies always fail, while request types other than 3 produce no notice.
 */
package prj.iyinghun.platform.sdk.realname;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.realname.view.HintDialog;

final class PreRequestCallback implements OkHttpInterface.CallBack {
    final RechargeRealNameChecker owner;
    private int requestType;

    PreRequestCallback(RechargeRealNameChecker owner, int requestType) {
        this.owner = owner;
        this.requestType = requestType;
    }

    @Override
    public void onSuccess(int code, Call call, Response response, String body) {
        try {
            JSONObject json = new JSONObject(body);
            // A missing "ret" defaults to 1, which counts as failure; a missing "msg" uses a
            // default notice.
            final int result = json.optInt("ret", 1);
            final String notice = json.optString("msg", "该账号 暂时不能使用支付功能");
            if (this.requestType == 3) {
                if (result == 0) {
                    owner.notifySuccess();
                } else if (result == 2) {
                    // The dialog is attached to the activity from `YH_Common`, not to the
                    // checker's context.
                    final HintDialog dialog = new HintDialog(YH_Common.getActivity());
                    dialog.setData("", notice);
                    // The server message is rendered as HTML.
                    dialog.isHtmlText(true);
                    // Only the right button gets a label; the left one is empty and its click does
                    // nothing.
                    dialog.setOnClick("", "暂不充值");
                    dialog.setOnClickListener(new HintDialog.OnClickListener() {

                        @Override
                        public void clickLeft() {
                        }

                        @Override
                        public void clickRight() {
                            dialog.dismiss();
                            owner.notifyFailure("充值失败，" + notice);
                        }
                    });
                    dialog.showDialog();
                } else {
                    owner.notifyFailure("充值失败，" + notice);
                }
            }
        } catch (Exception e) {
            // A malformed body fails the payment as a network failure does.
            e.printStackTrace();
            owner.notifyFailure("充值失败 , 服务器异常 请稍候重试");
        }
    }

    @Override
    public void onFailure(int code, Call call, String error) {
        owner.notifyFailure("充值失败 , 服务器异常 请稍候重试");
    }
}
