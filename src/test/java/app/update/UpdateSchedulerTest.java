/*
 * Seeds .ply with the served package and version 2, then polls through the UpdateScheduler
 * singleton every 1000 ms until the server holds one report. That report must name version 2 and
 * carry data for exactly the two policy entries. stopPolling must terminate the executor and reset
 * state to 0. A stop issued right after a start must shut the executor down.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gamesec.ServerTestBase;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

public class UpdateSchedulerTest extends ServerTestBase {

    @Test
    public void pollingRunsPolicyAndReportsUntilStopped() throws Exception {
        build(false, null);
        File ply = new File(ctx.getFilesDir(), ".ply");
        ply.mkdirs();
        // Copies the package written in startServer, so the policy run uses the cpu and screen
        // entries it was built with.
        Files.copy(pkg.toPath(), new File(ply, "ply.zip").toPath());
        Files.write(new File(ply, "ver.ext").toPath(), "2\n".getBytes());
        UpdateScheduler scheduler = UpdateScheduler.getInstance();
        scheduler.startPolling(1000);
        await(false, () -> server.getReports().size() == 1);
        JSONObject report = server.getReports().get(0);
        assertEquals(2, report.getJSONObject("base").getInt("sv"));
        // the served policy names cpu and screen
        JSONObject data = report.getJSONObject("info").getJSONObject("data");
        assertEquals(2, data.length());
        assertTrue(data.getJSONObject("cpu").length() > 0);
        assertTrue(data.getJSONObject("screen").length() > 0);

        scheduler.stopPolling();
        // The executor must already be terminated, not merely shut down, by the time stopPolling
        // returns.
        assertTrue(scheduler.executor.isTerminated());
        assertEquals(0, scheduler.state);
        // stopped before the first run
        scheduler.startPolling(1000);
        scheduler.stopPolling();
        // Here only shutdown is required, not termination.
        assertTrue(scheduler.executor.isShutdown());
    }
}
