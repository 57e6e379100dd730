/*
 * Connects a game SDK proxy to Google Sign-In, optional Play Games, and in-app billing through
 * IabHelper. Login and logout share one GoogleApiClient: if it is not connected, the wanted action
 * is stored in connectTodo and run from onConnected; otherwise it runs at once. Sign-in and
 * purchase activities report back through onActivityResult, which routes login results to
 * handleSignInResult and purchase results to iabHelper. Billing starts only when the host sends
 * CAST_INIT_GOOGLE with use_pay enabled. Setup then queries owned items and reports them as
 * EVT_NOTIFY_SERVER events, and later consume casts use them up.
 */
package com.torbenix.unisdk.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.utils.LogUtil;
import com.torbenix.unisdk.AuthListener;
import com.torbenix.unisdk.InitListener;
import com.torbenix.unisdk.PayListener;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxyBase;
import com.torbenix.unisdk.UserInfo;
import com.torbenix.unisdk.google.util.IabHelper;
import com.torbenix.unisdk.google.util.IabResult;
import com.torbenix.unisdk.google.util.Inventory;
import com.torbenix.unisdk.google.util.Purchase;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorSDK extends SDKProxyBase implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String tag = "GOOGLE";
    private static final String VENDOR_NAME = "GOOGLE";
    /**
     * Read from vendor_data; used both as the ID token audience in the sign-in options and as
     * channelProductCode in every UserInfo.
     */
    private String _clientId = null;

    private GoogleApiClient mGoogleApiClient;
    private GoogleSignInAccount mAccount;

    /**
     * onActivityResult matches LOGIN_REQUEST_CODE and PURCHASE_REQUEST_CODE;
     * ERR_DIALOG_REQUEST_CODE is only handed to the Play Services error dialog and is not matched
     * there.
     */
    private static final int LOGIN_REQUEST_CODE = 11123;
    private static final int ERR_DIALOG_REQUEST_CODE = 11124;

    private final int CONNECT_TO_LOGIN = 1;
    private final int CONNECT_TO_LOGOUT = 2;
    /**
     * Pending action to run once the client connects, with -1 meaning none; onConnected clears it
     * after running, so a later reconnect does not repeat the action.
     */
    private int connectTodo = -1;

    /**
     * These defaults apply when vendor_data lacks the matching keys.
     */
    private boolean useGames = false;
    private boolean requestEmail = false;
    private boolean requestProfile = true;


    /**
     * Receives EVT_NOTIFY_SERVER events carrying purchase data from pay and from the inventory
     * query.
     */
    private SDKDelegate delegate;


    private static final String CAST_INIT_GOOGLE = "CAST_INIT_GOOGLE";
    private static final String CAST_CONSUME_OLD = "CAST_CONSUME_OLD";
    private static final String CAST_CONSUME_KEY_PRODUCTID = "product_id";
    private static final String CAST_CONSUME_NEW = "CAST_CONSUME_NEW";

    private static final String EVT_NOTIFY_SERVER = "EVT_NOTIFY_SERVER";

    /**
     * Created lazily in initGooglePay and set back to null by uninitGooglePay.
     */
    private IabHelper iabHelper;
    private final int PURCHASE_REQUEST_CODE = 11125;

    private boolean usePay = false;
    /**
     * Set once startSetup has been called, whatever the setup outcome, so initGooglePay runs its
     * body at most once per object.
     */
    private boolean isPayInited = false;

    /**
     * oldInventory holds the last queried inventory that had owned items; lastPurchase holds the
     * newest successful purchase until consumeNew consumes it.
     */
    private Inventory oldInventory;
    private Purchase lastPurchase;

    /**
     * True only after setup succeeded; together with a non-null iabHelper it gates every billing
     * call through notPayAvailable.
     */
    private boolean iabHelpSetupped = false;

    /**
     * Required only when use_pay is true; vendorInit then reads it with getString.
     */
    private String pubkey = "";

    /**
     * Reads the config, builds the API client and then reports success. Any exception goes to
     * onVendorInitFailed, including getString throwing on a missing client_id, or on a missing
     * pubkey when use_pay is true. For example, {"client_id":"x","use_pay":true} with no pubkey
     * fails init.
     */
    @Override
    protected void vendorInit(Activity activity,
                              JSONObject vendor_data,
                              final InitListener listener,
                              SDKDelegate delegate) {
        try {
            _clientId = vendor_data.getString("client_id");
            this.delegate = delegate;
            useGames = vendor_data.optBoolean("use_games", false);
            usePay = vendor_data.optBoolean("use_pay", false);
            if (usePay) {
                pubkey = vendor_data.getString("pubkey");
            }
            requestEmail = vendor_data.optBoolean("request_email", false);
            requestProfile = vendor_data.optBoolean("request_profile", true);
            // login, logout and onStop use mGoogleApiClient directly, so it has to be built before
            // init is reported as successful.
            initGoogleApiClient(activity);
            onVendorInitSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            onVendorInitFailed("Google init fail!!!");
        }
    }

    /**
     * Starts from the games or the default sign-in preset, always requests an ID token for
     * _clientId, then adds profile and email per the flags. With useGames the Games API and scope
     * are added too. The client is only built here; connect is called later by login or logout.
     */
    private void initGoogleApiClient(Activity activity) {
        LogUtil.i(tag, "client id: " + _clientId);
        GoogleSignInOptions.Builder signInBuilder;
        if (useGames) {
            signInBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestIdToken(_clientId);
        } else {
            signInBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(_clientId);
        }
        if (requestProfile) {
            signInBuilder.requestProfile();
        }
        if (requestEmail) {
            signInBuilder.requestEmail();
        }
        GoogleSignInOptions gso = signInBuilder.build();
        if (useGames) {
            mGoogleApiClient = new GoogleApiClient.Builder(activity)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addApi(Games.API)
                    .addScope(Games.SCOPE_GAMES)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        } else {
            mGoogleApiClient = new GoogleApiClient.Builder(activity)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }


    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        // Disconnecting on every stop means the next login or logout finds the client disconnected
        // and goes through connectTodo and onConnected.
        mGoogleApiClient.disconnect();
    }

    /**
     * Turns a sign-in result into a base-class callback. A null result is reported as AUTH_FAIL.
     * On success the account is kept in mAccount, and UserInfo gets the channel name, ID token,
     * account id and client id, with email and display name passed as extra JSON.
     */
    private void handleSignInResult(final GoogleSignInResult gsr) {
        if (gsr == null) {
            onVendorLoginFailure(AuthListener.AUTH_ERROR.AUTH_FAIL, "GoogleSignInResult is null", null);
            return;
        }
        LogUtil.i(tag, "handleSignInResult:" + gsr.isSuccess());
        if (gsr.isSuccess()) {
            // Signed in successfully.
            GoogleSignInAccount account = gsr.getSignInAccount();
            mAccount = account;
            LogUtil.i(tag, "account name: " + account.getDisplayName());
            UserInfo userInfo = new UserInfo();
            userInfo.channel = VENDOR_NAME;
            userInfo.token = account.getIdToken();
            userInfo.userId = account.getId();
            userInfo.channelProductCode = _clientId;
            try {
                JSONObject data = new JSONObject();
                data.put("email", account.getEmail());
                data.put("display_name", account.getDisplayName());
                onVendorLoginSuccess(userInfo, data);
            } catch (JSONException e) {
                LogUtil.e(tag, "NEVER REACH!");
            }
        } else {
            // Failures default to AUTH_UNKNOWN_ERROR and the raw status is kept in the message.
            // For example, status 16 or the sign-in cancel 12501 gives AUTH_CANCEL, 7 gives
            // AUTH_NETWORK_ERROR, and an unlisted 8 stays AUTH_UNKNOWN_ERROR with "errorCode: 8".
            AuthListener.AUTH_ERROR errorCode = AuthListener.AUTH_ERROR.AUTH_UNKNOWN_ERROR;
            int statusCode = gsr.getStatus().getStatusCode();
            // Map Google status codes onto the SDK's auth error kinds
            switch (statusCode) {
                case 12501:
                case 16:
                    errorCode = AuthListener.AUTH_ERROR.AUTH_CANCEL;
                    break;
                case 4:
                case 5:
                    errorCode = AuthListener.AUTH_ERROR.AUTH_FAIL;
                    break;
                case 7:
                case 15:
                    errorCode = AuthListener.AUTH_ERROR.AUTH_NETWORK_ERROR;
                    break;
            }
            onVendorLoginFailure(errorCode, "errorCode: " + statusCode, null);
        }
    }


    /**
     * Dispatches by request code. Login results are parsed from the returned intent. Purchase
     * results reach iabHelper only while billing is set up and are dropped otherwise. Any other
     * request code is ignored.
     */
    @Override
    public void onActivityResult(Activity activity,
                                 int requestCode,
                                 int resultCode, Intent data) {
        LogUtil.i("onActivityResult, requestCode: " + requestCode + " ,ResultCode: " + resultCode);
        if (requestCode == LOGIN_REQUEST_CODE) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else if (requestCode == PURCHASE_REQUEST_CODE) {
            if (notPayAvailable()) {
                return;
            }
            iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        LogUtil.i(tag, "onConnectionFailed: " + connectionResult.getErrorCode()
                + " " + connectionResult.getErrorMessage()
                + " " + connectionResult.hasResolution());
        // Only a connection started for login is reported, with code -9. A failed connection for
        // logout is just logged. connectTodo is not cleared here; only onConnected clears it.
        if (connectTodo == CONNECT_TO_LOGIN) {
            AuthListener.AUTH_ERROR errorCode = AuthListener.AUTH_ERROR.AUTH_FAIL;
            JSONObject data = new JSONObject();
            try {
                data.put("code", -9);
                data.put("msg", "Google Play connect fail");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            onVendorLoginFailure(errorCode, "Google Play connect fail", data);
        }
    }

    /**
     * The sign-in activity's result returns to onActivityResult under LOGIN_REQUEST_CODE. Without
     * a current activity this only logs, and no failure callback is sent.
     */
    private void loginGoogle() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        Activity activity = getActivity();
        if (activity != null) {
            activity.startActivityForResult(signInIntent, LOGIN_REQUEST_CODE);
        } else {
            LogUtil.e(getSDKName(), "login google failed, activity is null!");
        }
    }

    /**
     * Sign-out runs asynchronously, and logout success is reported from its callback whatever
     * status it carries. mAccount is cleared at once, before that callback runs.
     */
    private void logoutGoogle() {
        LogUtil.i(tag, "google logout");
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                LogUtil.i(tag, "google logout result: " + status);
                onVendorLogoutSuccess(null);
            }
        });
        mAccount = null;
    }

    /**
     * Runs whichever action login or logout deferred while the client was connecting.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        LogUtil.i(tag, "onConnected: " + bundle);
        switch (connectTodo) {
            case CONNECT_TO_LOGIN:
                loginGoogle();
                break;
            case CONNECT_TO_LOGOUT:
                logoutGoogle();
                break;
        }
        connectTodo = -1;
    }

    @Override
    public void onConnectionSuspended(int i) {
        LogUtil.i(tag, "onConnectionSuspended: " + i);
    }

    /**
     * Counts Play Games as installed when the package manager has a launch intent for its package.
     * Any throwable, such as a null context, counts as not installed.
     */
    private boolean checkPlayGamesInstalled() {
        final Activity activity = EjoySDK.getInstance().getCtx();
        try {
            PackageManager pm = activity.getPackageManager();
            Intent i = pm.getLaunchIntentForPackage("com.google.android.play.games");
            return null != i;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Checks run in order: Play Services availability (which may show a dialog), then Play Games
     * when useGames is set (code -8), then sign-in either directly or after connecting.
     */
    @Override
    public void login(Activity activity, final JSONObject login_custom_params) {
        super.login(activity, login_custom_params);
        LogUtil.i("google sdk login");
        CheckCallback callBack = new CheckCallback() {
            @Override
            public void onAuthFailed(String msg, int code) {
                AuthListener.AUTH_ERROR errorCode = AuthListener.AUTH_ERROR.AUTH_FAIL;
                JSONObject data = new JSONObject();
                try {
                    data.put("code", code);
                    data.put("msg", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onVendorLoginFailure(errorCode, "Google Play service not available!", data);
            }
        };
        // Returns at once when services are unavailable. For resolvable errors, the failure
        // callback may arrive later from the dialog's cancel or dismiss listener.
        if (!checkGooglePlayServicesAvailable(activity, callBack))
            return;
        if (useGames && !checkPlayGamesInstalled()) {
            AuthListener.AUTH_ERROR errorCode = AuthListener.AUTH_ERROR.AUTH_FAIL;
            JSONObject data = new JSONObject();
            try {
                data.put("code", -8);
                data.put("msg", "Google Play Games not install");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            onVendorLoginFailure(errorCode, "Google Play Games not install", data);
            return;
        }
        if (!mGoogleApiClient.isConnected()) {
            connectTodo = CONNECT_TO_LOGIN;
            mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
        } else {
            loginGoogle();
        }
    }

    @Override
    public void logout(Activity activity, JSONObject logout_custom_params) {
        super.logout(activity, logout_custom_params);
        if (!mGoogleApiClient.isConnected()) {
            connectTodo = CONNECT_TO_LOGOUT;
            mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
        } else {
            logoutGoogle();
        }
    }

    /**
     * Handles host commands. CAST_INIT_GOOGLE starts billing setup only when use_pay is set. Both
     * consume casts expect JSON such as {"product_id":"gem_10"}. Malformed JSON or a missing key
     * is printed and ignored, and unknown keys fall through the switch.
     */
    @Override
    public void jsonCast(String key, String json_data, byte[] extra) {
        super.jsonCast(key, json_data, extra);
        LogUtil.i(tag, "jsonCast: " + key + " ,json: " + json_data);
        try {
            switch (key) {
                case CAST_INIT_GOOGLE:
                    if (usePay) {
                        initGooglePay();
                    }
                    break;
                case CAST_CONSUME_OLD: {
                    JSONObject jsonObject = new JSONObject(json_data);
                    String productId = jsonObject.getString(CAST_CONSUME_KEY_PRODUCTID);
                    consumeOld(productId);
                }
                break;
                case CAST_CONSUME_NEW: {
                    JSONObject jsonObject = new JSONObject(json_data);
                    String productId = jsonObject.getString(CAST_CONSUME_KEY_PRODUCTID);
                    consumeNew(productId);
                }
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void exit(Activity activity) {
        super.exit(activity);
        // Releases the billing helper when the host exits.
        uninitGooglePay();
    }

    /**
     * Needs billing to be set up; otherwise it returns with no callback at all. It reads
     * product_id and payload, and payload is passed as the last argument of launchPurchaseFlow.
     * Any exception, such as a missing field, is only printed.
     */
    @Override
    public void pay(Activity activity, final String orderId, JSONObject pay_info) {
        super.pay(activity, orderId, pay_info);
        if (notPayAvailable()) {
            return;
        }
        try {
            final String productId = pay_info.getString("product_id");
            String payload = pay_info.getString("payload");
            iabHelper.launchPurchaseFlow(activity, productId, PURCHASE_REQUEST_CODE
                    , new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase info) {
                            LogUtil.i("onIabPurchaseFinished," + " succ: " + result.isSuccess() + " ,message" + result.getMessage());
                            // A failure is reported with the IabResult response code and message.
                            if (result.isFailure()) {
                                PayListener.PAY_ERROR errorCode = PayListener.PAY_ERROR.PAY_FAIL;
                                JSONObject data = new JSONObject();
                                try {
                                    data.put("code", result.getResponse());
                                    data.put("msg", result.getMessage());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                onVendorPayFailure(orderId, errorCode, result.getMessage(), data);
                            } else {
                                lastPurchase = info;
                                try {
                                    JSONObject data = new JSONObject();
                                    data.put(productId, getPurchaseInfo(info));
                                    delegate.onEvent(getSDKName(), EVT_NOTIFY_SERVER, data.toString(), null);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the helper is absent or setup has not succeeded; every billing entry point returns
     * early on it.
     */
    private boolean notPayAvailable() {
        return iabHelper == null || !iabHelpSetupped;
    }

    /**
     * Packs package name, SKU, signature and the raw purchase JSON for EVT_NOTIFY_SERVER events.
     * An exception leaves the object partly filled rather than failing the caller.
     */
    private JSONObject getPurchaseInfo(Purchase purchaseItem) {
        JSONObject pi = new JSONObject();
        try {
            pi.put("appId", purchaseItem.getPackageName());
            pi.put("productId", purchaseItem.getSku());
            pi.put("signature", purchaseItem.getSignature());
            pi.put("signatureData", purchaseItem.getOriginalJson());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * Creates the helper if needed and starts setup once. Because isPayInited is set right after
     * startSetup, a failed setup is not retried by another CAST_INIT_GOOGLE. Only a successful
     * setup goes on to query the inventory.
     */
    private void initGooglePay() {
        if (isPayInited) {
            return;
        }
        Activity activity = getActivity();
        if (iabHelper == null) {
            iabHelper = new IabHelper(activity, pubkey);
        }
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                LogUtil.i("Google IabHelper result: " + result.isSuccess());
                if (result.isFailure()) {
                    LogUtil.i("Google IabHelper failure response: " +
                            result.getResponse() + " ,message: " + result.getMessage());
                    iabHelpSetupped = false;
                    return;
                } else {
                    iabHelpSetupped = true;
                }
                queryInventoryAsync();
            }
        });
        isPayInited = true;
    }

    /**
     * Consumes the owned purchase for productId from the last inventory that had owned items. It
     * does nothing when no such inventory was stored.
     */
    private void consumeOld(String productId) {
        if (notPayAvailable()) {
            return;
        }
        LogUtil.i("consumeOld: " + productId);
        if (oldInventory != null) {
            Purchase same = oldInventory.getPurchase(productId);
            consume(same);
        }
    }

    /**
     * Consumes only when productId equals the SKU of the cached purchase. For example, a cached
     * "gem_10" and a cast for "gem_50" do nothing. Clearing lastPurchase after starting the
     * consume stops a repeated cast from consuming it again.
     */
    private void consumeNew(String productId) {
        if (notPayAvailable()) {
            return;
        }
        LogUtil.i("consumenew: " + productId);
        if (lastPurchase != null && TextUtils.equals(productId, lastPurchase.getSku())) {
            consume(lastPurchase);
            lastPurchase = null;
        }
    }

    /**
     * Starts an async consume and ignores its result. If another async helper operation is
     * running, the exception is printed and the item stays unconsumed.
     */
    private void consume(Purchase item) {
        try {
            iabHelper.consumeAsync(item, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after setup succeeds and lists owned "inapp" SKUs. If there are any, the inventory is
     * stored and one event maps each SKU to its purchase info; owning "a" and "b" sends
     * {"a":{...},"b":{...}}. A failed or empty query sends nothing and leaves oldInventory as it
     * was.
     */
    private void queryInventoryAsync() {
        try {
            iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    LogUtil.i("onQueryInventoryFinished, succ: " + result.isSuccess()
                            + ", msg: " + result.getMessage());
                    if (result.isFailure()) {
                        return;
                    }
                    JSONObject data = new JSONObject();
                    List<String> old = inv.getAllOwnedSkus("inapp");
                    if (old != null) {
                        LogUtil.i("old product size: " + old.size());
                    }
                    if (old != null && old.size() > 0) {
                        for (String item : old) {
                            Purchase purchase = inv.getPurchase(item);
                            try {
                                data.put(item, getPurchaseInfo(purchase));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        oldInventory = inv;
                        delegate.onEvent(getSDKName(), EVT_NOTIFY_SERVER, data.toString(), null);
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /**
     * Disposes the helper only if setup succeeded. The finally block clears the helper and setup
     * flag even when dispose throws.
     */
    private void uninitGooglePay() {
        if (notPayAvailable()) {
            return;
        }
        try {
            iabHelper.dispose();
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        } finally {
            iabHelper = null;
            iabHelpSetupped = false;
        }
    }

    /**
     * Lets checkGooglePlayServicesAvailable report failures that happen later, from dialog
     * listeners, rather than only through its return value.
     */
    private interface CheckCallback {
        void onAuthFailed(String msg, int code);
    }

    /**
     * Returns true only for SUCCESS and false at once otherwise. An unresolvable error calls back
     * with -202 straight away. A resolvable one shows the error dialog, where cancelling reports
     * -106.
     */
    private boolean checkGooglePlayServicesAvailable(final Activity activity, final CheckCallback callback) {
        final int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (status != ConnectionResult.SUCCESS) {
            LogUtil.e(getSDKName(), "Google Play Services not available: "
                    + GoogleApiAvailability.getInstance().getErrorString(status));
            if (GoogleApiAvailability.getInstance().isUserResolvableError(status)) {
                final boolean[] cancelled = {false};
                Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, status, ERR_DIALOG_REQUEST_CODE,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface di) {
                                cancelled[0] = true;
                                callback.onAuthFailed("intall google service cancelled", -106);
                            }
                        });
                if (dialog != null) {
                    dialog.show();
                }
                // Only these three statuses get a dismiss listener, which reports -203, -204 or
                // -205 unless the dialog was cancelled, as cancelling has reported -106 already.
                // For other resolvable statuses only cancelling reports a failure.
                if (dialog != null
                        && (status == ConnectionResult.SERVICE_INVALID
                        || status == ConnectionResult.SERVICE_UPDATING
                        || status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)) {
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (cancelled[0]) {
                                return;
                            }
                            if (status == ConnectionResult.SERVICE_INVALID) {
                                callback.onAuthFailed("intall google service is not authentic", -203);
                            } else if (status == ConnectionResult.SERVICE_UPDATING) {
                                callback.onAuthFailed("intall google service is updating", -204);
                            } else if (status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                                callback.onAuthFailed("google service version is low need update", -205);
                            } else {
                                callback.onAuthFailed("intall google service unknown err!", -101);
                            }
                        }
                    });
                }
            } else {
                callback.onAuthFailed("intall google service unresolvable", -202);
            }
            return false;
        }
        return true;
    }

    @Override
    public String getSDKName() {
        return VENDOR_NAME;
    }

    @Override
    public String getSDKVersionName() {
        return "2.0.9";
    }
}
