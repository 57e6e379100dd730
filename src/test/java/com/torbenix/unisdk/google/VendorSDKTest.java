/*
 * Tests the Google vendor adapter under Robolectric: init config checks, Google sign-in, logout
 * and in-app billing. The test class itself is passed as every listener and as the delegate, so
 * each callback appends a tag to log and may keep its payload in data and its user in user. Tests
 * then assert on the exact log sequence and the last payload. install() fakes an installed
 * package. idle() runs the work the adapter posts to the main looper, such as connecting, sign-in
 * starts and casts. Billing tests swap the store through InAppBillingService.install, and tearDown
 * puts back the unpaid one.
 */
package com.torbenix.unisdk.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PurchaseActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.unisdk.AuthListener;
import com.torbenix.unisdk.InitListener;
import com.torbenix.unisdk.PayListener;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.UserInfo;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VendorSDKTest implements InitListener, AuthListener, PayListener, SDKDelegate {
    /**
     * Package names that are installed, or removed again, to steer whether login reaches sign-in.
     */
    private static final String GMS = "com.google.android.gms";
    private static final String GAMES = "com.google.android.play.games";
    /**
     * KEYS signs purchases, and initPay hands its public key to the SDK as pubkey. OTHER_KEYS
     * signs purchases that must fail verification. Both are static, so they are generated once for
     * all tests.
     */
    private static final KeyPair KEYS = keyPair();
    private static final KeyPair OTHER_KEYS = keyPair();

    private Activity activity;
    /**
     * Callback tags in arrival order. Tests compare whole sequences, so an extra or missing
     * callback fails them.
     */
    private final List<String> log = new ArrayList<>();
    private UserInfo user;
    /**
     * Overwritten only by loginSuccess, loginFailure, payFailure and onEvent. initSuccess,
     * logoutSuccess and paySuccess leave it unchanged.
     */
    private JSONObject data;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Points the shared EjoySDK singleton at this test's activity before any VendorSDK is
        // created.
        EjoySDK.getInstance().setCtx(activity);
    }

    @After
    public void tearDown() {
        // install(null) creates a fresh unpaid store, so a PaidStore kept in the static field does
        // not leak into the next test.
        InAppBillingService.install(null);
    }

    @Test
    public void initNeedsClientIdAndPubkeyForPayAndSetsSignInScopes() throws Exception {
        // Both configs fail: the first has no client_id, and the second asks for pay without a
        // pubkey.
        init("{}");
        init("{\"client_id\":\"cid\",\"use_pay\":true}");
        assertEquals(List.of("initFailed", "initFailed"), log);
        // With use_games, login needs both packages present before it starts sign-in.
        install(GMS);
        install(GAMES);
        // The expected scopes are: use_games adds the games scope, request_email adds email, and
        // request_profile false keeps profile out.
        VendorSDK sdk = init("{\"client_id\":\"cid\",\"use_games\":true,\"request_email\":true,\"request_profile\":false}");
        sdk.login(activity, null);
        // The sign-in intent only appears after the posted work runs.
        idle();
        Intent signIn = startedFor(11123);
        assertEquals("cid", signIn.getStringExtra(GoogleSignInApi.EXTRA_SERVER_CLIENT_ID));
        List<String> scopes = signIn.getStringArrayListExtra(GoogleSignInApi.EXTRA_SCOPES);
        assertTrue(scopes.contains("https://www.googleapis.com/auth/games") && scopes.contains("email"));
        assertFalse(scopes.contains("profile"));
    }

    @Test
    public void loginReportsAccountAndMapsFailures() throws Exception {
        VendorSDK sdk = init("{\"client_id\":\"cid\"}");
        log.clear();
        sdk.login(activity, null);
        // Without Play services, login shows a dialog; cancelling it reports AUTH_FAIL with code
        // -106. The earlier log.clear() dropped initSuccess.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertEquals(List.of("loginFailure AUTH_FAIL"), log);
        assertEquals(-106, data.getInt("code"));

        install(GMS);
        sdk.login(activity, null);
        // With Play services present, login starts nothing synchronously; sign-in is started from
        // work posted to the looper.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        idle();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, startedFor(11123).getAction());
        // A successful result carries status 0 and the account's id, id token, email and display
        // name.
        Intent ok = new Intent().putExtra(GoogleSignInApi.EXTRA_STATUS, 0).putExtra(GoogleSignInApi.EXTRA_ID, "u1")
                .putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "tok").putExtra(GoogleSignInApi.EXTRA_EMAIL, "a@b.c")
                .putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Ann");
        sdk.onActivityResult(activity, 11123, Activity.RESULT_OK, ok);
        assertEquals("loginSuccess", log.get(1));
        // Expected mapping: channel is GOOGLE, the id token becomes token, the account id becomes
        // userId, and channelProductCode is the configured client_id.
        assertEquals("GOOGLE/tok/u1/cid", user.channel + "/" + user.token + "/" + user.userId + "/" + user.channelProductCode);
        assertEquals("a@b.c Ann", data.getString("email") + " " + data.getString("display_name"));

        // connected now: the next login starts sign-in at once
        sdk.login(activity, null);
        // No idle() is needed here: the intent must already be recorded.
        startedFor(11123);
        for (int status : new int[]{16, 7, 8}) {
            sdk.onActivityResult(activity, 11123, Activity.RESULT_CANCELED,
                    new Intent().putExtra(GoogleSignInApi.EXTRA_STATUS, status));
        }
        sdk.onActivityResult(activity, 11123, Activity.RESULT_CANCELED, null);
        // Entries 0 and 1 are the dialog failure and the earlier success.
        assertEquals(List.of("loginFailure AUTH_CANCEL", "loginFailure AUTH_NETWORK_ERROR",
                "loginFailure AUTH_UNKNOWN_ERROR", "loginFailure AUTH_FAIL"), log.subList(2, 6));
    }

    @Test
    public void loginNeedsPlayGamesAndReportsConnectFailure() throws Exception {
        install(GMS);
        VendorSDK sdk = init("{\"client_id\":\"cid\",\"use_games\":true}");
        log.clear();
        sdk.login(activity, null);
        // This failure is reported synchronously with code -8, before any idle(), because Play
        // Games is missing.
        assertEquals(-8, data.getInt("code"));

        install(GAMES);
        sdk.login(activity, null);
        // The package is removed after login posts its connect and before that work runs, so the
        // connect fails with code -9 and no sign-in is started.
        shadowOf(activity.getPackageManager()).removePackage(GMS);
        idle();
        assertEquals(List.of("loginFailure AUTH_FAIL", "loginFailure AUTH_FAIL"), log);
        assertEquals(-9, data.getInt("code"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void logoutConnectsThenSignsOutAndOnStopDisconnects() throws Exception {
        install(GMS);
        VendorSDK sdk = init("{\"client_id\":\"cid\"}");
        // Logout first connects on the looper, so nothing beyond initSuccess is logged until
        // idle().
        sdk.logout(activity, null);
        assertEquals(List.of("initSuccess"), log);
        idle();
        // Each logout reports once, giving two logoutSuccess entries.
        sdk.logout(activity, null);
        idle();
        assertEquals(List.of("initSuccess", "logoutSuccess", "logoutSuccess"), log);
        // after onStop the next logout must connect again, which now fails: nothing is reported
        sdk.onStop(activity);
        shadowOf(activity.getPackageManager()).removePackage(GMS);
        sdk.logout(activity, null);
        idle();
        // Still only the three earlier entries.
        assertEquals(3, log.size());
    }

    @Test
    public void billingReportsOwnedAndPaidItemsAndConsumes() throws Exception {
        // This store signs with KEYS, matching the pubkey that initPay configures.
        PaidStore store = new PaidStore(KEYS);
        InAppBillingService.install(store);
        // This purchase already exists before the SDK starts, so init must report it as owned.
        store.own("old_1");
        VendorSDK sdk = initPay();
        // After the cast and idle(), owned purchases arrive as an EVT_NOTIFY_SERVER event whose
        // data is keyed by product id.
        sdk.jsonCast("CAST_INIT_GOOGLE", "{}", null);
        idle();
        assertEquals(List.of("initSuccess", "EVT_NOTIFY_SERVER"), log);
        JSONObject old = data.getJSONObject("old_1");
        // appId is the package given to own(). signatureData holds the purchase JSON, which
        // contains the quoted SKU.
        assertEquals("old_1 com.torbenix.game", old.getString("productId") + " " + old.getString("appId"));
        assertTrue(old.getString("signatureData").contains("\"old_1\""));

        pay(sdk, "gem_10");
        // Exactly one more callback arrives, and it replaces data with an object holding the
        // gem_10 purchase.
        assertEquals(3, log.size());
        assertEquals("gem_10", data.getJSONObject("gem_10").getString("productId"));
        // Paying does not consume: the store still owns both items, in purchase order.
        assertEquals(List.of("old_1", "gem_10"), store.owned());

        // Consuming a SKU that is not owned leaves the store unchanged.
        consume(sdk, "CAST_CONSUME_NEW", "gem_50");
        assertEquals(List.of("old_1", "gem_10"), store.owned());
        consume(sdk, "CAST_CONSUME_NEW", "gem_10");
        assertEquals(List.of("old_1"), store.owned());
        // This gem_10 is bought directly in the store with a new token. The next CAST_CONSUME_NEW
        // leaves it in place.
        store.own("gem_10");
        consume(sdk, "CAST_CONSUME_NEW", "gem_10");
        assertEquals(List.of("old_1", "gem_10"), store.owned());
        // CAST_CONSUME_OLD removes the purchase that was reported at init.
        consume(sdk, "CAST_CONSUME_OLD", "old_1");
        assertEquals(List.of("gem_10"), store.owned());

        sdk.exit(activity);
        sdk.pay(activity, "o2", new JSONObject("{\"product_id\":\"gem_50\",\"payload\":\"p\"}"));
        // After exit(), pay starts no purchase screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void payFailsUnpaidAndWithBadSignature() throws Exception {
        // The store restored by tearDown cancels every purchase, so pay fails with
        // RESULT_USER_CANCELED.
        VendorSDK sdk = initPay();
        sdk.jsonCast("CAST_INIT_GOOGLE", "{}", null);
        idle();
        pay(sdk, "gem_10");
        assertEquals(List.of("initSuccess", "payFailure o1"), log);
        assertEquals(IInAppBillingService.RESULT_USER_CANCELED, data.getInt("code"));

        // The store accepts the purchase, but its signature was made with OTHER_KEYS and does not
        // match the configured pubkey, so pay fails with -1003.
        InAppBillingService.install(new PaidStore(OTHER_KEYS));
        sdk = initPay();
        sdk.jsonCast("CAST_INIT_GOOGLE", "{}", null);
        idle();
        pay(sdk, "gem_10");
        // log is shared, so entries from both SDK instances accumulate.
        assertEquals(List.of("initSuccess", "payFailure o1", "initSuccess", "payFailure o1"), log);
        assertEquals(-1003, data.getInt("code"));
    }

    private VendorSDK init(String config) throws Exception {
        VendorSDK sdk = new VendorSDK();
        // The test object serves as the init, auth and pay listener and as the SDK delegate.
        sdk.init(activity, new JSONObject(config), this, this, this, this);
        return sdk;
    }

    private VendorSDK initPay() throws Exception {
        // bind() returns a store only while this package is installed. The key is the
        // X.509-encoded RSA public key in Base64 with no line breaks.
        install(InAppBillingService.PLAY_STORE_PACKAGE);
        String key = Base64.encodeToString(KEYS.getPublic().getEncoded(), Base64.NO_WRAP);
        return init(new JSONObject().put("client_id", "cid").put("use_pay", true).put("pubkey", key).toString());
    }

    /** Pays for sku as order o1 and hands the store screen's result back as the game would. */
    private void pay(VendorSDK sdk, String sku) throws Exception {
        sdk.pay(activity, "o1", new JSONObject().put("product_id", sku).put("payload", "p"));
        // 11125 is the request code the SDK uses for the purchase screen.
        Intent buy = startedFor(11125);
        // The screen is created from the exact intent the SDK started. Whatever result its shadow
        // holds is then fed back to the SDK under the same request code.
        ShadowActivity screen = shadowOf(Robolectric.buildActivity(PurchaseActivity.class, buy).create().get());
        sdk.onActivityResult(activity, 11125, screen.getResultCode(), screen.getResultIntent());
    }

    private void consume(VendorSDK sdk, String cast, String sku) throws Exception {
        sdk.jsonCast(cast, new JSONObject().put("product_id", sku).toString(), null);
        // The consume happens in posted work, so the looper is drained before the caller checks
        // the store.
        idle();
    }

    private Intent startedFor(int requestCode) {
        // Takes the next recorded start off the shadow's queue, so consecutive calls check
        // different starts. It also asserts the request code.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /**
     * Registers package info plus a main activity with a MAIN/LAUNCHER filter. Both a package
     * lookup and a launch-intent lookup then find the package.
     */
    private void install(String pkg) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper so posted callbacks fire before asserting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static KeyPair keyPair() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            return g.generateKeyPair();
        } catch (Exception e) {
            // Wraps the checked exception so this can run in a static initializer.
            throw new AssertionError(e);
        }
    }

    /** A store that takes payment: it owns what is bought and signs the purchase JSON with its key. */
    private static class PaidStore extends InAppBillingService {
        private final KeyPair keys;
        /**
         * Counts purchases made on this store. A SKU bought again gets a fresh token, so consuming
         * by token removes only one entry.
         */
        private int orders;

        PaidStore(KeyPair keys) {
            this.keys = keys;
        }

        @Override
        protected Bundle purchase(String packageName, String sku, String type, String payload) {
            try {
                // The first purchase gets token-1, the second token-2, and so on.
                String token = "token-" + (++orders);
                String json = new JSONObject().put("packageName", packageName).put("productId", sku)
                        .put("purchaseToken", token).put("developerPayload", payload).toString();
                // SHA1withRSA over the UTF-8 bytes of exactly this JSON string, which the SDK must
                // verify against its pubkey.
                Signature s = Signature.getInstance("SHA1withRSA");
                s.initSign(keys.getPrivate());
                s.update(json.getBytes("UTF-8"));
                String signature = Base64.encodeToString(s.sign(), Base64.NO_WRAP);
                // Recording the item before returning makes getPurchases list it and makes
                // getBuyIntent answer RESULT_ITEM_ALREADY_OWNED for the same SKU.
                addOwned(sku, token, json, signature);
                Bundle b = new Bundle();
                b.putInt(RESPONSE_CODE, RESULT_OK);
                b.putString(INAPP_PURCHASE_DATA, json);
                b.putString(INAPP_DATA_SIGNATURE, signature);
                return b;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        void own(String sku) {
            // A purchase made outside the SDK, with no payload.
            purchase("com.torbenix.game", sku, ITEM_TYPE_INAPP, null);
        }

        List<String> owned() {
            // API version 3 is the lowest that isBillingSupported accepts. SKUs come back in
            // purchase order because the store keeps a LinkedHashMap.
            return getPurchases(3, "com.torbenix.game", ITEM_TYPE_INAPP, null).getStringArrayList(INAPP_PURCHASE_ITEM_LIST);
        }
    }

    @Override
    public void onInitSuccess(String sdkName) {
        log.add("initSuccess");
    }

    @Override
    public void onInitFailed(String sdkName, String msg) {
        log.add("initFailed");
    }

    @Override
    public void onLoginSuccess(String sdkName, UserInfo userInfo, JSONObject data) {
        log.add("loginSuccess");
        user = userInfo;
        this.data = data;
    }

    @Override
    public void onLoginFailure(String sdkName, AUTH_ERROR error, String msg, JSONObject data) {
        log.add("loginFailure " + error);
        this.data = data;
    }

    @Override
    public void onLogoutSuccess(String sdkName, JSONObject data) {
        log.add("logoutSuccess");
    }

    @Override
    public void onPaySuccess(String sdkName, String orderId, JSONObject data) {
        log.add("paySuccess " + orderId);
    }

    @Override
    public void onPayFailure(String sdkName, String orderId, PAY_ERROR error, String msg, JSONObject data) {
        log.add("payFailure " + orderId);
        this.data = data;
    }

    @Override
    public void onEvent(String sdk, String event, String data, byte[] extra) {
        log.add(event);
        try {
            // Every event payload must be valid JSON; otherwise the test fails with an
            // AssertionError.
            this.data = new JSONObject(data);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
