/*
 * Result of a platform call: a code (0 success) and the server's answer.
 */
package prj.iyinghun.platform.sdk.iapi;

import org.json.JSONObject;

public interface ICallback {
    void onFinished(int code, JSONObject answer);
}
