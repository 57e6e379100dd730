/*
 * Resets SdkManager's private static initialized and accountId fields before each test, then
 * checks XDataSdk through its IXDataSdk interface. Only the first init applies the app, channel
 * and account values and creates the run id. A switch to the same account updates the person id,
 * and a switch to another account empties the account info. The run id survives all of this, and
 * null arguments throw IllegalArgumentException.
 */
package cn.melbenex.sdk.export;

import static org.junit.Assert.*;

import android.content.Context;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.melbenex.sdk.core.SdkContext;
import cn.melbenex.sdk.core.module.AppInfo;
import cn.melbenex.sdk.core.module.SessionInfo;
import cn.melbenex.sdk.utils.SdkManager;

@RunWith(RobolectricTestRunner.class)
public class XDataSdkTest {
    @Before
    public void freshManager() throws Exception {
        set("initialized", false);
        set("accountId", "");
    }

    private static void set(String name, Object value) throws Exception {
        Field f = SdkManager.class.getDeclaredField(name);
        f.setAccessible(true);
        // A null target sets the static field.
        f.set(null, value);
    }

    private static InitParam param(String app, String channel, String account, String person) {
        InitParam p = new InitParam();
        p.appId = app;
        p.source = app + "-src";
        p.channel = channel;
        p.accountId = account;
        p.personId = person;
        return p;
    }

    @Test
    public void initOnceThenSwitchAccountUpdatesOrResets() {
        Context ctx = RuntimeEnvironment.getApplication();
        IXDataSdk sdk = XDataSdk.getInstance();
        SdkContext sc = SdkContext.getInstance();
        sdk.init(ctx, param("app1", "ch1", "acc1", "p1"));
        String runId = SessionInfo.getRunId();
        assertNotNull(runId);
        // The second init is ignored, so every value checked below still comes from the first
        // call.
        sdk.init(ctx, param("app2", "ch2", "acc2", "p2"));
        assertEquals("app1", AppInfo.getAppId());
        assertEquals("ch1", sc.getChannelInfo().channel);
        assertEquals("acc1", sc.getAccountInfo().accountId);
        assertEquals("p1", sc.getAccountInfo().personId);
        assertEquals(runId, SessionInfo.getRunId());

        // This first switch repeats the current account and person.
        sdk.switchAccount(ctx, param(null, null, "acc1", "p1"));
        sdk.switchAccount(ctx, param(null, null, "acc1", "p3"));
        assertEquals("p3", sc.getAccountInfo().personId);
        sdk.switchAccount(ctx, param(null, null, "acc2", "p4"));
        // Switching to acc2 leaves no account fields at all, rather than taking acc2 and p4.
        assertEquals(0, sc.getAccountInfo().toJson().length());
        assertEquals(runId, SessionInfo.getRunId());

        assertThrows(IllegalArgumentException.class, () -> sdk.init(null, param("a", "c", "x", "y")));
        assertThrows(IllegalArgumentException.class, () -> sdk.switchAccount(null, null));
    }
}
