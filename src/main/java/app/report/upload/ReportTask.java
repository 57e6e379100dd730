/*
 * When run, builds one JSON report around a caller-supplied payload and posts it to the URL
 * DeviceReport builds for "collect". The body has two parts. "info" wraps the payload under the
 * event name "sec.dynamic.report". "base" carries app, device, locale and user identifiers
 * gathered from DeviceReport, DeviceInfo and SecureHelper. A JSONException stops filling partway,
 * but the post still happens with whatever the body holds at that point, possibly nothing.
 */
package app.report.upload;

import app.http.CloudConfig;
import app.http.DeviceReport;
import app.security.SecureHelper;
import app.sysinfo.DeviceInfo;

import android.content.Context;

import com.gamesec.pupReceiver.puprev;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportTask implements Runnable {
    public final Context context;
    public final JSONObject data;

    public ReportTask(puprev receiver, Context context, JSONObject data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public void run() {
        String url = DeviceReport.buildUrl(this.context, "collect");
        JSONObject headers = DeviceReport.buildHeaders();
        Context ctx = this.context;
        JSONObject payload = this.data;
        JSONObject info = new JSONObject();
        JSONObject body = new JSONObject();
        JSONObject base = new JSONObject();

        try {
            // "sv" defaults to an empty string. It becomes an integer only when .ply/ver.ext in
            // the app files dir exists and has a non-empty first line. A first line that is not an
            // integer makes parseInt throw NumberFormatException, which the JSONException handler
            // does not catch, so run exits before posting.
            base.put("sv", "");
            File versionFile = new File(ctx.getFilesDir(), ".ply/ver.ext");
            String version;
            if (versionFile.exists()) {
                version = DeviceReport.readFirstLine(versionFile);
                if (version != null && !"".equals(version)) {
                    base.put("sv", Integer.parseInt(version));
                }
            }

            info.put("event", "sec.dynamic.report");
            // The payload object is nested as-is, so changes made to it before this point appear
            // in the report.
            info.put("data", payload);
            base.put("pkg", ctx.getPackageName());
            base.put("uuid", DeviceReport.getUtdid());
            base.put("sdkver", "1.0.2");
            base.put("pf", "android");
            base.put("co", DeviceInfo.getCountryCode(ctx));
            base.put("tm", DeviceReport.getTimestamp());
            base.put("osver", DeviceReport.getOsVersion());
            base.put("appver", DeviceReport.getGameVersion());
            base.put("channel", DeviceReport.getChannelId());
            base.put("subCh", DeviceReport.getSubChannel());
            base.put("vno", DeviceReport.generateUuid());
            base.put("bseq", "");
            base.put("lang", DeviceReport.getLanguageTag());
            base.put("userId", DeviceReport.getUserId());
            base.put("id", SecureHelper.getMacAddress(ctx));
            base.put("region", DeviceReport.getRegion());
            base.put("projCode", DeviceReport.getProduct());
            base.put("gid", DeviceReport.getGameId());
            body.put("base", base);
            body.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached even after a JSONException, so a partly filled body can be sent.
        CloudConfig.post(url, headers, body);
    }
}
