/*
 * Checks RootChecker from three sides: build tags and system properties, known root packages, and
 * installed apps whose icon matches a bundled reference image. It also pins the image-similarity
 * thresholds.
 */
package app.image.match;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.gamesec.DataCollector;
import com.torbenix.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class RootCheckerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Each call overrides all three inputs, so earlier cases do not leak into later ones.
     */
    private boolean rooted(String tags, String secure, String debuggable) {
        ShadowBuild.setTags(tags);
        ShadowSystemProperties.override("ro.secure", secure);
        ShadowSystemProperties.override("ro.debuggable", debuggable);
        return RootChecker.isDeviceRooted(ctx);
    }

    private static PackageInfo app(String packageName, String label) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = packageName;
        pi.applicationInfo.nonLocalizedLabel = label;
        return pi;
    }

    @Test
    public void scoresBuildTagsPropertiesAndRootPackages() {
        // test-keys alone counts as rooted, as does secure 0 with debuggable 1. Debuggable 1 while
        // secure is 1 does not.
        assertFalse(rooted("release-keys", "1", "0"));
        assertTrue(rooted("test-keys", "1", "0"));
        assertTrue(rooted("release-keys", "0", "1"));
        assertFalse(rooted("release-keys", "1", "1"));
        // Installing this package makes an otherwise clean build count as rooted.
        shadowOf(ctx.getPackageManager()).installPackage(app("com.topjohnwu.magisk", "Magisk"));
        assertTrue(rooted("release-keys", "1", "0"));
    }

    @Test
    public void managerAppWithReferenceIconIsRootTrace() {
        // The static context on DataCollector is set before the icon path runs.
        DataCollector.mContext = ctx;
        Bitmap reference = BitmapFactory.decodeStream(ctx.getResources().openRawResource(R.drawable.riskdatacollect_mg));
        // The bitmap has the reference's size, with its left half white and the rest transparent,
        // so its content differs from the reference.
        Bitmap other = Bitmap.createBitmap(reference.getWidth(), reference.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < other.getWidth() / 2; x++) {
            for (int y = 0; y < other.getHeight(); y++) {
                other.setPixel(x, y, Color.WHITE);
            }
        }
        String pkg = "com.example.managerx";
        shadowOf(ctx.getPackageManager()).installPackage(app(pkg, "Manager"));
        shadowOf(ctx.getPackageManager()).setApplicationIcon(pkg, new BitmapDrawable(ctx.getResources(), other));
        // An unknown label with a different icon is not a root trace. The same app with the
        // reference icon is.
        assertFalse(rooted("release-keys", "1", "0"));
        shadowOf(ctx.getPackageManager()).setApplicationIcon(pkg, new BitmapDrawable(ctx.getResources(), reference));
        assertTrue(rooted("release-keys", "1", "0"));
    }

    private static boolean similar(String hashB, int pixelsA, int pixelsB) {
        // Image a's hash is 64 zeros, so the Hamming distance equals the count of '1' characters
        // in hashB.
        LocalImage a = new LocalImage("0".repeat(64), "", 0L, "");
        LocalImage b = new LocalImage(hashB, "", 0L, "");
        a.pixelCount = pixelsA;
        b.pixelCount = pixelsB;
        return RootChecker.isSimilarImage(a, b);
    }

    @Test
    public void similarityNeedsHammingAtMostFiveAndPixelRatioStrictlyWithinBounds() {
        String five = "1".repeat(5) + "0".repeat(59);
        // Five differing bits with 900 of 1000 pixels pass, and six bits fail. A ratio of 800/1000
        // fails in either order, while 850/1000 passes, so 0.8 itself is outside the allowed
        // range.
        assertTrue(similar(five, 1000, 900));
        assertFalse(similar("1".repeat(6) + "0".repeat(58), 1000, 1000));
        assertFalse(similar(five, 1000, 800));
        assertFalse(similar(five, 800, 1000));
        assertTrue(similar(five, 850, 1000));
    }
}
