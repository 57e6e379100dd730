/*
 * The shared Gson (only @Expose fields) and conversions of JSON text to a Gson JsonObject; each
 * conversion gives null when the input is null or not a JSON object.
 */
package cn.melbenex.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class JsonUtil {
    private static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public static Gson getGson() {
        return gson;
    }

    public static JsonObject toJsonObject(String text) {
        if (text == null) return null;
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static JsonObject toJsonObject(byte[] data) {
        if (data == null) return null;
        return toJsonObject(new String(data, StandardCharsets.UTF_8));
    }

    public static JsonObject toJsonObject(JSONObject obj) {
        if (obj == null) return null;
        return toJsonObject(obj.toString());
    }
}
