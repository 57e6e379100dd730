/*
 * Gathers facts about the host app and device into a string-keyed map: package name, version code
 * and name, whether the SIM is ready and its operator, last install or update time,
 * signing-certificate fields and a SHA-1 fingerprint of the signing certificate. The constructor
 * stores the context in a static field, and collectInfo reads that field, so the context of the
 * most recently constructed collector is the one used. The static helpers can also be called on
 * their own with any context. When a package lookup fails, the affected entry falls back to an
 * empty string or zero.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.gamesec.DataCollector;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;

public class DeviceInfoCollector {

    /**
     * Static, so each new collector replaces the context that collectInfo uses on every existing
     * instance.
     */
    public static Context appContext = null;
    /**
     * Created per instance and reused on each collectInfo call, so a later call overwrites the
     * same keys. Certificate keys from an earlier call remain if the certificate cannot be read
     * later.
     */
    public HashMap<String, Object> infoMap = null;

    public DeviceInfoCollector(Context context){
        appContext = context;
        infoMap = new HashMap<>();
    }

    // SIM 卡是否就绪
    public static boolean isSimReady(Context fromContext) {
        TelephonyManager mTelephonyManager = (TelephonyManager) fromContext.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service counts as not ready.
        if (null == mTelephonyManager) {
            return false;
        }

        // Only SIM_STATE_READY counts, so absent, locked or unknown states all give false.
        boolean isSimExist = (TelephonyManager.SIM_STATE_READY == mTelephonyManager.getSimState());

        return isSimExist;
    }

    // 获取应用版本名
    public static String getVersionName(Context context) {
        // Stays empty when the package cannot be found; versionName itself may be null, and then
        // null is returned.
        String pName = "";
        PackageManager manager = context.getPackageManager();
        String packName = context.getPackageName();
        try {
            PackageInfo info = manager.getPackageInfo(packName, 0);
            if (info != null) {
                pName = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("gamesec", Log.getStackTraceString(e));
            // Records the stack trace keyed by the current time in milliseconds.
            DataCollector.mExceptionInfo.put(String.valueOf(System.currentTimeMillis()), Log.getStackTraceString(e));
        }
        return pName;
    }

    // 获取签名证书
    public static X509Certificate getSignatureCert(Context fromContext) {
        byte[] cert = null;

        try {
            // Android 9 added signingInfo and deprecated the signatures array, so the field that
            // is read depends on the SDK level; in both branches only the first signer is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                cert = fromContext.getPackageManager().getPackageInfo(fromContext.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES)
                        .signingInfo.getApkContentsSigners()[0].toByteArray();
            } else {
                cert = fromContext.getPackageManager().getPackageInfo(fromContext.getPackageName(), PackageManager.GET_SIGNATURES)
                        .signatures[0].toByteArray();
            }
        } catch (Exception e) {
            // Any failure here, including an empty signer array, leaves cert null, so the method
            // returns null.
            e.printStackTrace();
        }

        if (null != cert) {
            // 转换 X.509 证书
            CertificateFactory certificateFactory = null;
            X509Certificate x509Cert = null;

            try {
                certificateFactory = CertificateFactory.getInstance("X.509");
                InputStream certStream = new ByteArrayInputStream(cert);
                // Parses the encoded certificate bytes; a parse failure falls through to return
                // null.
                x509Cert = (X509Certificate) certificateFactory.generateCertificate(certStream);

                return x509Cert;
            } catch (CertificateException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public HashMap<String, Object> collectInfo() {
        // 应用版本号、版本名信息
        int verCode = 0;
        String verName = DeviceInfoCollector.getVersionName(appContext);

        PackageManager manager = appContext.getPackageManager();
        String packName = appContext.getPackageName();
        try {
            PackageInfo info = manager.getPackageInfo(packName, 0);
            if (info != null) {
                // versionCode 在 android P （9.0）后需要更换方法
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // The cast keeps only the low 32 bits of the long code, dropping any major
                    // version held in the upper half.
                    verCode = (int) info.getLongVersionCode();
                } else {
                    verCode = info.versionCode;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("gamesec", Log.getStackTraceString(e));
            DataCollector.mExceptionInfo.put(String.valueOf(System.currentTimeMillis()), Log.getStackTraceString(e));
        }

        // 获取包名
        infoMap.put("package_name", packName);
        // Stored as a decimal string; 0 means the lookup failed.
        infoMap.put("version_code", String.valueOf(verCode));
        infoMap.put("version_name", verName);

        // SIM 卡是否存在
        infoMap.put("sim_state", String.valueOf(DeviceInfoCollector.isSimReady(appContext)));

        // 运营商
        String simOperator = "";
        // The SIM state is queried again rather than reusing the value stored above, so the two
        // can differ if the state changes between the calls.
        if (DeviceInfoCollector.isSimReady(appContext)) {
            TelephonyManager mTelephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (null != mTelephonyManager) {
                // getSimOperator gives the MCC followed by the MNC of the SIM provider.
                simOperator = mTelephonyManager.getSimOperator();
                if (null == simOperator) {
                    simOperator = "";
                }
            }
        }
        infoMap.put("sim_operator", simOperator);

        // app 安装/更新时间 (lastUpdateTime)
        String currentAppInstallTime = "";
        try {
            PackageInfo packageInfo = appContext.getPackageManager().
                    getPackageInfo(appContext.getPackageName(),
                            PackageManager.GET_PERMISSIONS);

            // lastUpdateTime is in milliseconds since the epoch and is stored as a decimal string.
            currentAppInstallTime = String.valueOf(packageInfo.lastUpdateTime);
        } catch (Exception e) {
            Log.e("gamesec", Log.getStackTraceString(e));
            DataCollector.mExceptionInfo.put(String.valueOf(System.currentTimeMillis()),Log.getStackTraceString(e));
        }
        infoMap.put("install_time", currentAppInstallTime);

        // 取数字证书
        X509Certificate x509Cert = getSignatureCert(appContext);
        // When the certificate cannot be read, these five keys are not written at all, unlike
        // other entries, which fall back to empty strings.
        if (null != x509Cert) {
            infoMap.put("cert_sigalgname", x509Cert.getSigAlgName());
            infoMap.put("cert_issuerDN", x509Cert.getIssuerDN().toString());
            infoMap.put("cert_subjectDN", x509Cert.getSubjectDN().toString());
            // BigInteger.toString(16) gives lowercase hex without leading zeros, e.g. serial 255
            // becomes "ff", while the fingerprint below is uppercase.
            infoMap.put("cert_serialnumber", x509Cert.getSerialNumber().toString(16));
            infoMap.put("cert_expiretime", x509Cert.getNotAfter().toString());
        }

        // 取签名指纹
        infoMap.put("cert_finger_sha1", getSignatureSha1(appContext));

        return infoMap;
    }

    public static String getSignatureSha1(Context fromContext) {
        try {
            // The name "SHA" resolves to SHA-1, which gives a 20-byte digest and so a 40-character
            // fingerprint.
            MessageDigest digest = MessageDigest.getInstance("SHA");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                digest.update(fromContext.getPackageManager().getPackageInfo(fromContext.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES)
                        .signingInfo.getApkContentsSigners()[0].toByteArray());
            } else {
                digest.update(fromContext.getPackageManager().getPackageInfo(fromContext.getPackageName(), PackageManager.GET_SIGNATURES)
                        .signatures[0].toByteArray());
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            DataCollector.mExceptionInfo.put(String.valueOf(System.currentTimeMillis()), Log.getStackTraceString(e));
            // An empty string signals any failure, including a missing signer.
            return "";
        }
    }

    public static String toHex(byte[] data) {
        char[] HEX_CHAR = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        // Two output characters per byte; an empty array yields an empty string.
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF turns the signed byte into 0 to 255, so -1 becomes 255 and prints
            // as "FF" instead of giving a negative index.
            int b = data[i] & 0xFF;
            // High nibble first: byte 0xAB gives b=171, 171>>>4=10 gives 'A', then 171&0x0F=11
            // gives 'B'.
            out[i * 2] = HEX_CHAR[b >>> 4];
            out[i * 2 + 1] = HEX_CHAR[b & 0x0F];
        }

        return new String(out);
    }
}
