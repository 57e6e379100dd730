/*
 * Checks that DeviceInfoCollector reads package version, SIM state, update time and signing
 * certificate from the package and telephony managers. It runs once unsigned and once with a built
 * certificate, so both certificate paths are covered.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoCollectorTest {
    // self-signed EC certificate, CN=Game Test, serial 0x1234
    private static final String CERT = "MIIBajCCARGgAwIBAgICEjQwCgYIKoZIzj0EAwIwFDESMBAGA1UEAwwJR2FtZSBUZXN0MB4XDTI2MTIxODA0MTE1OFoXDTM2MTIxNTA0MTE1OFowFDESMBAGA1UEAwwJR2FtZSBUZXN0MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEEU9ABuLu2v/kNvRRZUXEGbcvzvlqnGJUCAg9gjFJdDh+GyqZg4dRpkygFnSL0tU1/pV+AhQc6jo7mSEdW4oXr6NTMFEwHQYDVR0OBBYEFMZkLnA/eeZqwJet77atUg4FGN0/MB8GA1UdIwQYMBaAFMZkLnA/eeZqwJet77atUg4FGN0/MA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDRwAwRAIgM8kSfIBnNXorNa1A8rSnTcYJFfQwYCUHJs9qrzdCDNoCIBAh7gBvuIiPpirJjbxJQ/ujGXQbkArO2yz6JeqdzNF2";

    @Test
    public void collectsPackageSimInstallTimeAndCertificate() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The mutable package info is the record the package manager hands out, so edits made here
        // are seen by the collector.
        PackageInfo pi = shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName());
        pi.versionName = "2.3";
        pi.setLongVersionCode(23);
        // This value should come back as the string install_time.
        pi.lastUpdateTime = 1700000000000L;
        ShadowTelephonyManager tm = shadowOf(ctx.getSystemService(TelephonyManager.class));
        tm.setSimState(TelephonyManager.SIM_STATE_READY);
        tm.setSimOperator("46001");

        // With no signing info, no subject key is produced and the fingerprint is empty rather
        // than absent.
        HashMap<String, Object> unsigned = new DeviceInfoCollector(ctx).collectInfo();
        assertFalse(unsigned.containsKey("cert_subjectDN"));
        assertEquals("", unsigned.get("cert_finger_sha1"));

        // SigningInfo has no public constructor here, so it is built and filled through its
        // shadow.
        SigningInfo signing = Shadow.newInstanceOf(SigningInfo.class);
        ((ShadowSigningInfo) Shadow.extract(signing)).setSignatures(new Signature[]{new Signature(Base64.decode(CERT, 0))});
        pi.signingInfo = signing;
        HashMap<String, Object> info = new DeviceInfoCollector(ctx).collectInfo();
        assertEquals("com.torbenix.game", info.get("package_name"));
        // The long version code 23 is reported as the string "23".
        assertEquals("23", info.get("version_code"));
        assertEquals("2.3", info.get("version_name"));
        // SIM_STATE_READY is reported as the string "true".
        assertEquals("true", info.get("sim_state"));
        assertEquals("46001", info.get("sim_operator"));
        assertEquals("1700000000000", info.get("install_time"));
        assertEquals("CN=Game Test", info.get("cert_subjectDN"));
        // The serial is given as hex without a prefix, so 0x1234 becomes "1234".
        assertEquals("1234", info.get("cert_serialnumber"));
        // Only the year at the end is checked, so the test does not depend on the date format or
        // time zone.
        assertTrue(((String) info.get("cert_expiretime")).endsWith("2036"));
        // The fingerprint is uppercase hex of the certificate's SHA-1, with no separators.
        assertEquals("0D03CB2E2F9007B782E62F55120F4E1CD41AE39E", info.get("cert_finger_sha1"));
    }
}
