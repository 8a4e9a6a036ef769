/*
 * Device and channel facts sent along with platform requests.
 */
package prj.iyinghun.platform.sdk.statistics;

import android.os.Build;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.YH_Common;

/**
 * Each call builds a fresh HashMap, so callers can add keys to the result without affecting later
 * calls.
 */
public class StatisticsInfo {

    public static HashMap<String, Object> getInfoParams() {
        HashMap<String, Object> info = new HashMap<>();
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("os_version", Build.VERSION.RELEASE);
        // SDK_INT is stored as an Integer; the form post turns it into text.
        info.put("sdk_int", Build.VERSION.SDK_INT);
        // The package name comes from YH_Common's stored activity, so YH_Common.init must have run
        // before this is called.
        info.put("package", YH_Common.getContext().getPackageName());
        return info;
    }

    public static HashMap<String, Object> getChannelParams() {
        ChannelManager cm = ChannelManager.getInstance();
        HashMap<String, Object> channel = new HashMap<>();
        // These keys are snake_case, unlike the camelCase appId, gameId and channelId that
        // YH_Common.init sends for the same values.
        channel.put("channel_id", cm.getChannelID());
        channel.put("game_id", cm.getGameID());
        channel.put("app_id", cm.getAppID());
        channel.put("sdk_version", cm.getMySDKVersion());
        return channel;
    }
}
