/*
 * Checks what MainActivity reports about the device against Robolectric's shadows. It covers free
 * disk space from registered StatFs figures, the DNS server compared with the host's resolv.conf,
 * the emulator check, Wi-Fi RSSI and its level bands, and the network type derived from
 * connectivity and mobile subtype. A fresh activity is built before each test.
 */
package com.landaRen.GetMobileInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void launch() {
        // setup() drives the activity through create, start and resume, so its context and system
        // services are ready for the queries.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void answersTheDeviceFactsFromTheSystem() throws Exception {
        // 393216 blocks of 4096 bytes free: 1536 MiB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 500000, 393216, 393216);
        assertEquals(1536, activity.GetFreeDiskSpace());
        // The expected value is the second field of the host's first "nameserver" line, or "" if
        // there is none, so the result depends on the machine running the test.
        String dns = Files.readAllLines(Paths.get("/etc/resolv.conf")).stream()
                .filter(line -> line.startsWith("nameserver")).map(line -> line.split("\\s+")[1])
                .findFirst().orElse("");
        assertEquals(dns, activity.GetDNSAddress());
        assertEquals(false, activity.IsEmulator());
    }

    @Test
    public void wifiLevelFollowsTheSignalBands() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(MainActivity.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        // Pairs of RSSI and expected level, taken at each band edge. -70 and above give 3, -71 to
        // -80 give 2, -81 to -100 give 1, and -101 gives 0.
        int[][] levels = {{-70, 3}, {-71, 2}, {-80, 2}, {-81, 1}, {-100, 1}, {-101, 0}};
        for (int[] level : levels) {
            shadowOf(info).setRssi(level[0]);
            assertEquals(level[0], activity.GetWifiStrength());
            // The message names the RSSI, so a failure shows which band broke.
            assertEquals("rssi " + level[0], level[1], activity.GetWifiStrengthLevel());
        }
    }

    @Test
    public void networkTypeTakesNoneThenWifiThenTheMobileGeneration() {
        ShadowConnectivityManager net = shadowOf((ConnectivityManager)
                activity.getSystemService(MainActivity.CONNECTIVITY_SERVICE));
        // No active network plus a disconnected Wi-Fi entry gives "NONE".
        NetworkInfo wifi = info(ConnectivityManager.TYPE_WIFI, 0, NetworkInfo.State.DISCONNECTED);
        net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        net.setActiveNetworkInfo(null);
        assertEquals("NONE", activity.GetNetworkType());

        // With the active network set and the Wi-Fi entry still disconnected, the label comes from
        // the connected mobile entry's subtype. EDGE maps to 2G, HSPAP to 3G, LTE to 4G and NR to
        // "UNKNOWN".
        net.setActiveNetworkInfo(wifi);
        int[] mobiles = {TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_HSPAP,
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_NR};
        String[] labels = {"2G", "3G", "4G", "UNKNOWN"};
        for (int i = 0; i < labels.length; i++) {
            net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                    info(ConnectivityManager.TYPE_MOBILE, mobiles[i], NetworkInfo.State.CONNECTED));
            assertEquals(labels[i], activity.GetNetworkType());
        }
        // A Wi-Fi entry that is only connecting already gives "WIFI", and it is checked ahead of
        // the mobile entry, which is still connected on NR.
        net.setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                info(ConnectivityManager.TYPE_WIFI, 0, NetworkInfo.State.CONNECTING));
        assertEquals("WIFI", activity.GetNetworkType());
        // Wi-Fi disconnected and mobile disconnected together fall back to "NONE".
        net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                info(ConnectivityManager.TYPE_MOBILE, 0, NetworkInfo.State.DISCONNECTED));
        assertEquals("NONE", activity.GetNetworkType());
        // A device without a mobile radio, on a network that is not Wi-Fi.
        net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals("NONE", activity.GetNetworkType());
    }

    /**
     * Builds an available NetworkInfo whose detailed state is the one named like the given state,
     * e.g. CONNECTED for CONNECTED.
     */
    private static NetworkInfo info(int type, int subType, NetworkInfo.State state) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), type, subType, true, state);
    }
}
