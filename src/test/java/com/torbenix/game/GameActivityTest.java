/*
 * Writes a version 1 package with cpu, screen and root entries and starts the GamesecServer on the
 * configured port. It then launches GameActivity through setup and checks the game log tag for an
 * init success line from each of four vendors. It also checks that DataCollector.mSensorCollector
 * is set. The main looper is idled for up to 60 s until a report arrives, and the test requires at
 * least one download and a report whose sv equals the served package version.
 */
package com.torbenix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.gamesec.DataCollector;
import com.gamesec.server.GamesecServer;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game's Activity as the launcher would, with the gamesec stand-in server at the
 * address the app's setting names, and runs it until the collector's update check and policy
 * report have reached the server. The README's run command is this test.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    @Test
    public void startsEverySdkPartAndReachesTheGamesecServer() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File pkg = GamesecServer.writePackage(new File(ctx.getCacheDir(), "served.zip"), 1, "cpu", "screen", "root");
        GamesecServer server = GamesecServer.start(URI.create(ctx.getString(R.string.gamesec_server)).getPort(), pkg);
        try {
            // setup drives the activity through create, start and resume, so the SDKs have
            // initialised before the log is read.
            ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
            List<String> said = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game")) {
                said.add(item.msg);
            }
            for (String vendor : new String[] {"JF", "SECURITY", "GOOGLE", "OFFICIALPAY"}) {
                assertTrue(vendor, said.contains(vendor + " init success"));
            }
            assertNotNull(DataCollector.mSensorCollector);

            long end = System.currentTimeMillis() + 60000;
            // Idling between checks lets main-thread messages posted by the collector run.
            while (server.getReports().isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertTrue(server.getDownloads() >= 1);
            JSONObject report = server.getReports().get(0);
            Log.i("game", "gamesec server received a report: " + report);
            // getString on both sides compares sv as text with the served version.
            assertEquals(server.getPackageVersion(), report.getJSONObject("base").getString("sv"));
            // The activity is torn down before the server stops in finally.
            game.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }
}
