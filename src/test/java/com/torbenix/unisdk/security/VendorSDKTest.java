/*
 * Tests the security vendor adapter: how init sets up DataCollector and DeviceReport, how casts
 * set values that query reads back, and how commitEvent forwards events. setUp first initialises
 * the jf vendor with a delegate that queues sdk, event and data triples. The security SDK is given
 * no delegate, but next() expects its events there, tagged JF. Collector work runs on
 * DataCollector.mWorker, so next() blocks for a while. tearDown waits for that worker and for
 * UpdateChecker threads so their work does not spill into the next test.
 */
package com.torbenix.unisdk.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import app.http.DeviceReport;
import app.sensor.SensorCollector;
import app.update.UpdateChecker;

import com.gamesec.DataCollector;
import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.EjoySysinfo;
import com.torbenix.unisdk.InitListener;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxyBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class VendorSDKTest {
    /**
     * Holds the sdkName for each init success, or failed: plus the message.
     */
    private final List<String> inits = new ArrayList<>();
    /** What the game's SDKDelegate received: sdk, event, data. */
    private final BlockingQueue<String[]> events = new LinkedBlockingQueue<>();
    private Activity activity;

    private final InitListener initListener = new InitListener() {
        public void onInitSuccess(String sdkName) { inits.add(sdkName); }
        public void onInitFailed(String sdkName, String msg) { inits.add("failed:" + msg); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EjoySDK.getInstance().setCtx(activity);
        SDKDelegate delegate = (sdk, event, data, extra) -> events.add(new String[]{sdk, event, data});
        init(new com.torbenix.unisdk.jf.VendorSDK(), "{}", delegate);
        // Clears the jf init so each test sees only the security SDK's own init.
        inits.clear();
    }

    /** Lets the collector's work of this test end here: pending events, then the UpdateChecker's message 4. */
    @After
    public void tearDown() throws Exception {
        // The empty task's get() returns once the worker reaches it; after 120 s a timeout
        // exception fails the test.
        DataCollector.mWorker.submit(() -> { }).get(120, TimeUnit.SECONDS);
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof UpdateChecker) t.join(10000);
        if (DataCollector.mHandler != null) DataCollector.mHandler.removeMessages(4);
    }

    /**
     * Generic so callers get the concrete type back. Checked exceptions from init become
     * AssertionError.
     */
    private <T extends SDKProxyBase> T init(T sdk, String config, SDKDelegate delegate) {
        try {
            sdk.init(activity, new JSONObject(config), initListener, null, null, delegate);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return sdk;
    }

    private VendorSDK security(String config) {
        return init(new VendorSDK(), config, null);
    }

    /** Waits for the next event the game receives and checks it came from the jf vendor under eventId. */
    private JSONObject next(String eventId) throws Exception {
        // Waits up to 90 seconds; null means no event arrived.
        String[] e = events.poll(90, TimeUnit.SECONDS);
        assertNotNull("no event " + eventId, e);
        assertEquals("JF", e[0]);
        assertEquals(eventId, e[1]);
        return new JSONObject(e[2]);
    }

    @Test
    public void initBuildsAndStartsCollector() {
        // Cleared first, so the later assertNotNull proves this init built a collector. A light
        // sensor is present when init runs.
        DataCollector.mSensorCollector = null;
        shadowOf(activity.getApplicationContext().getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        VendorSDK sdk = security("{}");
        assertEquals(List.of("SECURITY"), inits);
        // The collector keeps the application context, not the activity.
        assertSame(activity.getApplicationContext(), DataCollector.mContext);
        assertSame(sdk, DeviceReport.dataLoader);
        // oversean stays false unless the config has oversea set to true.
        assertFalse(DeviceReport.oversean);
        assertNotNull(DataCollector.mSensorCollector);
        SensorCollector first = DataCollector.mSensorCollector;
        security("{\"oversea\":true}");
        assertTrue(DeviceReport.oversean);
        // a second init leaves only the new collector listening
        ShadowSensorManager sensors = shadowOf(activity.getApplicationContext().getSystemService(SensorManager.class));
        assertFalse(sensors.hasListener(first));
        assertTrue(sensors.hasListener(DataCollector.mSensorCollector));
    }

    @Test
    public void castsSetValuesAndFireEvents() throws Exception {
        VendorSDK sdk = security("{}");
        sdk.jsonCast("CAST_SECURITY_INIT_DATA",
                "{\"game_version\":\"1.2\",\"region\":\"eu\",\"gameid\":\"g7\",\"product\":\"p\"}", null);
        JSONObject data = next("init");
        assertEquals("g7", data.getString("gameid"));
        // The init event also carries device data such as cpu.
        assertTrue(data.has("cpu"));
        assertEquals("1.2", sdk.query("gameversion"));
        assertEquals("eu", sdk.query("region"));
        assertEquals("g7", sdk.query("gameid"));
        assertEquals("p", sdk.query("product"));
        // userid stays null until an update supplies a uid.
        assertNull(sdk.query("userid"));

        // update keeps the earlier region; malformed JSON changes nothing
        sdk.jsonCast("CAST_UPDATE_DATA", "{\"uid\":\"u1\",\"region\":\"\"}", null);
        // The uid field surfaces as userid in the event and in query.
        assertEquals("u1", next("update").getString("userid"));
        sdk.jsonCast("CAST_UPDATE_DATA", "{not json", null);
        // Malformed JSON still fires an update event.
        next("update");
        assertEquals("u1", sdk.query("userid"));
        assertEquals("eu", sdk.query("region"));
        sdk.jsonCast("CAST_UPDATE_DATA", "{\"region\":\"us\"}", null);
        next("update");
        assertEquals("us", sdk.query("region"));

        sdk.jsonCast("CAST_UPDATE_VANGUARD_CONFIG", "{\"level\": 2}", null);
        // The config string is kept verbatim, spaces included, under vanguardConfig.
        assertEquals("{\"level\": 2}", next("vanguard_config").getString("vanguardConfig"));
        assertEquals("{\"level\": 2}", sdk.query("vanguardConfig"));

        // init overwrites every field, so malformed JSON clears them
        sdk.jsonCast("CAST_SECURITY_INIT_DATA", "oops", null);
        next("init");
        // Cleared fields read as empty strings, not null.
        assertEquals("", sdk.query("gameid"));
        assertEquals("", sdk.query("region"));
    }

    @Test
    public void queryAnswersEnvKeys() {
        VendorSDK sdk = security("{}");
        // channelId and subCh answer with these values; utdid matches EjoySysinfo.
        assertEquals("1001", sdk.query("channelId"));
        assertEquals("2002", sdk.query("subCh"));
        String utdid = sdk.query("utdid");
        assertNotNull(utdid);
        assertEquals(EjoySysinfo.getUtdid(), utdid);
        // Values set by casts stay null before any cast. Cast field names such as game_version are
        // not query keys.
        assertNull(sdk.query("gameversion"));
        assertNull(sdk.query("vanguardConfig"));
        assertNull(sdk.query("game_version"));
        assertNull(sdk.query("nope"));
    }

    @Test
    public void commitEventReachesGameDelegate() throws Exception {
        // commitEvent works on an SDK that was never initialised, and its events still reach the
        // jf delegate tagged JF.
        VendorSDK sdk = new VendorSDK();
        sdk.commitEvent("pay_risk", Map.<String, Object>of("score", 3), true);
        // The Map form arrives as a JSON object; the String form is passed on as JSON text.
        assertEquals(3, next("pay_risk").getInt("score"));
        sdk.commitEvent("raw", "{\"a\":\"b\"}", false);
        assertEquals("b", next("raw").getString("a"));
        // Each commit produced exactly one event.
        assertTrue(events.isEmpty());
    }
}
