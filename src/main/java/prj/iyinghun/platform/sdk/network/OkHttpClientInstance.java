/*
 * One okhttp client for the platform requests: form POSTs whose results are delivered on the
 * main thread, since the callers show dialogs from them.
 */
package prj.iyinghun.platform.sdk.network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;

/**
 * A single eagerly built instance holds one OkHttpClient, so every platform request from every
 * caller goes through the same client object.
 */
public class OkHttpClientInstance {
    private static final OkHttpClientInstance instance = new OkHttpClientInstance();
    private final OkHttpClient client = new OkHttpClient();

    public static OkHttpClientInstance getInstance() {
        return instance;
    }

    /**
     * Posts the map as a form; a null value is sent as "".
     */
    public void post(String url, Map<String, ?> params, final OkHttpInterface.CallBack callBack) {
        // Each value is turned into text with String.valueOf (an Integer 3 becomes "3") and a null
        // value becomes "", the same rule MyCommon.getSign uses, so the signed string and the
        // posted form agree.
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, ?> e : params.entrySet()) {
            form.add(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
        }
        Log.d("[OkHttpClientInstance] post " + url);
        // enqueue runs the call on okhttp's own threads and post returns at once; both outcomes
        // are handed to the main thread through onMain.
        client.newCall(new Request.Builder().url(url).post(form.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A call that got no response at all has no HTTP status, so -1 is reported;
                // String.valueOf turns a null message into "null".
                onMain(() -> callBack.onFailure(-1, call, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the worker thread, before the hand-off, because reading
                // it is blocking I/O and the callback runs on the main thread.
                String body = response.body().string();
                // isSuccessful covers statuses 200 to 299; any other status, for example 500, goes
                // to onFailure with that status as the code and the body as the error text.
                if (response.isSuccessful()) {
                    onMain(() -> callBack.onSuccess(response.code(), call, response, body));
                } else {
                    onMain(() -> callBack.onFailure(response.code(), call, body));
                }
            }
        });
    }

    /**
     * Runnables posted to the main looper run after the main thread's current work, in the order
     * they were posted.
     */
    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
