/*
 * Builds one analytics event record for JSON serialization. create stamps the time, app id and
 * source, then fills envInfo with the run id and with game, channel, account and device info, and
 * puts the caller's leftover entries into params. It removes reserved keys from the caller's map
 * as it goes, so that map is changed, and the order of the steps decides which keys end up in
 * params.
 */
package cn.melbenex.sdk.event;

import android.text.TextUtils;

import cn.melbenex.sdk.core.SdkContext;
import cn.melbenex.sdk.core.module.SessionInfo;
import cn.melbenex.sdk.core.module.AppInfo;
import cn.melbenex.sdk.utils.JsonUtil;

import com.ejoysdk.aclog.log.NGLog;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志事件实体对象
 *
 */
public class LogEvent {
    private static NGLog log = NGLog.createNGLog(LogEvent.class.getName());
    @Expose
    @SerializedName("time")
    private long time;
    @Expose
    @SerializedName("appId")
    private String appId;
    @Expose
    @SerializedName("src")
    private String src;
    @Expose
    @SerializedName("event")
    private String event;
    @Expose
    @SerializedName("envInfo")
    private EnvInfo envInfo;
    @Expose
    @SerializedName("params")
    private JsonObject params;

    /**
     * Needs a non-null event and params; the asserts fire only when assertions are enabled, and
     * params is mutated. Example: {"time":"1000","runid":"r1","k":"v"} gives time 1000,
     * envInfo.runId "r1" and params {"k":"v"}. A non-numeric "time" makes Long.parseLong throw
     * NumberFormatException.
     */
    public static LogEvent create(String event, Map<String, String> params) {
        assert event != null;
        assert params != null;
        LogEvent e = new LogEvent();
        e.time = System.currentTimeMillis();
        e.appId = AppInfo.getAppId();
        e.src = AppInfo.getSource();
        e.event = event;
        e.envInfo = new EnvInfo();
        e.envInfo.runId = SessionInfo.getRunId();
        String value = params.remove("time");
        if (!TextUtils.isEmpty(value)) {
            e.time = Long.parseLong(value);
        }
        value = params.remove("runid");
        if (!TextUtils.isEmpty(value)) {
            e.envInfo.runId = value;
        }

        e.envInfo.gmInfo = JsonUtil.toJsonObject(SdkContext.getInstance().getGameInfo().toJson());
        e.envInfo.chInfo = JsonUtil.toJsonObject(SdkContext.getInstance().getChannelInfo().toJson());

        // 填充账号信息
        JSONObject accountInfo = new JSONObject();
        String accountId = params.remove("accountId");
        // Account details are copied only when accountId is present; the other four account keys
        // are then removed from params as well, even when they are absent.
        if (accountId != null) {
            try {
                accountInfo.put("accountId", accountId);
                String personId = params.remove("personId");
                accountInfo.put("personId", personId);
                String ucid = params.remove("ucid");
                accountInfo.put("ucid", ucid);
                String chUserType = params.remove("chUserType");
                accountInfo.put("chUserType", chUserType);
                String chuid = params.remove("chuid");
                accountInfo.put("chuid", chuid);
            } catch (JSONException ex) {
                log.e(ex);
            }
        }
        // Role events that carry no accountId fall back to the account info held by SdkContext.
        if (accountInfo.length() == 0 && event.startsWith("sdk.role"))
            accountInfo = SdkContext.getInstance().getAccountInfo().toJson();
        e.envInfo.accInfo = JsonUtil.toJsonObject(accountInfo);

        // params is serialized here, after the time, runid and account keys were removed but
        // before buildBaseInfo removes net, ip, latitude, longitude and uuid, so those five still
        // appear in params as well as in devInfo.
        e.params = JsonUtil.toJsonObject(new GsonBuilder().enableComplexMapKeySerialization().create().toJson(toObjectMap(params)));

        e.envInfo.devInfo = JsonUtil.toJsonObject(buildBaseInfo(event, params));

        return e;
    }

    /**
     * Each value stays a string unless parseJson returns a JsonObject for it, in which case it is
     * nested as an object. For example, the value "{\"x\":1}" becomes the object {"x":1}. A null
     * map yields an empty map.
     */
    private static Map<String, Object> toObjectMap(Map<String, String> params) {
        Map<String, Object> objectMap = new HashMap<>();
        if (params == null) return objectMap;
        Iterator<String> keyIterator = params.keySet().iterator();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            String stringValue = params.get(key);
            JsonObject jsonValue = parseJson(stringValue);
            if (jsonValue != null) {
                objectMap.put(key, jsonValue);
            } else {
                objectMap.put(key, stringValue);
            }
        }
        return objectMap;
    }

    /**
     * Null or empty values are never parsed and count as non-JSON.
     */
    private static JsonObject parseJson(String value) {
        if (TextUtils.isEmpty(value)) return null;
        return JsonUtil.toJsonObject(value);

    }




    /**
     * Starts from the device JSON, using the startup variant for startup or install events, then
     * adds any non-empty net, ip, latitude, longitude and uuid values taken out of params. A
     * failed put is logged and skipped.
     */
    private static JSONObject buildBaseInfo(String event, Map<String, String> params) {
        JSONObject obj ;
        if (isStartupEvent(event)) {
            obj = SdkContext.getInstance().getDeviceInfo().toStartupJson();
        } else {
            obj = SdkContext.getInstance().getDeviceInfo().toJson();
        }
        String net = params.remove("net");
        if (!TextUtils.isEmpty(net)) {
            try {
                obj.put("net", net);
            } catch (JSONException e) {
                log.e(e);
            }
        }
        String ip = params.remove("ip");
        if (!TextUtils.isEmpty(ip)) {
            try {
                obj.put("ip", ip);
            } catch (JSONException e) {
                log.e(e);
            }
        }
        String latitude = params.remove("latitude");
        if (!TextUtils.isEmpty(latitude)) {
            try {
                obj.put("latitude", latitude);
            } catch (JSONException e) {
                log.e(e);
            }
        }
        String longitude = params.remove("longitude");
        if (!TextUtils.isEmpty(longitude)) {
            try {
                obj.put("longitude", longitude);
            } catch (JSONException e) {
                log.e(e);
            }
        }
        String uuid = params.remove("uuid");
        if (!TextUtils.isEmpty(uuid)) {
            try {
                obj.put("uuid", uuid);
            } catch (JSONException e) {
                log.e(e);
            }
        }
        return obj;
    }

    /**
     * True for "sdk.startup" or "sdk.install"; any other value, null included, gives false.
     */
    private static boolean isStartupEvent(String event) {
        boolean isStartup = !TextUtils.isEmpty(event)
                && "sdk.startup".equals(event)
                || "sdk.install".equals(event);
        return isStartup;
    }

    /**
     * Serialized as the envInfo object; each section is a JsonObject built from SdkContext data or
     * from the caller's params.
     */
    private static class EnvInfo {
        @Expose
        @SerializedName("runId")
        private String runId;
        @Expose
        @SerializedName("gmInfo")
        private JsonObject gmInfo;
        @Expose
        @SerializedName("chInfo")
        private JsonObject chInfo;
        @Expose
        @SerializedName("accInfo")
        private JsonObject accInfo;
        @Expose
        @SerializedName("devInfo")
        private JsonObject devInfo;
    }
}
