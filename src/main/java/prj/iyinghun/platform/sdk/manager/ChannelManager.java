/*
 * Settings of the real-name part: ids, keys and server addresses from the iyinghun_config.properties
 * asset, with overrides set by the start or by tests, plus the verify_v3 object of the platform init.
 */
package prj.iyinghun.platform.sdk.manager;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import prj.iyinghun.platform.sdk.common.Log;

public class ChannelManager {
    private static volatile ChannelManager instance;
    private final Properties settings = new Properties();
    private JSONObject initVerify_v3;

    public static ChannelManager getInstance() {
        if (instance == null) {
            synchronized (ChannelManager.class) {
                if (instance == null) {
                    instance = new ChannelManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the settings file; a key already set through setConfig keeps its value.
     */
    void load(Context context) {
        Properties file = new Properties();
        try (InputStream in = context.getAssets().open("iyinghun_config.properties")) {
            file.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.d("[ChannelManager] read settings error " + e.getMessage());
        }
        for (String key : file.stringPropertyNames()) {
            settings.putIfAbsent(key, file.getProperty(key));
        }
    }

    public String getConfig(String key) {
        return settings.getProperty(key);
    }

    public void setConfig(String key, String value) {
        settings.setProperty(key, value);
    }

    public String getAppID() {
        return getConfig("app_id");
    }

    public String getGameID() {
        return getConfig("game_id");
    }

    public String getChannelID() {
        return getConfig("channel_id");
    }

    public String getMySDKVersion() {
        return getConfig("sdk_version");
    }

    public String getGameVersion() {
        return getConfig("game_version");
    }

    void setInitVerify_v3(JSONObject verify) {
        initVerify_v3 = verify;
    }

    /**
     * The platform init's verify_v3 object, null before the init answered.
     */
    public JSONObject getInitVerify_v3() {
        return initVerify_v3;
    }

    public String getInitVerify_v3(String key) {
        return initVerify_v3 == null ? null : initVerify_v3.optString(key, null);
    }
}
