/*
 * Helpers shared by the gamesec collectors: Android system properties, the device MAC address and
 * an average hash of a bitmap that RootChecker.isSimilarImage compares.
 */
package app.security;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.image.match.LocalImage;
import app.wifi.WifiInfoCollector;

public class SecureHelper {
    /** Side of the grid the average hash is taken over; the hash has HASH_SIZE² characters. */
    private static final int HASH_SIZE = 8;

    // 读取系统属性，未设置时返回 null
    public static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            String value = (String) clazz.getMethod("get", String.class).invoke(null, key);
            return TextUtils.isEmpty(value) ? null : value;
        } catch (Exception e) {
            Log.e("gamesec", Log.getStackTraceString(e));
            return null;
        }
    }

    public static String getSystemPropertyOr(String key, String def) {
        String value = getSystemProperty(key);
        return value == null ? def : value;
    }

    // 网卡物理地址：与 WifiInfoCollector.getWifiInfo 相同，先 wlan0 再 eth0
    public static String getMacAddress(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            return wifiManager.getConnectionInfo().getMacAddress();
        }
        String mac = WifiInfoCollector.getMacAddress("wlan0");
        if (TextUtils.isEmpty(mac)) {
            mac = WifiInfoCollector.getMacAddress("eth0");
        }
        return mac;
    }

    /**
     * Average hash: the bitmap is cut into an 8×8 grid, each cell's mean grey level is compared
     * with the mean of all cells, and the result is 64 characters of '1' (at or above) and '0'.
     * pixelCount is the bitmap's width times height.
     */
    public static LocalImage computeImageHash(Bitmap bitmap, String filePath, long fileSize, String extra) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int[] cells = new int[HASH_SIZE * HASH_SIZE];
        long total = 0;
        for (int cy = 0; cy < HASH_SIZE; cy++) {
            int y0 = cy * height / HASH_SIZE;
            int y1 = Math.max(y0 + 1, (cy + 1) * height / HASH_SIZE);
            for (int cx = 0; cx < HASH_SIZE; cx++) {
                int x0 = cx * width / HASH_SIZE;
                int x1 = Math.max(x0 + 1, (cx + 1) * width / HASH_SIZE);
                long sum = 0;
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        sum += grey(pixels[y * width + x]);
                    }
                }
                int mean = (int) (sum / ((long) (y1 - y0) * (x1 - x0)));
                cells[cy * HASH_SIZE + cx] = mean;
                total += mean;
            }
        }

        long average = total / cells.length;
        StringBuilder hash = new StringBuilder(cells.length);
        for (int cell : cells) {
            hash.append(cell >= average ? '1' : '0');
        }

        LocalImage image = new LocalImage(hash.toString(), filePath, fileSize, extra);
        image.pixelCount = width * height;
        return image;
    }

    // 灰度，透明像素按黑色计
    private static int grey(int argb) {
        int alpha = (argb >>> 24) & 0xff;
        int r = ((argb >> 16) & 0xff) * alpha / 255;
        int g = ((argb >> 8) & 0xff) * alpha / 255;
        int b = (argb & 0xff) * alpha / 255;
        return (r * 299 + g * 587 + b * 114) / 1000;
    }
}
