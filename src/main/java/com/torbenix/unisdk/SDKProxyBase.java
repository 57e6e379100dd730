/*
 * The listener fields are filled only by init, so a vendor that reports through an onVendor...
 * call before init runs hits a NullPointerException. Each lifecycle entry point records the
 * Activity it receives, so getActivity returns the one from the most recent call.
 */
package com.torbenix.unisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * The base of every vendor plug-in. The game calls init once with the vendor's config and its
 * listeners; the vendor reports its results through the onVendor... calls, which reach those
 * listeners under the vendor's name.
 */
public abstract class SDKProxyBase {
    private Activity mActivity;
    private InitListener mInitListener;
    private AuthListener mAuthListener;
    private PayListener mPayListener;

    public abstract String getSDKName();

    public abstract String getSDKVersionName();

    /**
     * Gets the init listener and delegate directly; the delegate is not stored by this class.
     */
    protected abstract void vendorInit(Activity activity, JSONObject config, InitListener listener, SDKDelegate delegate);

    /**
     * Default does nothing, so a vendor without payment ignores pay requests.
     */
    protected void vendorPay(Activity activity, String orderId, JSONObject payInfo) {
    }

    public void init(Activity activity, JSONObject config, InitListener initListener, AuthListener authListener,
                     PayListener payListener, SDKDelegate delegate) {
        // Activity and listeners are stored before vendorInit, so a vendor that reports its result
        // synchronously inside vendorInit already reaches them.
        this.mActivity = activity;
        this.mInitListener = initListener;
        this.mAuthListener = authListener;
        this.mPayListener = payListener;
        vendorInit(activity, config, initListener, delegate);
    }

    /**
     * The base versions of login, logout, exit, onStop and onActivityResult only record the
     * Activity; a vendor that needs to act overrides them.
     */
    public void login(Activity activity, JSONObject params) {
        this.mActivity = activity;
    }

    public void logout(Activity activity, JSONObject params) {
        this.mActivity = activity;
    }

    public void pay(Activity activity, String orderId, JSONObject payInfo) {
        this.mActivity = activity;
        vendorPay(activity, orderId, payInfo);
    }

    public void jsonCast(String funcName, String msg, byte[] binary) {
    }

    public void exit(Activity activity) {
        this.mActivity = activity;
    }

    public void onStop(Activity activity) {
        this.mActivity = activity;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        this.mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Context getAppContext() {
        // Throws NullPointerException until one of the entry points has stored an Activity.
        return mActivity.getApplicationContext();
    }

    /**
     * Each onVendor... call forwards to the listener given at init, adding this vendor's name as
     * sdkName.
     */
    protected void onVendorInitSuccess() {
        mInitListener.onInitSuccess(getSDKName());
    }

    protected void onVendorInitFailed(String msg) {
        mInitListener.onInitFailed(getSDKName(), msg);
    }

    protected void onVendorLoginSuccess(UserInfo userInfo, JSONObject data) {
        mAuthListener.onLoginSuccess(getSDKName(), userInfo, data);
    }

    protected void onVendorLoginFailure(AuthListener.AUTH_ERROR error, String msg, JSONObject data) {
        mAuthListener.onLoginFailure(getSDKName(), error, msg, data);
    }

    protected void onVendorLogoutSuccess(JSONObject data) {
        mAuthListener.onLogoutSuccess(getSDKName(), data);
    }

    protected void onVendorPaySuccess(String orderId, JSONObject data) {
        mPayListener.onPaySuccess(getSDKName(), orderId, data);
    }

    protected void onVendorPayFailure(String orderId, PayListener.PAY_ERROR error, String msg, JSONObject data) {
        mPayListener.onPayFailure(getSDKName(), orderId, error, msg, data);
    }
}
