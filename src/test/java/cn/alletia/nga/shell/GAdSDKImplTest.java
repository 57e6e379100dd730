/*
 * Tests the rewarded-video shell GAdSDKImpl through loadAd. Each listener callback is recorded in
 * events, and the private rewardMapping map of loaded ads is read by position id. Before init a
 * request does nothing; after init the first request reports -98 while an ad loads, and the next
 * request shows it. Closing starts a silent preload whose ad then shows at once for a later order.
 * Preload requests report nothing, a second show before the first finishes reports -97, and an
 * empty position fails with -98 then -99 each time. A request that is not for video stores
 * nothing.
 */
package cn.alletia.nga.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.alletia.nga.listener.NGAVideoListener;
import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.properties.NGAVideoProperties;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GAdSDKImplTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own activity and event
     * list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    @Test
    public void firstRequestLoadsNextShowsAndCloseStartsPreload() throws Exception {
        GAdSDKImpl sdk = freshSdk();
        sdk.loadAd(video("pos-a", null));
        idle();
        // Before init the request leaves neither a callback nor a map entry.
        assertEquals(List.of(), events);
        assertFalse(ads(sdk).containsKey("pos-a"));

        sdk.init(activity, null, null);
        sdk.loadAd(video("pos-a", null));
        // -98 is reported at once, before the main looper runs, while the ad for pos-a starts
        // loading.
        assertEquals(List.of("error -98"), events);
        waitFor(() -> ads(sdk).get("pos-a").isLoaded());

        events.clear();
        sdk.loadAd(video("pos-a", null));
        idle();
        assertEquals(List.of("show", "completed", "close"), events);
        // the close started a silent preload: once it loads, the next request shows at once
        waitFor(() -> ads(sdk).get("pos-a").isLoaded());
        RewardedAd preloaded = ads(sdk).get("pos-a");
        events.clear();
        NGAVideoProperties next = video("pos-a", null);
        next.orderId = "order-2";
        sdk.loadAd(next);
        idle();
        assertEquals(List.of("show", "completed", "close"), events);
        // the preload was built for order-1; the shown ad verifies this request's order
        Field options = RewardedAd.class.getDeclaredField("verificationOptions");
        options.setAccessible(true);
        assertEquals("order-2", ((ServerSideVerificationOptions) options.get(preloaded)).getCustomData());
    }

    @Test
    public void preloadIsSilentFailedLoadReportsAndRetriesOthersIgnored() throws Exception {
        GAdSDKImpl sdk = freshSdk();
        sdk.init(activity, null, null);
        JSONObject preload = new JSONObject().put("preload", true);

        sdk.loadAd(video("pos-b", preload));
        waitFor(() -> ads(sdk).get("pos-b").isLoaded());
        // A second preload for a position that already has a loaded ad also stays silent.
        sdk.loadAd(video("pos-b", preload));
        idle();
        assertEquals(List.of(), events);
        // two requests before the first show's callbacks: the reused ad fails to show
        sdk.loadAd(video("pos-b", null));
        sdk.loadAd(video("pos-b", null));
        idle();
        // The -97 for the second request arrives after the first show's close.
        assertEquals(List.of("show", "completed", "close", "error -97"), events);

        events.clear();
        sdk.loadAd(video("", preload));
        // A preload for the empty position ends with no map entry and no callback.
        waitFor(() -> !ads(sdk).containsKey(""));
        assertEquals(List.of(), events);
        sdk.loadAd(video("", null));
        waitFor(() -> events.size() == 2);
        sdk.loadAd(video("", null));
        waitFor(() -> events.size() == 4);
        // Each empty-position request gives -98 then -99, two events per request, which is why
        // waitFor counts 2 and then 4.
        assertEquals(List.of("error -98", "error -99", "error -98", "error -99"), events);

        // A plain NGAProperties rather than NGAVideoProperties is ignored, and nothing is stored
        // under pos-c.
        sdk.loadAd(new NGAProperties(activity, "pos-c") {});
        assertFalse(ads(sdk).containsKey("pos-c"));
    }

    private NGAVideoProperties video(String posId, Object extra) {
        NGAVideoProperties p = new NGAVideoProperties(activity, posId, new NGAVideoListener() {
            public void onShowAd() { events.add("show"); }
            public void onCloseAd() { events.add("close"); }
            public void onCompletedAd() { events.add("completed"); }
            public void onErrorAd(int code, String msg) { events.add("error " + code); }
        });
        // Every request uses order-1 unless the test changes orderId.
        p.orderId = "order-1";
        // A null extra makes a normal request; a JSON object with preload set to true makes a
        // silent preload.
        p.setExtraData(extra);
        return p;
    }

    /** A new instance as getInstance makes it, so the singleton's state from other tests is not shared. */
    private static GAdSDKImpl freshSdk() throws Exception {
        Constructor<GAdSDKImpl> c = GAdSDKImpl.class.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, RewardedAd> ads(GAdSDKImpl sdk) {
        try {
            // rewardMapping is private, so it is read by reflection; a missing field fails the
            // test as an AssertionError.
            Field f = GAdSDKImpl.class.getDeclaredField("rewardMapping");
            f.setAccessible(true);
            return (Map<String, RewardedAd>) f.get(sdk);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // idle runs before every check so callbacks posted from background loads are delivered.
        // The loop fails with an AssertionError after 10 s.
        for (idle(); !done.getAsBoolean(); idle()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }
}
