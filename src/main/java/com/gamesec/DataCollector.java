/*
 * The gamesec hub. Built by the host SDK with its Uploader and GameDataLoader; start() registers
 * the sensor collector and starts the UpdateChecker thread. Messages on the main thread: 4 asks
 * the server for a policy update, 1000 (update installed) and 1001 (no update) start the
 * UpdateScheduler polling for .ply/ply.zip. PolicyTask runs the collectors a policy package names
 * and hands the result to puprev; OnEvent commits every collector's data and the game values
 * through the Uploader, off the main thread.
 */
package com.gamesec;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.cpu.CpuInfo;
import app.device.DeviceInfoCollector;
import app.device3.DeviceFeatures;
import app.http.CloudConfig;
import app.http.DeviceReport;
import app.image.match.RootChecker;
import app.screen.ScreenInfo;
import app.sensor.SensorCollector;
import app.update.UpdateChecker;
import app.update.UpdateScheduler;
import app.wifi.WifiInfoCollector;

import com.gamesec.pupReceiver.puprev;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataCollector {
    /**
     * Stack traces of collector failures, keyed by the time they were caught; written from the
     * collector threads.
     */
    public static Map<String, String> mExceptionInfo = new ConcurrentHashMap<>();
    public static Context mContext;

    /** Collector names a policy may list (policy.json "collect"); OnEvent runs them all. */
    public static final String[] COLLECTORS = {"cpu", "device", "build", "identity", "features",
            "screen", "sensor", "wifi", "root"};
    /** Game values asked of the GameDataLoader for OnEvent (the host SDK's query keys). */
    public static final String[] GAME_KEYS = {DeviceReport.KEY_USER_ID, DeviceReport.KEY_REGION,
            DeviceReport.KEY_GAMEID, DeviceReport.KEY_PRODUCT, DeviceReport.KEY_GAME_VERSION,
            DeviceReport.KEY_CHANNEL_ID, DeviceReport.KEY_SUB_CHANNEL_ID, DeviceReport.KEY_UTDID,
            DeviceReport.KEY_VANGUARD_CONFIG};

    public static Handler mHandler;
    public static SensorCollector mSensorCollector;
    public static final ExecutorService mWorker = Executors.newSingleThreadExecutor();

    public final Uploader mUploader;
    public final GameDataLoader mDataLoader;
    public final boolean mOversean;

    private DataCollector(DataCollectBuilder builder) {
        mContext = builder.context;
        mUploader = builder.uploader;
        mDataLoader = builder.dataLoader;
        mOversean = builder.oversean;
        DeviceReport.setDataLoader(mDataLoader);
        DeviceReport.setOversean(mOversean);
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 4:
                        requestUpdate();
                        break;
                    case 1000:
                    case 1001:
                        UpdateScheduler scheduler = UpdateScheduler.getInstance();
                        scheduler.stopPolling();
                        scheduler.startPolling(msg.what);
                        break;
                }
            }
        };
    }

    public static class DataCollectBuilder {
        public final Context context;
        public final Uploader uploader;
        public GameDataLoader dataLoader;
        public boolean oversean;

        public DataCollectBuilder(Context context, Uploader uploader) {
            this.context = context;
            this.uploader = uploader;
        }

        public DataCollectBuilder dataLoader(GameDataLoader loader) {
            this.dataLoader = loader;
            return this;
        }

        public DataCollectBuilder setOversean(boolean oversean) {
            this.oversean = oversean;
            return this;
        }

        public DataCollector build() {
            return new DataCollector(this);
        }
    }

    public void start() {
        // 传感器先注册，事件上报时已有读数；再次启动时先注销上一个
        if (mSensorCollector != null)
            mSensorCollector.sensorManager.unregisterListener(mSensorCollector);
        mSensorCollector = new SensorCollector(mContext);
        new UpdateChecker(mContext).start();
    }

    public static void sendMsgHandler(int what) {
        if (mHandler != null)
            mHandler.sendEmptyMessage(what);
    }

    /**
     * Asks the "update" address whether a newer policy package exists, sending the installed
     * version as "sv"; the reply body goes to UpdateChecker.processUpdateJson. When the server
     * cannot answer, the installed package is polled as it is (1001).
     */
    public static void requestUpdate() {
        try {
            JSONObject base = new JSONObject();
            String version = DeviceReport.readFirstLine(new File(mContext.getFilesDir(), ".ply/ver.ext"));
            base.put("sv", version == null ? "" : version);
            base.put("pkg", mContext.getPackageName());
            base.put("pf", "android");
            base.put("uuid", DeviceReport.getUtdid());
            base.put("gid", DeviceReport.getGameId());
            base.put("appver", DeviceReport.getGameVersion());
            JSONObject body = new JSONObject();
            body.put("base", base);
            CloudConfig.post(DeviceReport.buildUrl(mContext, "update"), DeviceReport.buildHeaders(), body,
                    new CloudConfig.ResponseListener() {
                        @Override
                        public void onResponse(JSONObject response, byte[] bytes) {
                            if (response.optInt("status") == 200 && bytes != null) {
                                UpdateChecker.processUpdateJson(new String(bytes, StandardCharsets.UTF_8));
                            } else {
                                Log.e("gamesec", "update request failed: " + response);
                                sendMsgHandler(1001);
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e("gamesec", Log.getStackTraceString(e));
        }
    }

    /**
     * Runs the policy package at path: a zip whose policy.json names the collectors to run
     * ({"version": n, "collect": ["cpu", "wifi", ...]}); their data goes to puprev.
     */
    public static void PolicyTask(String path) {
        try (ZipFile zip = new ZipFile(path)) {
            ZipEntry entry = zip.getEntry("policy.json");
            JSONObject policy;
            try (InputStream is = zip.getInputStream(entry)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = is.read(buffer)) != -1)
                    out.write(buffer, 0, read);
                policy = new JSONObject(out.toString("UTF-8"));
            }
            JSONArray names = policy.optJSONArray("collect");
            Map<String, Object> result = new HashMap<>();
            for (int i = 0; names != null && i < names.length(); i++) {
                Object data = collect(names.optString(i));
                if (data != null)
                    result.put(names.optString(i), data);
            }
            new puprev().onReceive(mContext, new JSONObject(result));
        } catch (Exception e) {
            mExceptionInfo.put(String.valueOf(System.currentTimeMillis()), Log.getStackTraceString(e));
        }
    }

    /**
     * One collector's data by name, null for an unknown name or a failed collector.
     */
    public static Object collect(String name) {
        try {
            switch (name) {
                case "cpu":
                    return new CpuInfo(mContext).collectInfo();
                case "device":
                    return new DeviceInfoCollector(mContext).collectInfo();
                case "build":
                    return new app.device.info.DeviceInfo(mContext).collectInfo();
                case "identity":
                    return new app.device2.DeviceInfo(mContext).collectInfo();
                case "features":
                    return new DeviceFeatures(mContext).getFeatures();
                case "screen":
                    return new ScreenInfo(mContext).collectInfo();
                case "sensor":
                    if (mSensorCollector == null)
                        mSensorCollector = new SensorCollector(mContext);
                    return mSensorCollector.getSensorInfo();
                case "wifi":
                    return new WifiInfoCollector(mContext).getWifiInfo();
                case "root":
                    return RootChecker.isDeviceRooted(mContext);
            }
        } catch (Exception e) {
            mExceptionInfo.put(String.valueOf(System.currentTimeMillis()), Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Commits, under eventName ("init", "update", "vanguard_config"), every collector's data, the
     * game values and the failures caught so far.
     */
    public void OnEvent(final String eventName) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> info = new HashMap<>();
                for (String name : COLLECTORS) {
                    Object data = collect(name);
                    if (data != null)
                        info.put(name, data);
                }
                for (String key : GAME_KEYS) {
                    String value = mDataLoader == null ? null : mDataLoader.query(key);
                    if (value != null)
                        info.put(key, value);
                }
                info.put("exception", new HashMap<>(mExceptionInfo));
                mUploader.commitEvent(eventName, info, true);
            }
        });
    }
}
