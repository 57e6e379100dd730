/*
 * The game's launcher Activity. It plays the game's part and no more: it creates the SDK parts and
 * sets them going (the unisdk vendors with their vendor_data from the unisdk config asset, the NGA
 * ad SDK, the XData SDK and F2Gyro), forwards activity results, onStop and its finish to the
 * vendors, and writes what the vendors report to the log.
 */
package com.torbenix.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.alletia.nga.NGASDK;
import cn.alletia.nga.shell.GAdSDKImpl;
import cn.melbenex.sdk.export.InitParam;
import cn.melbenex.sdk.export.XDataSdk;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.utils.DeviceInfoUtil;
import com.torbenix.unisdk.AuthListener;
import com.torbenix.unisdk.InitListener;
import com.torbenix.unisdk.PayListener;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxyBase;
import com.torbenix.unisdk.UserInfo;

import org.ixrotec.F2Gyro;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The activity serves as all four vendor callbacks at once, so every vendor reports into the same
 * handlers, which tell the vendors apart only by the sdkName they pass.
 */
public class GameActivity extends Activity implements InitListener, AuthListener, PayListener, SDKDelegate {
    private static final String TAG = "game";
    private final SDKProxyBase[] vendors = {
            new com.torbenix.unisdk.jf.VendorSDK(),
            new com.torbenix.unisdk.security.VendorSDK(),
            new com.torbenix.unisdk.google.VendorSDK(),
            new com.torbenix.unisdk.officialpay.VendorSDK()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any SDK starts, so code that reaches the Activity through EjoySDK, such as
        // EjoySysinfo's install ids, finds it rather than null.
        EjoySDK.getInstance().setCtx(this);
        // Read once for the vendor configs and game_id; a missing or bad asset yields an empty
        // object, so each vendor gets an empty config and appId becomes the empty string.
        JSONObject config = DeviceInfoUtil.getSdkConfig(this);
        for (SDKProxyBase vendor : vendors) {
            JSONObject vendorData = config.optJSONObject(vendor.getSDKName());
            // A vendor with no entry, or a non-object entry, under its getSDKName key receives an
            // empty JSONObject, never null.
            vendor.init(this, vendorData != null ? vendorData : new JSONObject(), this, this, this, this);
        }
        GAdSDKImpl.getInstance().init(this, new HashMap<String, Object>(), new NGASDK.InitCallback() {
        });
        InitParam param = new InitParam();
        param.appId = config.optString("game_id");
        // The channel calls each read and parse the asset again rather than using config.
        param.channel = DeviceInfoUtil.getDSChannelId(this);
        param.subChannel = DeviceInfoUtil.getDSSubChannelId(this);
        // Only the app and channel fields are set; the account fields stay null here.
        XDataSdk.getInstance().init(this, param);
        // The result of F2Gyro.start is only logged; nothing branches on it.
        Log.i(TAG, "gyroscope started: " + F2Gyro.start(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every vendor sees every result whatever the request code, so each has to ignore codes it
        // did not start.
        for (SDKProxyBase vendor : vendors) {
            vendor.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (SDKProxyBase vendor : vendors) {
            vendor.onStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Vendors exit only when the activity is really finishing, not when it is destroyed for a
        // configuration change and recreated.
        if (isFinishing()) {
            for (SDKProxyBase vendor : vendors) {
                vendor.exit(this);
            }
        }
        // The gyroscope stops on every destroy; a recreated activity starts it again in its own
        // onCreate.
        F2Gyro.stop();
        super.onDestroy();
    }

    @Override
    public void onInitSuccess(String sdkName) {
        Log.i(TAG, sdkName + " init success");
    }

    @Override
    public void onInitFailed(String sdkName, String msg) {
        Log.e(TAG, sdkName + " init failed: " + msg);
    }

    @Override
    public void onLoginSuccess(String sdkName, UserInfo userInfo, JSONObject data) {
        Log.i(TAG, sdkName + " login success: " + userInfo.userId + " " + data);
    }

    @Override
    public void onLoginFailure(String sdkName, AUTH_ERROR error, String msg, JSONObject data) {
        Log.e(TAG, sdkName + " login failed: " + error + " " + msg + " " + data);
    }

    @Override
    public void onLogoutSuccess(String sdkName, JSONObject data) {
        Log.i(TAG, sdkName + " logout success");
    }

    @Override
    public void onPaySuccess(String sdkName, String orderId, JSONObject data) {
        Log.i(TAG, sdkName + " pay success: " + orderId + " " + data);
    }

    @Override
    public void onPayFailure(String sdkName, String orderId, PAY_ERROR error, String msg, JSONObject data) {
        Log.e(TAG, sdkName + " pay failed: " + orderId + " " + error + " " + msg);
    }

    @Override
    public void onEvent(String sdk, String event, String data, byte[] extra) {
        Log.i(TAG, sdk + " event " + event + ": " + data);
    }
}
