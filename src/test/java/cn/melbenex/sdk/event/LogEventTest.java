/*
 * Sets up the SDK's account, app, channel, stats and session modules from one InitParam. It then
 * serialises LogEvent.create results with the SDK's Gson and reads them back as a JsonObject. The
 * checks cover which params move into envInfo and how params holding JSON text become objects.
 * They also cover when the account falls back to the InitParam values, and which events carry
 * sdkInt and the current time.
 */
package cn.melbenex.sdk.event;

import static org.junit.Assert.*;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.melbenex.sdk.core.module.AccountManager;
import cn.melbenex.sdk.core.module.AppInfo;
import cn.melbenex.sdk.core.module.ChannelManager;
import cn.melbenex.sdk.core.module.SessionInfo;
import cn.melbenex.sdk.core.module.StatsModule;
import cn.melbenex.sdk.export.InitParam;
import cn.melbenex.sdk.utils.JsonUtil;

@RunWith(RobolectricTestRunner.class)
public class LogEventTest {
    @Before
    public void modules() {
        Context ctx = RuntimeEnvironment.getApplication();
        InitParam p = new InitParam();
        p.appId = "app9";
        p.source = "src9";
        p.channel = "ch9";
        p.accountId = "acc9";
        p.personId = "per9";
        // Each module takes its own values from p; the tests below expect app9, ch9, acc9 and per9
        // in the serialised events.
        AccountManager.update(ctx, p);
        AppInfo.update(ctx, p);
        ChannelManager.update(ctx, p);
        StatsModule.update(ctx, p);
        SessionInfo.update(ctx, p);
    }

    private static JsonObject create(String event, Map<String, String> params) {
        // Round-trips through Gson's JSON text, so the test sees the serialised field names rather
        // than the Java ones.
        return JsonUtil.toJsonObject(JsonUtil.getGson().toJson(LogEvent.create(event, params)));
    }

    @Test
    public void createFillsEnvInfoAndSerialisesExposedNames() {
        Map<String, String> params = new HashMap<>(Map.of("time", "1000", "runid", "r1",
                "accountId", "a1", "personId", "p1", "k", "v", "obj", "{\"x\":1}",
                "net", "wifi", "uuid", "u1"));
        JsonObject j = create("game.level", params);
        // For this event, time is taken from the params as 1000, not from the clock.
        assertEquals(1000, j.get("time").getAsLong());
        assertEquals("app9", j.get("appId").getAsString());
        assertEquals("game.level", j.get("event").getAsString());
        JsonObject env = j.getAsJsonObject("envInfo");
        assertEquals("r1", env.get("runId").getAsString());
        // accInfo is filled from the accountId and personId params, a1 and p1, not from the
        // InitParam's acc9 and per9.
        assertEquals("{\"accountId\":\"a1\",\"personId\":\"p1\"}", env.get("accInfo").toString());
        // pkg holds the test application's package name, not a param.
        assertEquals("com.torbenix.game", env.getAsJsonObject("gmInfo").get("pkg").getAsString());
        assertEquals("ch9", env.getAsJsonObject("chInfo").get("channel").getAsString());
        JsonObject dev = env.getAsJsonObject("devInfo");
        assertEquals("wifi", dev.get("net").getAsString());
        assertEquals("u1", dev.get("uuid").getAsString());
        // sdkInt appears only for startup and install events, which the second test checks.
        assertFalse(dev.has("sdkInt"));
        JsonObject ps = j.getAsJsonObject("params");
        assertEquals("v", ps.get("k").getAsString());
        // The obj param holds JSON text and comes out as a nested object, so x reads as the number
        // 1.
        assertEquals(1, ps.getAsJsonObject("obj").get("x").getAsInt());
        // These four params are consumed into time, runId and accInfo, and must not also stay in
        // params.
        for (String k : new String[] {"time", "runid", "accountId", "personId"}) assertFalse(k, ps.has(k));
    }

    @Test
    public void accountFallbackAndStartupDeviceJson() {
        // With no account params, sdk.role.login falls back to acc9 and per9 from the InitParam,
        // and runId to SessionInfo's run id.
        JsonObject role = create("sdk.role.login", new HashMap<>()).getAsJsonObject("envInfo");
        assertEquals("{\"accountId\":\"acc9\",\"personId\":\"per9\"}", role.get("accInfo").toString());
        assertEquals(SessionInfo.getRunId(), role.get("runId").getAsString());

        JsonObject other = create("game.pay", new HashMap<>()).getAsJsonObject("envInfo");
        // Other events without account params get an empty accInfo.
        assertEquals(0, other.getAsJsonObject("accInfo").size());

        for (String event : new String[] {"sdk.startup", "sdk.install"}) {
            long before = System.currentTimeMillis();
            JsonObject j = create(event, new HashMap<>());
            // With no time param these events take the current time, so it is at least the time
            // read just before.
            assertTrue(j.get("time").getAsLong() >= before);
            assertTrue(j.getAsJsonObject("envInfo").getAsJsonObject("devInfo").has("sdkInt"));
        }
    }
}
