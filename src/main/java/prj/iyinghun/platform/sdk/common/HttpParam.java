/*
 * Turns request parameter maps into the text the platform server expects.
 */
package prj.iyinghun.platform.sdk.common;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public final class HttpParam {

    /**
     * The map as a JSON object text, URL-encoded as UTF-8.
     */
    public static String map2JsonURLEncodeString(Map<String, ?> map) {
        try {
            return URLEncoder.encode(new JSONObject(map).toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
