/*
 * Tests the official-pay vendor adapter: init success, the login cast that starts the pay SDK
 * session, and pay failures. The listeners record string tags in events and each failure payload
 * in payData. The session outcome is visible only in the log, so logIn polls ShadowLog for the tag
 * officialPay#. It parses the text after the success prefix as the session JSON the tests inspect.
 * setUp ends any session left over from a previous test before each test runs.
 */
package com.torbenix.unisdk.officialpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ninegame.payment.sdk.SDKCore;
import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.unisdk.InitListener;
import com.torbenix.unisdk.PayListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VendorSDKTest {
    private static final String LOGIN = "CAST_PLAYER_LOGIN";
    /**
     * Prefix of the success log line; the rest of the line is parsed as JSON.
     */
    private static final String INIT_OK = "pay init success:";
    private final List<String> events = new ArrayList<>();
    private final List<JSONObject> payData = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EjoySDK.getInstance().setCtx(activity);
        PayHandler.instance().exit(); // the pay SDK's session outlives a test
    }

    private VendorSDK start(String config) throws Exception {
        VendorSDK sdk = new VendorSDK();
        sdk.init(activity, new JSONObject(config), new InitListener() {
            public void onInitSuccess(String sdkName) { events.add("init:" + sdkName); }
            public void onInitFailed(String sdkName, String msg) { events.add("initFailed:" + msg); }
        }, null, new PayListener() {
            public void onPaySuccess(String sdkName, String orderId, JSONObject data) { events.add("paid:" + orderId); }
            public void onPayFailure(String sdkName, String orderId, PAY_ERROR error, String msg, JSONObject data) {
                events.add("fail:" + orderId + ":" + error + ":" + msg);
                payData.add(data);
            }
        }, null);
        return sdk;
    }

    /** Casts the login until the pay SDK accepts it (game_id comes from a background thread); returns the session the SDK reports. */
    private JSONObject logIn(VendorSDK sdk, String login) throws Exception {
        // The test allows five seconds in total, retrying every 20 ms. Each attempt clears
        // ShadowLog first, so only lines logged after that attempt's cast are examined.
        long end = System.currentTimeMillis() + 5000;
        do {
            ShadowLog.reset();
            sdk.jsonCast(LOGIN, login, null);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("officialPay#")) {
                if (item.msg.startsWith(INIT_OK)) {
                    return new JSONObject(item.msg.substring(INIT_OK.length()));
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("pay SDK init never succeeded");
    }

    @Test
    public void initReportsSuccessAndKeepsPlatformCountryAndAssetGameId() throws Exception {
        VendorSDK sdk = start("{\"publish_platform\":\"GOOGLE\",\"country_id\":\"SG\"}");
        assertEquals(List.of("init:OFFICIALPAY"), events);

        JSONObject session = logIn(sdk, "{\"user_id\":\"u1\"}");
        // app_id is 10086 even though the config gives none.
        assertEquals("10086", session.getString("app_id"));
        // The platform name GOOGLE is reported as GooglePlay; country_id passes through unchanged.
        assertEquals("GooglePlay", session.getString("publish_platform"));
        assertEquals("SG", session.getString("country_id"));
    }

    @Test
    public void loginInitialisesPaySdkAndSecondLoginExitsFirst() throws Exception {
        // HUAWEI is reported as Official in the session, as asserted below.
        VendorSDK sdk = start("{\"publish_platform\":\"HUAWEI\"}");
        JSONObject session = logIn(sdk, "{\"user_id\":\"u1\",\"language\":\"en\",\"product_id\":\"p9\","
                + "\"notify_url\":\"http://127.0.0.1/notify\",\"player_info\":{\"name\":\"Ann\"}}");
        assertEquals("u1", session.getString("userid"));
        assertEquals("en", session.getString("language"));
        // product_id from the login appears as app_env_id, and player_info is sent as the
        // serialized string user_info.
        assertEquals("p9", session.getString("app_env_id"));
        assertEquals("http://127.0.0.1/notify", session.getString("notify_url"));
        assertEquals("Official", session.getString("publish_platform"));
        assertEquals("Ann", new JSONObject(session.getString("user_info")).getString("name"));

        // the open session is left first, so the SDK takes the new player instead of keeping u1
        session = logIn(sdk, "{\"user_id\":\"u2\"}");
        assertEquals("u2", session.getString("userid"));
        // With no player_info in the login, user_info is the empty JSON object.
        assertEquals("{}", session.getString("user_info"));
    }

    @Test
    public void payRunsInitFirstThenReportsTheUnpaidAnswer() throws Exception {
        VendorSDK sdk = start("{}");
        JSONObject order = new JSONObject("{\"ext_info\":{\"cb\":\"cb-42\"}}");
        // Without a readable login there is no user id, so pay fails at init with
        // ERR_INVALID_PARAM.
        sdk.jsonCast(LOGIN, "{broken", null); // unreadable login: no user id
        sdk.pay(activity, "o1", order);
        assertEquals(SDKCore.ERR_INVALID_PARAM, payData.get(0).getInt("code"));
        // events index 0 is the init tag, so this is the first pay result.
        assertTrue(events.get(1), events.get(1).startsWith("fail:o1:PAY_FAIL:init failed"));

        logIn(sdk, "{\"user_id\":\"u1\"}");
        sdk.pay(activity, "o2", order);
        assertEquals(SDKCore.ERR_UNPAID, payData.get(1).getInt("code"));
        // The unpaid failure message names the cb value from ext_info.
        assertTrue(events.get(2), events.get(2).startsWith("fail:o2:PAY_FAIL:order cb-42 unpaid"));
        // Exactly three tags in total, so no paySuccess was reported.
        assertEquals(3, events.size());
    }
}
