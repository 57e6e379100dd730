/*
 * Feeds a game security DataCollector. vendorInit builds and starts the collector, with this
 * object as both its uploader and its data loader. Script-side casts update cached fields (game
 * version, region, game id, product, uid, vanguard config) and then fire the matching collector
 * event. The collector reads those values back through query. Events it commits are forwarded by
 * reflection to static commitEvent methods of com.torbenix.unisdk.jf.VendorSDK, whose handles are
 * cached after the first lookup. Casts must come after vendorInit, since every branch calls
 * mDataCollector.
 */
package com.torbenix.unisdk.security;

import android.app.Activity;
import android.text.TextUtils;

import com.torbenix.ejoysdk.EjoySysinfo;
import com.torbenix.ejoysdk.utils.DeviceInfoUtil;
import com.torbenix.ejoysdk.utils.LogUtil;
import com.torbenix.unisdk.InitListener;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxyBase;
import com.gamesec.DataCollector;
import com.gamesec.GameDataLoader;
import com.gamesec.Uploader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorSDK extends SDKProxyBase implements Uploader, GameDataLoader {
    private static final String EVENT_INIT = "init";
    private static final String EVENT_UPDATE = "update";
    private static final String EVENT_VANGUARD_CONFIG = "vanguard_config";
    private static final String LUA_CAST_INIT = "CAST_SECURITY_INIT_DATA";
    private static final String LUA_CAST_UPDATE_DATA = "CAST_UPDATE_DATA";
    private static final String LUA_CAST_UPDATE_VANGUARD_CONFIG = "CAST_UPDATE_VANGUARD_CONFIG";
    private static final String LUA_KEY_GAMEID = "gameid";
    private static final String LUA_KEY_GAME_VERSION = "game_version";
    private static final String LUA_KEY_PRODUCT = "product";
    private static final String LUA_KEY_REGION = "region";
    private static final String LUA_KEY_UID = "uid";
    /**
     * Cached reflective handles. They stay null until a lookup succeeds, so a failed lookup is
     * tried again on the next commit.
     */
    private Method commitEventMethodForMap;
    private Method commitEventMethodForString;
    private DataCollector mDataCollector;
    private String mGameId;
    private String mGameVersion;
    private String mProduct;
    private String mRegion;
    private String mUid;
    /**
     * Holds the raw cast message string, stored without parsing.
     */
    private String mVanguardConfig;

    @Override
    public String getSDKName() {
        return "SECURITY";
    }

    @Override
    public String getSDKVersionName() {
        return "1.7.1.1";
    }

    /**
     * Keys the collector may pass to query. KEY_GAME_VERSION is "gameversion", while the cast
     * field is read as "game_version".
     */
    private interface ENV_PARAM_KEY {
        public static final String KEY_CHANNEL_ID = "channelId";
        public static final String KEY_GAMEID = "gameid";
        public static final String KEY_GAME_VERSION = "gameversion";
        public static final String KEY_PRODUCT = "product";
        public static final String KEY_REGION = "region";
        public static final String KEY_SUB_CHANNEL_ID = "subCh";
        public static final String KEY_USER_ID = "userid";
        public static final String KEY_UTDID = "utdid";
        public static final String KEY_VANGUARD_CONFIG = "vanguardConfig";
    }

    @Override
    protected void vendorInit(Activity activity, JSONObject config, InitListener listener, SDKDelegate delegate) {
        boolean oversea = config.optBoolean("oversea", false);
        LogUtil.i("sg oversea: " + oversea);
        // oversea defaults to false when the init config lacks the key.
        this.mDataCollector = new DataCollector.DataCollectBuilder(getAppContext(), this).dataLoader(this).setOversean(oversea).build();
        this.mDataCollector.start();
        onVendorInitSuccess();
    }

    @Override
    public void jsonCast(String funcName, String msg, byte[] binary) {
        LogUtil.i(getSDKName(), "jsonCast callType:" + funcName + ", json:" + msg);
        // An empty or malformed msg becomes an empty object, so the fields read below come out as
        // "".
        JSONObject json = toJson(msg);
        if (LUA_CAST_UPDATE_DATA.equals(funcName)) {
            // updateData runs before the event fires, so the collector sees the new values when it
            // queries during the event.
            updateData(json);
            this.mDataCollector.OnEvent(EVENT_UPDATE);
        } else if (LUA_CAST_INIT.equals(funcName)) {
            // Unlike updateData, init overwrites every field, even with "" when a key is missing.
            this.mGameVersion = json.optString(LUA_KEY_GAME_VERSION);
            this.mRegion = json.optString(LUA_KEY_REGION);
            this.mGameId = json.optString(LUA_KEY_GAMEID);
            this.mProduct = json.optString(LUA_KEY_PRODUCT);
            this.mDataCollector.OnEvent(EVENT_INIT);
        } else if (LUA_CAST_UPDATE_VANGUARD_CONFIG.equals(funcName)) {
            // The whole message is stored as-is. A funcName matching no branch is ignored.
            this.mVanguardConfig = msg;
            this.mDataCollector.OnEvent(EVENT_VANGUARD_CONFIG);
        }
    }

    private void updateData(JSONObject json) {
        String uid = json.optString(LUA_KEY_UID);
        String region = json.optString(LUA_KEY_REGION);
        // Empty values are skipped. For example, an update that carries only uid keeps the region
        // set earlier.
        if (!TextUtils.isEmpty(uid)) {
            this.mUid = uid;
        }
        if (!TextUtils.isEmpty(region)) {
            this.mRegion = region;
        }
        LogUtil.i(getSDKName(), "updateData now, params: " + json.toString());
    }

    @Override
    public void commitEvent(String eventId, Map<String, Object> eventInfo, boolean flag) {
        try {
            if (this.commitEventMethodForMap == null) {
                // invoke is called with a null receiver, so the target commitEvent must be static.
                Class<?> jfVendor = Class.forName("com.torbenix.unisdk.jf.VendorSDK");
                this.commitEventMethodForMap = jfVendor.getMethod("commitEvent", String.class, Map.class, Boolean.TYPE);
            }
            // flag is boxed because the lookup matched the primitive boolean parameter through
            // Boolean.TYPE.
            this.commitEventMethodForMap.invoke(null, eventId, eventInfo, Boolean.valueOf(flag));
        } catch (ClassNotFoundException e) {
            // Every failure is only logged. The caller gets no signal and the event is not
            // forwarded.
            LogUtil.e(getSDKName(), "commitEvent failed, jf vendor not found!");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            LogUtil.e(getSDKName(), "commitEvent failed, jf commitEvent mothod not found!");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            LogUtil.e(getSDKName(), "commitEvent failed, jf commitEvent mothod invoke err!");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            LogUtil.e(getSDKName(), "commitEvent failed, jf commitEvent mothod invoke err!");
            e.printStackTrace();
        }
    }

    @Override
    public void commitEvent(String eventId, String eventInfo, boolean flag) {
        try {
            // Same lazy lookup as the Map overload, but with its own cache, matching the (String,
            // String, boolean) signature.
            if (this.commitEventMethodForString == null) {
                Class<?> jfVendor = Class.forName("com.torbenix.unisdk.jf.VendorSDK");
                this.commitEventMethodForString = jfVendor.getMethod("commitEvent", String.class, String.class, Boolean.TYPE);
            }
            this.commitEventMethodForString.invoke(null, eventId, eventInfo, Boolean.valueOf(flag));
        } catch (ClassNotFoundException e) {
            LogUtil.e(getSDKName(), "commitEvent failed, jf vendor not found!");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            LogUtil.e(getSDKName(), "commitEvent failed, jf commitEvent mothod not found!");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            LogUtil.e(getSDKName(), "commitEvent failed, jf commitEvent mothod invoke err!");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            LogUtil.e(getSDKName(), "commitEvent failed, jf commitEvent mothod invoke err!");
            e.printStackTrace();
        }
    }

    @Override
    public String query(String paramName) {
        // An unknown key returns null. Known cast-backed keys also return null until their cast
        // has arrived.
        String value = null;
        if (ENV_PARAM_KEY.KEY_CHANNEL_ID.equals(paramName)) {
            value = DeviceInfoUtil.getDSChannelId(getAppContext());
        } else if (ENV_PARAM_KEY.KEY_SUB_CHANNEL_ID.equals(paramName)) {
            value = DeviceInfoUtil.getDSSubChannelId(getAppContext());
        } else if (ENV_PARAM_KEY.KEY_GAME_VERSION.equals(paramName)) {
            value = this.mGameVersion;
        } else if (ENV_PARAM_KEY.KEY_UTDID.equals(paramName)) {
            value = EjoySysinfo.getUtdid();
        } else if (ENV_PARAM_KEY.KEY_USER_ID.equals(paramName)) {
            value = this.mUid;
        } else if (ENV_PARAM_KEY.KEY_GAMEID.equals(paramName)) {
            value = this.mGameId;
        } else if (ENV_PARAM_KEY.KEY_PRODUCT.equals(paramName)) {
            value = this.mProduct;
        } else if (ENV_PARAM_KEY.KEY_REGION.equals(paramName)) {
            value = this.mRegion;
        } else if (ENV_PARAM_KEY.KEY_VANGUARD_CONFIG.equals(paramName)) {
            value = this.mVanguardConfig;
        }
        LogUtil.i(getSDKName(), "query key:" + paramName + ", value:" + value);
        return value;
    }

    private static JSONObject toJson(String jsonStr) {
        JSONObject json = new JSONObject();
        // Empty input returns an empty object without trying to parse it. A parse failure also
        // falls back to an empty object, so callers never get null.
        if (TextUtils.isEmpty(jsonStr)) {
            return json;
        }
        try {
            return new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            return json;
        }
    }
}
