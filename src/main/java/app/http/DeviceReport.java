/*
 * Values every gamesec request carries. The server address is the app resource gamesec_server
 * (gamesec_server_oversea once setOversean(true)); the game values are asked of the
 * GameDataLoader the DataCollector was built with, under the host SDK's query keys.
 */
package app.http;

import android.content.Context;
import android.os.Build;

import com.gamesec.GameDataLoader;
import com.torbenix.game.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceReport {
    public static final String KEY_CHANNEL_ID = "channelId";
    public static final String KEY_GAMEID = "gameid";
    public static final String KEY_GAME_VERSION = "gameversion";
    public static final String KEY_PRODUCT = "product";
    public static final String KEY_REGION = "region";
    public static final String KEY_SUB_CHANNEL_ID = "subCh";
    public static final String KEY_USER_ID = "userid";
    public static final String KEY_UTDID = "utdid";
    public static final String KEY_VANGUARD_CONFIG = "vanguardConfig";

    public static volatile GameDataLoader dataLoader;
    public static volatile boolean oversean = false;

    public static void setDataLoader(GameDataLoader loader) {
        dataLoader = loader;
    }

    public static void setOversean(boolean value) {
        oversean = value;
    }

    public static String buildUrl(Context context, String path) {
        return context.getString(oversean ? R.string.gamesec_server_oversea : R.string.gamesec_server) + path;
    }

    public static JSONObject buildHeaders() {
        JSONObject headers = new JSONObject();
        try {
            headers.put("Content-Type", "application/json; charset=utf-8");
            headers.put("Accept", "application/json");
        } catch (JSONException ignored) {
        }
        return headers;
    }

    /**
     * The first line of file, or null when it cannot be read.
     */
    public static String readFirstLine(File file) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            return line == null ? null : line.trim();
        } catch (Exception e) {
            return null;
        }
    }

    public static String query(String key) {
        GameDataLoader loader = dataLoader;
        return loader == null ? null : loader.query(key);
    }

    public static String getUtdid() {
        return query(KEY_UTDID);
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getGameVersion() {
        return query(KEY_GAME_VERSION);
    }

    public static String getChannelId() {
        return query(KEY_CHANNEL_ID);
    }

    public static String getSubChannel() {
        return query(KEY_SUB_CHANNEL_ID);
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    public static String getLanguageTag() {
        return Locale.getDefault().toLanguageTag();
    }

    public static String getUserId() {
        return query(KEY_USER_ID);
    }

    public static String getRegion() {
        return query(KEY_REGION);
    }

    public static String getProduct() {
        return query(KEY_PRODUCT);
    }

    public static String getGameId() {
        return query(KEY_GAMEID);
    }
}
