/*
 * Holds the app id and source from InitParam, and fills SdkContext's game info from the
 * installed package.
 */
package cn.melbenex.sdk.core.module;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.melbenex.sdk.core.SdkContext;
import cn.melbenex.sdk.export.InitParam;

public class AppInfo {
    private static volatile String appId;
    private static volatile String source;

    public static void update(Context context, InitParam param) {
        if (param != null) {
            if (!TextUtils.isEmpty(param.appId)) appId = param.appId;
            if (!TextUtils.isEmpty(param.source)) source = param.source;
        }
        SdkContext.GameInfo game = SdkContext.getInstance().getGameInfo();
        game.packageName = context.getPackageName();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            game.versionName = pi.versionName;
            game.versionCode = pi.versionCode; // minSdk 21: getLongVersionCode needs 28
            game.name = String.valueOf(pi.applicationInfo.loadLabel(pm));
        } catch (PackageManager.NameNotFoundException e) {
            // 包信息读取失败，保留已有信息
        }
    }

    public static String getAppId() {
        return appId;
    }

    public static String getSource() {
        return source;
    }
}
