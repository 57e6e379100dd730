/*
 * Scores how likely the device is rooted from several independent signals; isDeviceRooted returns
 * true once the score reaches 2. Checks add 1 or 2 points each: test-keys build tags,
 * Superuser.apk, ro.secure of 0, non-zero ro.debuggable, su/busybox/magisk binaries, listed
 * packages, an rw system mount, and finally a listed root file or a user app labelled "Manager"
 * whose icon resembles a bundled image. isDeviceRooted must run first because it stores the
 * context that hasInstalledPackage and the icon check read. Icon comparison goes through
 * SecureHelper.computeImageHash and isSimilarImage.
 */
package app.image.match;

import app.security.SecureHelper;
import app.util.ResourceUtils;
import app.util.RootIndicators;
import app.util.StreamDrainer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class RootChecker {
    /**
     * Set only by isDeviceRooted. Before that it is null, and hasInstalledPackage would throw
     * NullPointerException.
     */
    public static Context appContext;

    /**
     * Counts differing characters over the length of the first hash, so the second hash must be at
     * least as long or charAt throws. Images match when at most 5 positions differ and the
     * pixel-count ratio lies strictly between 0.8 and 1.2. For example, 1000 vs 900 gives 1.11
     * (match), while 1000 vs 800 gives 1.25 (no match). A zero count in b gives NaN or infinity,
     * which fails both bounds.
     */
    public static boolean isSimilarImage(LocalImage imageA, LocalImage imageB) {
        String hashA = imageA.sourceHashCode;
        String hashB = imageB.sourceHashCode;
        int len = hashA.length();
        int hammingDistance = 0;

        int m;
        for (m = 0; m < len; ++m) {
            if (hashA.charAt(m) != hashB.charAt(m)) {
                ++hammingDistance;
            }
        }

        double a = imageA.pixelCount;
        double b = imageB.pixelCount;
        double avgPixsProportion = a / b;
        boolean avgSimilar = avgPixsProportion < 1.2 && avgPixsProportion > 0.8;
        return hammingDistance <= 5 && avgSimilar;
    }

    public static boolean hasNetstatAnomaly() {
        // "-x" limits netstat to Unix domain sockets, whose abstract names start with "@".
        String[] cmd = new String[]{"netstat", "-x"};
        String output;

        try {
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec(cmd);
            // Standard error is drained on its own thread so the process cannot stall on a full
            // error pipe while stdout is read.
            new Thread(new StreamDrainer(process.getErrorStream(), "ErrorStream")).start();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(process.getInputStream());
            InputStreamReader inputStreamReader = new InputStreamReader(bufferedInputStream, "GBK");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder builder = new StringBuilder();

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
                // Lines are joined with the two-character marker "/n" and split on the same marker
                // below.
                builder.append("/n");
            }

            bufferedReader.close();
            process.destroy();
            output = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed run leaves the output empty, so the scan finds nothing and returns false.
            output = "";
        }

        String[] lines = output.split("/n");
        int len = lines.length;

        for (int i = 0; i < len; ++i) {
            String line = lines[i];

            if (line.contains("@")) {
                // The substring keeps the "@". For example, "@" plus 32 hex digits passes, while
                // "@/dev/socket/x" fails on "/".
                String subLine = line.substring(line.indexOf("@"));
                // an abstract socket named "@" followed by 32 plain characters
                if (!subLine.contains("-") && !subLine.contains(".") && !subLine.contains("/") && !subLine.contains(" ") && 33 == subLine.length()) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isSecureDisabled() {
        String s = SecureHelper.getSystemProperty("ro.secure");
        // True only when the property reads exactly "0". Null or any other value gives false.
        return s != null && "0".equals(s);
    }

    public static boolean isDeviceRooted(Context context) {
        boolean bRet;
        appContext = context;
        // Build tags containing "test-keys" start the score at 2.
        boolean hasTestKeys = Build.TAGS != null && Build.TAGS.contains("test-keys");
        int score;
        if (hasTestKeys) {
            score = 2;
        } else {
            score = 0;
        }

        boolean hasSuperuserApk = false;

        try {
            File f = new File("/system/app/Superuser.apk");
            if (f.exists()) {
                hasSuperuserApk = true;
            } else {
                hasSuperuserApk = false;
            }
        } catch (Exception e) {
            Log.e("gamesec", Log.getStackTraceString(e));
        }

        if (hasSuperuserApk) {
            score += 2;
        }

        if (isSecureDisabled()) {
            ++score;
        }

        String debuggableProp = SecureHelper.getSystemProperty("ro.debuggable");
        // A missing property counts as not debuggable. Any value other than "0", e.g. "1", adds
        // one point.
        boolean isDebuggable = debuggableProp != null && !debuggableProp.equals("0");
        if (isDebuggable) {
            ++score;
        }

        // Short-circuits, so at most 2 points are added however many of the three names exist.
        if (hasSuBinary("su") || hasSuBinary("busybox") || hasSuBinary("magisk")) {
            score += 2;
        }

        List<String> rootPackages = new ArrayList<>();
        // Copied into a list to fit hasInstalledPackage's List parameter.
        rootPackages.addAll(Arrays.asList(RootIndicators.rootPackages));
        if (hasInstalledPackage(rootPackages)) {
            score += 2;
        }

        if (hasWritableSystemMount()) {
            score += 2;
        }

        String[] rootFiles = RootIndicators.rootFilePaths;
        int fileCount = rootFiles.length;
        int fileIndex = 0;

        boolean foundRootTrace;
        // Walks rootFilePaths. The first path that exists sets foundRootTrace and leaves the loop.
        // If none exists, the Manager icon check runs once and its result is used instead.
        while (true) {
            if (fileIndex >= fileCount) {
                // No root file found: look for a user app named "Manager" whose icon matches the bundled reference icon
                PackageManager pm = appContext.getPackageManager();
                List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES);
                Iterator<ApplicationInfo> iterator = packages.iterator();
                boolean managerFound = false;

                while (iterator.hasNext()) {
                    ApplicationInfo packageInfo = iterator.next();
                    // Only non-system apps are examined.
                    if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                        Bitmap icon = null;
                        Drawable iconDrawable = pm.getApplicationIcon(packageInfo);
                        String appName = "";

                        try {
                            appName = pm.getApplicationLabel(packageInfo).toString();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        if (appName == null) {
                            appName = "";
                        }

                        String pkgName = packageInfo.packageName;
                        // Both conditions must hold: the label is exactly "Manager" and the
                        // package name is exactly 20 characters long.
                        if (appName.equals("Manager") && pkgName.length() == 20) {
                            Bitmap bitmap;
                            // A bitmap drawable is used directly. Any other drawable is drawn onto
                            // an ARGB_8888 canvas at its intrinsic size, or 1×1 when it reports no
                            // size (e.g. −1 for a plain colour drawable).
                            if (iconDrawable instanceof BitmapDrawable && (icon = ((BitmapDrawable) iconDrawable).getBitmap()) != null) {
                                bitmap = ((BitmapDrawable) iconDrawable).getBitmap();
                            } else {
                                if (iconDrawable.getIntrinsicWidth() > 0 && iconDrawable.getIntrinsicHeight() > 0) {
                                    bitmap = Bitmap.createBitmap(iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                                } else {
                                    bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                                }

                                Canvas canvas = new Canvas(bitmap);
                                iconDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                                iconDrawable.draw(canvas);
                            }

                            ByteArrayOutputStream pngStream = new ByteArrayOutputStream();
                            // Encodes to PNG, which is lossless so 90 has no effect, and decodes
                            // the bytes into a new Bitmap that is then hashed.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, pngStream);
                            icon = BitmapFactory.decodeByteArray(pngStream.toByteArray(), 0, pngStream.toByteArray().length);

                            InputStream is;
                            try {
                                is = appContext.getResources().openRawResource(ResourceUtils.getDrawableId("riskdatacollect_mg"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                // a reference icon that cannot be opened counts as a match
                                managerFound = true;
                                break;
                            }

                            // A null stream is also taken as a match and ends the app search.
                            if (is == null) {
                                managerFound = true;
                                break;
                            }

                            try (is) {
                                // The raw resource is read in full, whatever available() reports.
                                ByteArrayOutputStream refStream = new ByteArrayOutputStream();
                                byte[] chunk = new byte[8192];
                                int readCount;
                                while ((readCount = is.read(chunk)) != -1) {
                                    refStream.write(chunk, 0, readCount);
                                }
                                byte[] buff = refStream.toByteArray();

                                Bitmap iconSrc = BitmapFactory.decodeByteArray(buff, 0, buff.length);
                                LocalImage installedHash = SecureHelper.computeImageHash(icon, "", 0L, "");
                                LocalImage referenceHash = SecureHelper.computeImageHash(iconSrc, "", 0L, "");
                                boolean isSimilar = isSimilarImage(installedHash, referenceHash);
                                // Below API 28 an icon match also needs hasNetstatAnomaly; from 28
                                // on, similarity alone is enough. An app that fails, or whose
                                // resource read throws IOException, moves the search to the next
                                // app.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                                    if (!hasNetstatAnomaly() || !isSimilar) {
                                        continue;
                                    }
                                } else if (!isSimilar) {
                                    continue;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                continue;
                            }

                            // The first app that qualifies ends the search.
                            managerFound = true;
                            break;
                        }
                    }
                }

                if (managerFound) {
                    foundRootTrace = true;
                    break;
                }

                foundRootTrace = false;
                break;
            }

            String pathName = rootFiles[fileIndex];

            if ((new File(pathName)).exists()) {
                foundRootTrace = true;
                break;
            } else {
                ++fileIndex;
            }
        }

        int total = score;
        if (foundRootTrace) {
            // A root file or qualifying app adds 2. Examples: test-keys alone scores 2, so rooted;
            // ro.secure=0 plus ro.debuggable=1 scores 1+1, so rooted; debuggable alone scores 1,
            // so not rooted.
            total = score + 2;
        }
        if (total >= 2) {
            bRet = true;
        }

        else {
            bRet = false;
        }
        return bRet;
    }

    public static boolean hasSuBinary(String filename) {
        // Looks for the file name in every directory of RootIndicators.binaryPaths without
        // stopping early. Once any directory has it, found stays true for the remaining
        // iterations.
        String[] binaryDirs = RootIndicators.binaryPaths;
        int dirCount = binaryDirs.length;
        boolean found = false;

        for (int i = 0; i < dirCount; ++i) {
            String dir = binaryDirs[i];
            if ((new File(dir, filename)).exists()) {
                found = true;
            }
        }

        return found;
    }

    public static boolean hasInstalledPackage(List<String> packageList) {
        // A successful getPackageInfo means the package is installed. NameNotFoundException leaves
        // the running result unchanged, so one hit anywhere in the list gives true, and an empty
        // list gives false.
        PackageManager pm = appContext.getPackageManager();
        boolean found = false;

        Iterator<String> iterator = packageList.iterator();

        while (iterator.hasNext()) {
            String packageName = iterator.next();

            try {
                pm.getPackageInfo(packageName, 0);
                found = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        return found;
    }

    public static boolean hasWritableSystemMount() {
        String[] mountLines = null;

        try {
            Process process = Runtime.getRuntime().exec("mount");
            InputStream inputStream = process.getInputStream();
            if (inputStream != null) {
                // The "\\A" delimiter makes next() return all of stdout as one token. Empty output
                // throws NoSuchElementException, which is reported as false.
                try (Scanner scanner = (new Scanner(inputStream)).useDelimiter("\\A")) {
                    String output = scanner.next();
                    mountLines = output.split("\n");
                } finally {
                    process.destroy();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (NoSuchElementException e) {
            e.printStackTrace();
            return false;
        }

        if (mountLines == null) {
            return false;
        } else {
            boolean writable = false;
            int lineCount = mountLines.length;

            for (int i = 0; i < lineCount; ++i) {
                String mountLine = mountLines[i];
                // Splits on single spaces, expecting device, mount point, type and options. For
                // example, "/dev/block/dm-0 /system ext4 rw,seclabel 0 0" gives mount point
                // /system and options "rw,seclabel". Lines with fewer than four fields are logged
                // and skipped.
                String[] fields = mountLine.split(" ");
                if (fields.length < 4) {
                    Log.e("gamesec", "Error formatting mount line: " + mountLine);
                } else {
                    String mountPoint = fields[1];
                    String options = fields[3];
                    String[] systemPaths = RootIndicators.systemMountPaths;
                    int pathCount = systemPaths.length;

                    for (int j = 0; j < pathCount; ++j) {
                        String systemPath = systemPaths[j];
                        if (mountPoint.equalsIgnoreCase(systemPath)) {
                            // Only a whole "rw" option counts, compared case-insensitively. The
                            // break leaves just this option loop, so every line and path is still
                            // checked.
                            String[] flags = options.split(",");
                            int flagCount = flags.length;
                            int k = 0;

                            while (true) {
                                if (k >= flagCount) {
                                    break;
                                }

                                String flag = flags[k];
                                if (flag.equalsIgnoreCase("rw")) {
                                    Log.e("gamesec", systemPath + " path is mounted with rw permissions! " + mountLine);
                                    writable = true;
                                    break;
                                }

                                ++k;
                            }
                        }
                    }
                }
            }

            return writable;
        }
    }
}
