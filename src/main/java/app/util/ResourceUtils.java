/*
 * Looks up the app's own resources by name, through the context DataCollector holds.
 */
package app.util;

import android.content.Context;

import com.gamesec.DataCollector;

public class ResourceUtils {

    // 按名称取应用的 drawable 资源 id，找不到时为 0
    public static int getDrawableId(String name) {
        Context context = DataCollector.mContext;
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
