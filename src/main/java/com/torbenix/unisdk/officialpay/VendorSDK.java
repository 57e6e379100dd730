/*
 * Connects the unified SDK layer to a payment handler. vendorInit stores the publish platform and
 * country and starts reading game_id from a bundled config asset on a background thread. A
 * CAST_PLAYER_LOGIN cast from the script side supplies the user id, language, product id, notify
 * URL and player info, then initialises the payment SDK again with them. vendorPay pays at once
 * when mPayHasInit is set; otherwise it runs init first and pays only if init succeeds. Both
 * outcomes reach onVendorPaySuccess or onVendorPayFailure under the caller's order id.
 */
package com.torbenix.unisdk.officialpay;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.torbenix.ejoysdk.EjoySysinfo;
import com.torbenix.ejoysdk.utils.LogUtil;
import com.torbenix.unisdk.InitListener;
import com.torbenix.unisdk.PayListener;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxyBase;
import com.ninegame.payment.sdk.SDKCore;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorSDK extends SDKProxyBase {
    private static final String CAST_PLAYER_LOGIN = "CAST_PLAYER_LOGIN";
    private static final String CONFIG_KEY_COUNTRY_ID = "country_id";
    private static final String CONFIG_KEY_GAME_ID = "game_id";
    private static final String CONFIG_KEY_PUBLISH_PLATFORM = "publish_platform";
    private static final String LUA_KEY_CB = "cb";
    private static final String LUA_KEY_EXT_INFO = "ext_info";
    private static final String LUA_KEY_LANGUAGE = "language";
    private static final String LUA_KEY_NOTIFY_URL = "notify_url";
    private static final String LUA_KEY_PLAYER_INFO = "player_info";
    private static final String LUA_KEY_PRODUCT_ID = "product_id";
    private static final String LUA_KEY_USER_ID = "user_id";
    private static final String PAY_BIZ_ID = "ASP";
    private static final String PAY_SDK_PUBLISH_PLATFORM_GOOGLE = "GooglePlay";
    private static final String PAY_SDK_PUBLISH_PLATFORM_OFFICIAL = "Official";
    private static final String TAG = "officialPay#";
    private static final String VENDOR_GOOGLE = "GOOGLE";
    /**
     * Parsed config cached for the whole process, so the asset is parsed at most once. If reading
     * or parsing fails it stays null, and the next call tries again.
     */
    private static JSONObject mConfigJsonObj;
    /**
     * Static, and written by the background task that loadGameConfigData starts. Until the task
     * finishes it is null, and initPaySdk reads game_id from the config itself.
     */
    private static volatile String mGameId;
    private String mUserId;
    private String mProductId;
    private String mLanguage;
    private String mNotifyUrl;
    private JSONObject mPlayerInfo;
    private String mPublishPlatform;
    private String mCountryId;
    /**
     * Set true only by a successful init, and cleared by a failed init or by a new login.
     * vendorPay uses it to decide whether init must run before paying.
     */
    private boolean mPayHasInit = false;

    @Override
    public String getSDKName() {
        return "OFFICIALPAY";
    }

    @Override
    public String getSDKVersionName() {
        return "2.0.0.4";
    }

    @Override
    protected void vendorInit(Activity activity, JSONObject params, InitListener listener, SDKDelegate delegate) {
        // optString gives "" when the key is absent, and initPaySdk then maps the empty value to
        // the official publish platform.
        this.mPublishPlatform = params.optString(CONFIG_KEY_PUBLISH_PLATFORM);
        this.mCountryId = params.optString(CONFIG_KEY_COUNTRY_ID);
        // The config load is asynchronous, so init success is reported without waiting for
        // game_id.
        loadGameConfigData();
        onVendorInitSuccess();
    }

    @Override
    protected void vendorPay(final Activity activity, final String orderId, final JSONObject order) {
        // Built once and shared by both branches below, so paying right away and paying after init
        // run the same code.
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // The pay handler gets only the "cb" string from the order's ext_info, or null
                // when there is no ext_info.
                String orderParam = VendorSDK.this.parseOrderParam(order);
                PayHandler.instance().pay(activity, orderParam, new PayHandler.Callback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        LogUtil.i(VendorSDK.TAG, "vendorPay onSuccess:" + jsonObject);
                        VendorSDK.this.onVendorPaySuccess(orderId, jsonObject);
                    }

                    @Override
                    public void onFailed(int code, String err) {
                        LogUtil.e(VendorSDK.TAG, "vendorPay onFailed, errCode:" + code + ", errMsg:" + err);
                        // The failure is passed on twice: as the error text, and inside a small
                        // JSON object holding both the code and the message.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("code", code);
                            jsonObject.put("msg", err);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        VendorSDK.this.onVendorPayFailure(orderId, PayListener.PAY_ERROR.PAY_FAIL, err, jsonObject);
                    }
                });
            }
        };
        if (this.mPayHasInit) {
            payRunnable.run();
        } else {
            // Init is chained in front of payment. An init failure is reported as a pay failure
            // for this order, carrying the init error code rather than a payment one.
            initPaySdk(new PayHandler.Callback() {
                @Override
                public void onSuccess(JSONObject object) {
                    payRunnable.run();
                }

                @Override
                public void onFailed(int code, String err) {
                    LogUtil.e(VendorSDK.TAG, "vendorPay, onFailed code:" + code + ", msg:" + err);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", code);
                        jsonObject.put("msg", err);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    VendorSDK.this.onVendorPayFailure(orderId, PayListener.PAY_ERROR.PAY_FAIL, err, jsonObject);
                }
            });
        }
    }

    @Override
    public void jsonCast(String funcName, String msg, byte[] binary) {
        if (CAST_PLAYER_LOGIN.equals(funcName)) {
            JSONObject playerLoginInfo = JsonUtil.toJSONObject(msg);
            this.mUserId = playerLoginInfo.optString(LUA_KEY_USER_ID);
            this.mLanguage = playerLoginInfo.optString(LUA_KEY_LANGUAGE);
            this.mProductId = playerLoginInfo.optString(LUA_KEY_PRODUCT_ID);
            this.mNotifyUrl = playerLoginInfo.optString(LUA_KEY_NOTIFY_URL);
            this.mPlayerInfo = playerLoginInfo.optJSONObject(LUA_KEY_PLAYER_INFO);
            // A second login first exits the current payment session and clears the flag, so the
            // next init uses the new user's values. A pay that arrives in between runs its own
            // init.
            if (this.mPayHasInit) {
                LogUtil.i(TAG, "receive CAST_PLAYER_LOGIN, pay has init, call pay exit first!");
                PayHandler.instance().exit();
                this.mPayHasInit = false;
            }
            LogUtil.i(TAG, "receive CAST_PLAYER_LOGIN, call pay init");
            // With a null callback, the init result only updates mPayHasInit.
            initPaySdk(null);
            Bundle bundle = new Bundle();
            // Player info is also handed straight to SDKCore, as "{}" when the login message had
            // no player_info object.
            bundle.putString("user_info", this.mPlayerInfo != null ? this.mPlayerInfo.toString() : "{}");
            SDKCore.setInfo(bundle);
        }
    }

    private void initPaySdk(final PayHandler.Callback callback) {
        Bundle params = new Bundle();
        params.putString("app_id", mGameId != null ? mGameId : loadJSONFromAsset(getAppContext()).optString(CONFIG_KEY_GAME_ID));
        params.putString("userid", this.mUserId);
        params.putString("biz_id", PAY_BIZ_ID);
        // Only the exact value "GOOGLE" selects the Google constant. Any other value, including
        // "", selects the official one.
        params.putString(CONFIG_KEY_PUBLISH_PLATFORM, VENDOR_GOOGLE.equals(this.mPublishPlatform) ? PAY_SDK_PUBLISH_PLATFORM_GOOGLE : PAY_SDK_PUBLISH_PLATFORM_OFFICIAL);
        params.putString(CONFIG_KEY_COUNTRY_ID, this.mCountryId);
        params.putString("utdid", EjoySysinfo.getUtdid());
        params.putString("idfv", EjoySysinfo.getUuid());
        params.putString("language", this.mLanguage);
        params.putString("user_info", this.mPlayerInfo != null ? this.mPlayerInfo.toString() : "{}");
        params.putString("notify_url", this.mNotifyUrl);
        // The product id from the login cast is sent under app_env_id.
        params.putString("app_env_id", this.mProductId);
        PayHandler.instance().initPaySDK(getActivity(), params, new PayHandler.Callback() {
            @Override
            public void onSuccess(JSONObject object) {
                LogUtil.i(VendorSDK.TAG, "pay init success:" + object);
                VendorSDK.this.mPayHasInit = true;
                if (callback != null) {
                    callback.onSuccess(object);
                }
            }

            @Override
            public void onFailed(int code, String err) {
                LogUtil.e(VendorSDK.TAG, "pay init failed, errCode:" + code + ", errMsg:" + err);
                VendorSDK.this.mPayHasInit = false;
                if (callback != null) {
                    callback.onFailed(code, err);
                }
            }
        });
    }

    private String parseOrderParam(JSONObject order) {
        // Example: an order {"ext_info":{"cb":"abc"}} gives "abc". An ext_info without cb gives
        // "", the optString default.
        JSONObject extInfo = order.optJSONObject(LUA_KEY_EXT_INFO);
        if (extInfo != null) {
            return extInfo.optString(LUA_KEY_CB);
        }
        return null;
    }

    private void loadGameConfigData() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject configData = VendorSDK.loadJSONFromAsset(VendorSDK.this.getAppContext());
                // On a failed load the helper returns an empty object, so game_id becomes ""
                // instead of staying null.
                VendorSDK.mGameId = configData.optString(CONFIG_KEY_GAME_ID);
            }
        });
    }

    private static JSONObject loadJSONFromAsset(Context context) {
        String json;
        if (mConfigJsonObj == null) {
            try {
                InputStream is = context.getAssets().open("unisdk/sdkconfig.json");
                // The buffer is sized from available() and filled with a single read call.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                json = new String(buffer, "UTF-8");
                mConfigJsonObj = new JSONObject(json);
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (mConfigJsonObj != null) {
            return mConfigJsonObj;
        }
        // Returns an empty object rather than null, so callers can call optString without a null
        // check.
        return new JSONObject();
    }

    private interface OnCompleteCallback {
        void onComplete();
    }
}
