/*
 * Entry of the real-name part for the game: keeps the game's activity (the context the dialogs
 * and stores use), loads the settings, runs the platform init (verify_v3 switches) and the
 * platform login that fills UserInfo. Results reach the game's ICallback on the main thread:
 * 0 on success, else the server's ret, the HTTP status of a refused request, or -1 when no
 * answer came.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;
import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;

public class YH_Common {
    private static final YH_Common instance = new YH_Common();
    private static Activity activity;

    public static YH_Common getInstance() {
        return instance;
    }

    public static Context getContext() {
        return activity;
    }

    public static Activity getActivity() {
        return activity;
    }

    public void init(Activity gameActivity, final ICallback callback) {
        activity = gameActivity;
        ChannelManager cm = ChannelManager.getInstance();
        cm.load(gameActivity);
        HashMap<String, Object> params = new HashMap<>();
        params.put("appId", cm.getAppID());
        params.put("gameId", cm.getGameID());
        params.put("channelId", cm.getChannelID());
        params.put("sdkVersion", cm.getMySDKVersion());
        params.put("gameVersion", cm.getGameVersion());
        request("/api/init", params, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject answer) {
                if (code == 0) {
                    ChannelManager.getInstance().setInitVerify_v3(answer.optJSONObject("verify_v3"));
                }
                callback.onFinished(code, answer);
            }
        });
    }

    /**
     * Logs the channel's account in to the platform; on success UserInfo holds the answer.
     */
    public void login(String channelUserId, final ICallback callback) {
        ChannelManager cm = ChannelManager.getInstance();
        HashMap<String, Object> params = new HashMap<>();
        params.put("appId", cm.getAppID());
        params.put("gameId", cm.getGameID());
        params.put("channelId", cm.getChannelID());
        params.put("account", channelUserId);
        request("/api/login", params, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject answer) {
                if (code == 0) {
                    UserInfo.update(answer);
                }
                callback.onFinished(code, answer);
            }
        });
    }

    /**
     * Signs and posts to the platform server; the answer's "ret" becomes the result code.
     */
    public static void request(String path, HashMap<String, Object> params, final ICallback callback) {
        params.put("sign", MyCommon.getSign(params));
        String url = ChannelManager.getInstance().getConfig("platform_url") + path;
        OkHttpClientInstance.getInstance().post(url, params, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, String body) {
                JSONObject answer = null;
                try {
                    answer = new JSONObject(body);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onFinished(answer == null ? -1 : answer.optInt("ret", -1), answer);
            }

            @Override
            public void onFailure(int code, Call call, String error) {
                callback.onFinished(code, null);
            }
        });
    }
}
