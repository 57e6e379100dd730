/*
 * Process-wide holder of the game, channel, account and device information that the modules
 * fill and that each LogEvent copies into its envInfo.
 */
package cn.melbenex.sdk.core;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkContext {
    private static final SdkContext instance = new SdkContext();
    private final GameInfo gameInfo = new GameInfo();
    private final ChannelInfo channelInfo = new ChannelInfo();
    private final AccountInfo accountInfo = new AccountInfo();
    private final DeviceInfo deviceInfo = new DeviceInfo();

    private SdkContext() {}

    public static SdkContext getInstance() {
        return instance;
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /** Puts the name/value pairs into a new object; null values are left out. */
    private static JSONObject json(Object... pairs) {
        JSONObject obj = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                obj.putOpt((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return obj;
    }

    /** 游戏信息 */
    public static class GameInfo {
        public volatile String packageName;
        public volatile String versionName;
        public volatile long versionCode;
        public volatile String name;

        public JSONObject toJson() {
            return json("pkg", packageName, "ver", versionName, "verCode", versionCode, "name", name);
        }
    }

    /** 渠道信息 */
    public static class ChannelInfo {
        public volatile String channel;
        public volatile String subChannel;

        public JSONObject toJson() {
            return json("channel", channel, "subChannel", subChannel);
        }
    }

    /** 账号信息, with the same keys LogEvent takes out of an event's params */
    public static class AccountInfo {
        public volatile String accountId;
        public volatile String personId;
        public volatile String ucid;
        public volatile String chUserType;
        public volatile String chuid;

        public JSONObject toJson() {
            return json("accountId", accountId, "personId", personId, "ucid", ucid,
                    "chUserType", chUserType, "chuid", chuid);
        }
    }

    /** 设备信息; toStartupJson is the fuller form sent with sdk.startup and sdk.install */
    public static class DeviceInfo {
        public volatile String os;
        public volatile String osVersion;
        public volatile String brand;
        public volatile String model;
        public volatile String language;
        public volatile String screen;
        public volatile String manufacturer;
        public volatile int sdkInt;
        public volatile String abi;
        public volatile int densityDpi;
        public volatile String timeZone;

        public JSONObject toJson() {
            return json("os", os, "osVer", osVersion, "brand", brand, "model", model,
                    "lang", language, "screen", screen);
        }

        public JSONObject toStartupJson() {
            JSONObject obj = toJson();
            try {
                obj.putOpt("manufacturer", manufacturer);
                obj.put("sdkInt", sdkInt);
                obj.putOpt("abi", abi);
                obj.put("dpi", densityDpi);
                obj.putOpt("tz", timeZone);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return obj;
        }
    }
}
