/*
 * Paths and package names that RootChecker looks for. binaryPaths are directories (ending in "/")
 * searched for su, busybox and magisk.
 */
package app.util;

public class RootIndicators {

    // 常见 root 残留文件
    public static String[] rootFilePaths = {
            "/system/app/Superuser.apk",
            "/system/app/SuperSU.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/system/xbin/daemonsu",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/su/bin/su",
            "/system/etc/init.d/99SuperSUDaemon",
            "/data/adb/magisk",
    };

    // 可能放置 su / busybox / magisk 的目录
    public static String[] binaryPaths = {
            "/data/local/",
            "/data/local/bin/",
            "/data/local/xbin/",
            "/sbin/",
            "/su/bin/",
            "/system/bin/",
            "/system/bin/.ext/",
            "/system/bin/failsafe/",
            "/system/sd/xbin/",
            "/system/xbin/",
            "/vendor/bin/",
    };

    // root 管理类应用包名
    public static String[] rootPackages = {
            "com.noshufou.android.su",
            "com.noshufou.android.su.elite",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "com.thirdparty.superuser",
            "com.yellowes.su",
            "com.topjohnwu.magisk",
            "com.kingroot.kinguser",
            "com.kingo.root",
            "com.zhiqupk.root.global",
    };

    // 不应以 rw 挂载的系统分区
    public static String[] systemMountPaths = {
            "/system",
            "/system/bin",
            "/system/sbin",
            "/system/xbin",
            "/vendor/bin",
            "/sbin",
            "/etc",
    };
}
