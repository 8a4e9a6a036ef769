/*
 * Callbacks of OkHttpClientInstance's requests.
 */
package prj.iyinghun.platform.sdk.iapi;

import okhttp3.Call;
import okhttp3.Response;

public interface OkHttpInterface {

    interface CallBack {
        /**
         * A 2xx answer; code is its HTTP status and body its text.
         */
        void onSuccess(int code, Call call, Response response, String body);

        /**
         * No answer (code -1) or a non-2xx status (code is that status).
         */
        void onFailure(int code, Call call, String error);
    }
}
