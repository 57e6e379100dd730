/*
 * Checks that a ReportTask run posts one report to the GamesecServer on the port the app's
 * settings name. The report must carry the version read from .ply/ver.ext, the event name, the
 * caller's JSON and the game values from ServerTestBase.GAME. The second test switches to the
 * oversea setting and deletes the version file. It then expects the report at the other server
 * with an empty sv, and nothing at the default one.
 */
package app.report.upload;

import static org.junit.Assert.assertEquals;

import com.gamesec.ServerTestBase;
import com.gamesec.pupReceiver.puprev;
import com.gamesec.server.GamesecServer;
import com.torbenix.game.R;

import java.io.File;
import java.io.FileWriter;

import org.json.JSONObject;
import org.junit.Test;

public class ReportTaskTest extends ServerTestBase {

    @Test
    public void serverReceivesReportWithVersionAndGameValues() throws Exception {
        build(false, null);
        File ply = new File(ctx.getFilesDir(), ".ply");
        ply.mkdirs();
        // ver.ext holds "7" followed by a newline, and sv must come out as the integer 7, so the
        // newline must not reach the value.
        try (FileWriter w = new FileWriter(new File(ply, "ver.ext"))) {
            w.write("7\n");
        }
        new ReportTask(new puprev(), ctx, new JSONObject().put("k", "v")).run();
        await(false, () -> server.getReports().size() == 1);
        JSONObject report = server.getReports().get(0);
        JSONObject base = report.getJSONObject("base");
        assertEquals(7, base.getInt("sv"));
        assertEquals("sec.dynamic.report", report.getJSONObject("info").getString("event"));
        assertEquals("v", report.getJSONObject("info").getJSONObject("data").getString("k"));
        // The expected string joins the GAME values for userid, region, gameid, product,
        // gameversion, channelId, subCh and utdid, read back under the report's own key names.
        assertEquals("u1 eu g7 prod 1.2.3 ch sub ut-1", base.getString("userId") + " " + base.getString("region")
                + " " + base.getString("gid") + " " + base.getString("projCode") + " " + base.getString("appver")
                + " " + base.getString("channel") + " " + base.getString("subCh") + " " + base.getString("uuid"));
    }

    @Test
    public void overseaSettingAndNoVersionFile() throws Exception {
        GamesecServer oversea = startAt(R.string.gamesec_server_oversea);
        try {
            build(true, null);
            new File(ctx.getFilesDir(), ".ply/ver.ext").delete();
            new ReportTask(new puprev(), ctx, new JSONObject()).run();
            await(false, () -> oversea.getReports().size() == 1);
            assertEquals("", oversea.getReports().get(0).getJSONObject("base").getString("sv"));
            // The default server is still started by startServer, and it must receive nothing when
            // the oversea flag is set.
            assertEquals(0, server.getReports().size());
        } finally {
            oversea.stop();
        }
    }
}
