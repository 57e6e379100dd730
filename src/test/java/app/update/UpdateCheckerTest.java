/*
 * Exercises the collector's update path against the GamesecServer. A started collector must fetch
 * the served package, store it as .ply/ply.zip and write version 2 to ver.ext, with
 * UpdateScheduler.instance appearing once the package is installed. processUpdateJson is also
 * called directly. A reply without an update queues message 1001 on DataCollector.mHandler. A
 * reply whose md5 does not match the download leaves no zip files and queues no 1000.
 */
package app.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import app.http.DeviceReport;

import com.gamesec.DataCollector;
import com.gamesec.ServerTestBase;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;

public class UpdateCheckerTest extends ServerTestBase {

    @Test
    public void startDownloadsVerifiesAndInstallsPackage() throws Exception {
        // startServer served a package of version 2, and that is the value ver.ext must hold
        // afterwards.
        build(false, null).start();
        File plyZip = new File(ctx.getFilesDir(), ".ply/ply.zip");
        File verExt = new File(ctx.getFilesDir(), ".ply/ver.ext");
        // UpdateChecker sends 4 after 5 s; the reply leads to download, md5 check, install and 1000
        await(true, () -> UpdateScheduler.instance != null);
        assertArrayEquals(Files.readAllBytes(pkg.toPath()), Files.readAllBytes(plyZip.toPath()));
        assertEquals("2", DeviceReport.readFirstLine(verExt));
        assertEquals(1, server.getDownloads());
    }

    @Test
    public void noUpdateAndWrongMd5() throws Exception {
        build(false, null);
        // Built before the static processUpdateJson calls; the test keeps no reference to it.
        new UpdateChecker(ctx);
        assertTrue(UpdateChecker.processUpdateJson("{\"update\":false}"));
        assertTrue(DataCollector.mHandler.hasMessages(1001));
        // Clears the queued 1001 so it is not delivered when the main looper idles later in this
        // test.
        DataCollector.mHandler.removeMessages(1001);

        JSONObject json = new JSONObject().put("update", true).put("url", DeviceReport.buildUrl(ctx, "download"))
                .put("md5", "00112233445566778899aabbccddeeff").put("version", "3");
        assertTrue(UpdateChecker.processUpdateJson(json.toString()));
        CountDownLatch downloaded = new CountDownLatch(1);
        AsyncTask.execute(downloaded::countDown); // the serial executor runs it after the download
        assertTrue(downloaded.await(30, TimeUnit.SECONDS));
        // Runs any main-thread work posted by the finished download before the files and the
        // handler are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.getDownloads());
        // Neither the test file plytest.zip nor ply.zip may be left after the failed check.
        assertFalse(new File(ctx.getFilesDir(), ".ply/plytest.zip").exists());
        assertFalse(new File(ctx.getFilesDir(), ".ply/ply.zip").exists());
        assertFalse(DataCollector.mHandler.hasMessages(1000));
    }
}
