/*
 * Starts an update notice and, from API 28 on, lets content extend into the display cutout on the
 * short edges. It also offers public queries for device and network facts: Wi-Fi RSSI and a level
 * bucketed from it, free space on the data partition in MB, a connection type label, an emulator
 * flag and the DNS server taken from a system property. The Wi-Fi and connectivity managers are
 * fetched lazily and cached in fields.
 */
package com.landaRen.GetMobileInfo;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.landaren.torvinor.TorviNorActivity;
import com.niceapk.nag.UpdateNotice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class MainActivity extends TorviNorActivity {
    /**
     * Filled lazily by the getters below and then reused for the life of the activity.
     */
    private WifiManager wifiManager;
    private ConnectivityManager netManager;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UpdateNotice.Start(this);

        // layoutInDisplayCutoutMode exists only from API 28 (P) on, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attrs);
        }

        System.out.print("mihoyo : onCreate");
    }

    protected WifiManager GetWifiManager() {
        if (wifiManager == null) {
            wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        }
        return wifiManager;
    }

    protected ConnectivityManager GetNetManager() {
        if (netManager == null) {
            // The result of getApplicationContext() is not used; the manager comes from this
            // activity's own context.
            getApplicationContext();
            netManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        }
        return netManager;
    }

    /**
     * Maps a telephony subtype to a generation label; any type not listed, 5G NR included, gives
     * "UNKNOWN". For example, NETWORK_TYPE_HSPAP gives "3G".
     */
    private String GetNetworkClass(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GPRS: return "2G";

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS: return "3G";

            case TelephonyManager.NETWORK_TYPE_LTE: return "4G";

            default: return "UNKNOWN";
        }
    }

    //获取 wifi 信号强度 (RSSI, dBm)
    public int GetWifiStrength() {
        WifiManager wifiManager = GetWifiManager();
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int rssi = wifiInfo.getRssi();
        return rssi;
    }

    public long GetFreeDiskSpace() {
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long availableBytes = stat.getAvailableBytes();
            // Integer division truncates: 5,500,000 available bytes / 1,048,576 gives 5 MB.
            return availableBytes / (1024 * 1024);
        } catch(Throwable error) {
            System.out.print(error.getLocalizedMessage());
        }
        // Reached only when the try block throws, so callers get 1024 MB on any error.
        return 1024;
    }

    /**
     * Order matters: no active usable network gives NONE, then Wi-Fi, connected or connecting,
     * wins over mobile; mobile gives a generation label from its subtype. A radio the device lacks
     * has no network info and counts as not connected.
     */
    public String GetNetworkType() {
        ConnectivityManager connectivityManager = GetNetManager();
        if (connectivityManager.getActiveNetworkInfo() == null ||
                !connectivityManager.getActiveNetworkInfo().isAvailable()) {
            return "NONE";
        }
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A missing Wi-Fi info is treated as UNKNOWN, which is neither connected nor connecting.
        NetworkInfo.State wifiState = wifiInfo == null ? NetworkInfo.State.UNKNOWN : wifiInfo.getState();
        if (wifiState == NetworkInfo.State.CONNECTED ||
                wifiState == NetworkInfo.State.CONNECTING) {
            return "WIFI";
        }

        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State netState = mobileInfo == null ? NetworkInfo.State.UNKNOWN : mobileInfo.getState();
        if (netState == NetworkInfo.State.CONNECTED ||
                netState == NetworkInfo.State.CONNECTING) {
            int subType =
                    connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getSubtype();
            // For example, an LTE subtype yields "4G".
            return GetNetworkClass(subType);
        }
        return "NONE";
    }

    //获取wifi信号等级(3:信号好，2：信号中，1：信号弱，0：无信号)
    public int GetWifiStrengthLevel() {
        int level;

        int strength = GetWifiStrength();
        // Boundaries are inclusive at the top of each band: -70 gives 3, -75 gives 2, -90 gives 1,
        // and -105 gives 0.
        if (strength >= -70) {
            level = 3;
        } else if (strength < -70 && strength >= -80) {
            level = 2;
        } else if (strength < -80 && strength >= -100) {
            level = 1;
        } else {
            level = 0;
        }
        return level;
    }

    //是否是模拟器
    public boolean IsEmulator() {
        // Always returns false; nothing is detected.
        return false;
    }

    //获取dns ip
    public String GetDNSAddress() {
        // Reads the net.dns1 system property through getprop, in 32-byte chunks until end of
        // stream, and strips newlines; on any error it returns an empty string. The process is
        // destroyed either way, which also closes its streams.
        java.lang.Process process = null;
        try {
            process = Runtime.getRuntime().exec("getprop net.dns1");
            InputStream input = process.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[32];
            int len = 0;
            while ((len = input.read(chunk, 0, chunk.length)) != -1) {
                buffer.write(chunk, 0, len);
            }
            String dnsAddress = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            dnsAddress = dnsAddress.replace("\n", "");
            return dnsAddress;
        } catch (Throwable error) {
            // The error goes to stdout and control falls through to return "".
            System.out.print("GetDNSAddress Error: " + error.toString());
        } finally {
            if (process != null) process.destroy();
        }
        return "";
    }
}
