/*
 * Before each test it writes a version 2 package with cpu and screen entries, starts a
 * GamesecServer on the port of the gamesec_server string and clears the UpdateScheduler singleton.
 * After each test the server stops and the scheduler's executor is shut down. build makes a
 * DataCollector that reads game values from GAME, and await polls a condition.
 */
package com.gamesec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.update.UpdateScheduler;

import com.gamesec.server.GamesecServer;
import com.torbenix.game.R;

import java.io.File;
import java.net.URI;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the gamesec stand-in at the address the app's setting names and builds a collector. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    /**
     * Game values handed to the collector by key; the report tests expect them back under other
     * names, such as userid as userId.
     */
    protected static final Map<String, String> GAME = Map.of("userid", "u1", "region", "eu",
            "gameid", "g7", "product", "prod", "gameversion", "1.2.3", "channelId", "ch",
            "subCh", "sub", "utdid", "ut-1");
    protected Context ctx;
    protected File pkg;
    protected GamesecServer server;

    @Before
    public void startServer() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // Otherwise the singleton from an earlier test would carry its executor and state into
        // this one.
        UpdateScheduler.instance = null;
        pkg = GamesecServer.writePackage(new File(ctx.getCacheDir(), "served.zip"), 2, "cpu", "screen");
        server = startAt(R.string.gamesec_server);
    }

    @After
    public void stopServer() {
        server.stop();
        UpdateScheduler scheduler = UpdateScheduler.instance;
        // shutdownNow interrupts any polling still running so it does not post to the next test's
        // server.
        if (scheduler != null && scheduler.executor != null) scheduler.executor.shutdownNow();
    }

    protected GamesecServer startAt(int setting) throws Exception {
        // Only the port of the configured URI is used, so requests the app sends to its own
        // setting reach this server.
        return GamesecServer.start(URI.create(ctx.getString(setting)).getPort(), pkg);
    }

    protected DataCollector build(boolean oversea, Uploader uploader) {
        // GAME::get answers each key lookup and returns null for keys not in the map.
        return new DataCollector.DataCollectBuilder(ctx, uploader).dataLoader(GAME::get).setOversean(oversea).build();
    }

    /** Waits up to 30 s for cond, running the main looper's messages when idle is set. */
    protected static void await(boolean idle, BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!cond.getAsBoolean()) {
            // The condition is checked before each 20 ms sleep; the test fails once 30 s pass with
            // it still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (idle) shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
