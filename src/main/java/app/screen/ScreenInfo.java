/*
 * Describes the device's screen in a string map with fixed keys. Values come from the stored
 * context's resources, the window manager's default display and the system brightness setting. The
 * constructor sets the static context and the resources. collectInfo then replaces metrics with
 * the resources' DisplayMetrics before deriving physical size and the density figures. Every value
 * is stored as a string.
 */
package app.screen;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.HashMap;

/**
 * Extract information of device's screen
 */
public class ScreenInfo {

    /**
     * Static, so the context from the most recent constructor is used by every instance.
     */
    public static Context context;
    public Resources resources;
    /**
     * Replaced by the resources' metrics in collectInfo; readings taken before that call see empty
     * metrics.
     */
    public DisplayMetrics metrics = new DisplayMetrics();
    public HashMap<String, String> info;

    public ScreenInfo(Context c) {
        context = c;
        resources = context.getResources();
        info = new HashMap<>();
    }

    public static int getBrightness(Context cx) {
        // Returns the system brightness setting, or 125 when the setting has no value.
        return Settings.System.getInt(cx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                125);
    }

    /**
     * Collect needed screen information
     *
     * @return the collected data in a key-value format
     */
    public HashMap<String, String> collectInfo() {
        WindowManager ws = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = ws.getDefaultDisplay();
        String size;
        // Keeps only the size bits of screenLayout. Extra-large and undefined layouts fall to the
        // default branch.
        switch (resources.getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                size = "Large screen";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                size = "Normal screen";
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                size = "Small screen";
                break;
            default:
                size = "unkown";
        }
        metrics = resources.getDisplayMetrics();
        // Diagonal in inches from each side's pixels divided by its dpi. For example, 1080 px at
        // 400 xdpi is 2.7 in and 1920 px at 400 ydpi is 4.8 in. The square root of 7.29 plus 23.04
        // gives about 5.51.
        double x = Math.pow((double) metrics.widthPixels / metrics.xdpi, 2);
        double y = Math.pow((double) metrics.heightPixels / metrics.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        String orientation;
        // Orientations other than portrait and landscape are reported as "Undefined".
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = "Portrait";
        } else if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = "Landscape";
        } else {
            orientation = "Undefined";
        }
        float refreshRate = display.getRefreshRate();
        String name = "";
        // Display.getName exists only from API 17, so on older releases the stored name stays
        // empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            name = display.getName();
        }

        info.put("screen_size", size);
        info.put("physical_size", String.valueOf(screenInches));
        info.put("orientation", orientation);
        info.put("resolution", getResolution(context));
        info.put("refresh_rate", String.valueOf(refreshRate));
        info.put("name", name);
        info.put("brightness", String.valueOf(getBrightness(context)));

        float density = metrics.density;
        int dpi = metrics.densityDpi;
        float sd = metrics.scaledDensity;
        float xdpi = metrics.xdpi;
        float ydpi = metrics.ydpi;
        info.put("density", String.valueOf(density));
        info.put("densityDpi", String.valueOf(dpi));
        // Stores both axes as one "xdpi,ydpi" string, such as "403.4,403.0".
        info.put("dpi", String.valueOf(xdpi) + "," + String.valueOf(ydpi));
        info.put("Scaled_density", String.valueOf(sd));
        return info;
    }

    /**
     * @param c a context
     * @return a string of the screen's resolution
     */
    public static String getResolution(Context c) {
        // Reads fresh metrics from the given context rather than the metrics field. For example,
        // 1080 by 2220 pixels gives "1080x2220".
        Resources resources = c.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        return String.valueOf(width) + "x" + String.valueOf(height);
    }
}
