/*
 * Small key-value files under the app's storage. A store is named by a path (getConfig gives the
 * root of a named area); each store file holds one JSON object of string values.
 */
package prj.iyinghun.platform.sdk.buy.common;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.manager.YH_Common;

public class CommonStore {

    /**
     * Path of the named area in the app's files directory.
     */
    public static String getConfig(String name) {
        return new File(YH_Common.getContext().getFilesDir(), name).getPath();
    }

    public static synchronized String getValue(String store, String key) {
        return read(new File(store)).optString(key, null);
    }

    public static synchronized void putValue(String store, String key, String value) {
        File file = new File(store);
        try {
            JSONObject values = read(file);
            values.put(key, value);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), values.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.d("[CommonStore] write " + store + " error " + e.getMessage());
        }
    }

    private static JSONObject read(File file) {
        try {
            if (file.isFile()) {
                return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            Log.d("[CommonStore] read " + file + " error " + e.getMessage());
        }
        return new JSONObject();
    }
}
