/*
 * Tracks the device's current network and this app's traffic in static state shared by every
 * caller. The first public getter runs init once, through ensureInit and the context from
 * Device.getContext(). init registers a receiver for Wi-Fi on/off and RSSI broadcasts, and a
 * network callback that sets the network type, signal strength and IP address and clears them when
 * the network is lost. Speeds are pull-driven: a speed getter returns the last rate and marks it
 * stale, and the next updateSpeeds call samples the TrafficStats counters and turns byte deltas
 * into bytes per second.
 */
package com.landaRen.DeviceInfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

class DeviceNetworkMonitor
{
    private  static WifiManager wifiManager;
    /**
     * Both managers are set together in init; a non-null connectivityManager is the marker that
     * init has already run.
     */
    private  static ConnectivityManager connectivityManager;
    /**
     * Last WifiManager.WIFI_STATE_* value from a broadcast; rssi is forced to 0 whenever this is
     * not WIFI_STATE_ENABLED.
     */
    private static int wifiState;
    private static int rssi;

    /**
     * Set true when any requested network becomes available, not only Wi-Fi, and false again in
     * reset when a network is lost.
     */
    private static Boolean wifiAvailable = false;
    private static String wifiIpAddress;
    private static String localIpAddress;

    /**
     * Both are written by the network callback; networkType uses the codes of getTransportType: 0
     * unknown, 1 cellular, 2 Wi-Fi, 3 Bluetooth, 4 Ethernet, 5 VPN.
     */
    private static int signalStrength = 0;
    private static int networkType = 0;
    /**
     * speedDirty is set by any speed getter and cleared by updateSpeeds; sampleInterval sums the
     * milliseconds passed to updateSpeeds since the last completed sample.
     */
    private static Boolean speedDirty = false;
    private static int sampleInterval = 0;

    /**
     * Counter readings from the previous sample; 0 means there is no baseline yet, so the first
     * sample only records them.
     */
    private static long lastTotalRxBytes = 0;
    private static long lastTotalTxBytes = 0;
    private static long lastMobileRxBytes = 0;
    private static long lastMobileTxBytes = 0;
    private static long lastUidRxBytes = 0;
    private static long lastUidTxBytes = 0;

    /**
     * Rates in bytes per second from the last sample, returned as they are by the speed getters.
     */
    private static long totalRxSpeed = 0;
    private static long totalTxSpeed = 0;

    private static long mobileRxSpeed = 0;
    private static long mobileTxSpeed = 0;

    private static long uidRxSpeed = 0;
    private static long uidTxSpeed = 0;

    public static boolean isWifiAvailable() {
        ensureInit();
        return wifiAvailable;
    }
    /**
     * Called from the callback's onLost; with the type back at 0, getIpAddress2 returns null until
     * another network becomes available.
     */
    private static void reset() {
        wifiAvailable = false;
        signalStrength = 0;
        networkType = 0;
        clearIpAddresses();
    }

    private static void clearIpAddresses() {
        localIpAddress = null;
        wifiIpAddress = null;
    }
    /**
     * Scans every interface for an address that is neither loopback nor link-local, IPv4 or IPv6.
     * The break only leaves the current interface's address loop, so the result comes from the
     * last interface that has such an address; it is null if none has one or the scan throws.
     */
    private static void refreshLocalIpAddress() {
        localIpAddress = null;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && !address.isLinkLocalAddress()) {
                        localIpAddress = address.getHostAddress();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only cellular (1) and Wi-Fi (2) get an address; for any other type both fields stay null
     * after the clear.
     */
    private static void refreshIpAddress() {
        clearIpAddresses();
        switch (networkType) {
            case 1:
                refreshLocalIpAddress();
                break;
            case 2:
                refreshWifiIpAddress();
                break;
        }
    }

    private static void refreshWifiIpAddress() {
        // With Wi-Fi off or no manager the Wi-Fi address is null, even though networkType says
        // Wi-Fi.
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            wifiIpAddress = null;
            return;
        }
        try {
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            wifiIpAddress = formatIpAddress(ipAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String formatIpAddress(int ipAddress) {
        return (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF);
    }

    /**
     * In any state other than enabled, including unknown, rssi becomes 0, which rssiToQuality maps
     * to quality 0.
     */
    private static void resetRssi() {
        if (wifiState != WifiManager.WIFI_STATE_ENABLED) {
            rssi = 0;
        }
    }

    /**
     * Later calls return at once after a successful run. A null context leaves everything unset,
     * so the next getter's ensureInit tries again. If no ConnectivityManager is returned, the
     * network request is skipped and init is not marked done.
     */
    public static void init(Context context) {
        if (connectivityManager != null) {
            return;
        }
        try {
            if (context != null) {
                wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);

                WifiStateReceiver receiver = new WifiStateReceiver();
                // WIFI_STATE_CHANGED_ACTION is sticky, so registration returns the last broadcast
                // and seeds wifiState without waiting for a change. A device without Wi-Fi has none
                // (null), and the network request below must still be made.
                Intent status = context.registerReceiver(receiver, intentFilter);

                if (status != null) {
                    wifiState = status.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                    // The state broadcast holds no RSSI: 0 ("no reading") until an RSSI broadcast comes.
                    rssi = status.getIntExtra (WifiManager.EXTRA_NEW_RSSI, 0);
                }
                // Applies the seeded state, so rssi is zeroed unless Wi-Fi is already enabled.
                onWifiStateChanged();

                if (connectivityManager != null) {
                    // A default-built request; the callbacks below feed the flag, type, signal and
                    // IP fields that the getters read.
                    connectivityManager.requestNetwork(new NetworkRequest.Builder().build(),
                        new ConnectivityManager.NetworkCallback() {
                            @Override
                            public void onAvailable(Network network) {
                                super.onAvailable(network);
                                // If no capabilities come back, getTransportType gives type 0 and
                                // the signal strength is left unchanged.
                                onNetworkAvailable(connectivityManager.getNetworkCapabilities(network));
                            }

                            @Override
                            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                                super.onCapabilitiesChanged(network, networkCapabilities);
                                // Capability changes refresh the type and signal but not the IP
                                // addresses, which are refreshed only in onAvailable.
                                updateNetworkType(networkCapabilities);

                            }

                            @Override
                            public void onLost(Network network) {
                                super.onLost(network);
                                reset();
                            }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only updates the static wifiState and rssi fields from the two broadcasts registered in
     * init.
     */
    public static class WifiStateReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {

                    switch (intent.getAction()) {
                        case WifiManager.RSSI_CHANGED_ACTION:
                            // If the RSSI extra is missing, WIFI_STATE_UNKNOWN is used as the
                            // fallback reading; resetRssi then zeroes it unless Wi-Fi is enabled.
                            rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI ,WifiManager.WIFI_STATE_UNKNOWN);
                            resetRssi();

                            break;
                        case WifiManager.WIFI_STATE_CHANGED_ACTION:
                            wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                            DeviceNetworkMonitor.onWifiStateChanged();
                            break;
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }

    private static void onWifiStateChanged() {
        resetRssi();
    }

    /**
     * Checks run in a fixed order and the first match wins, so a network with both cellular and
     * VPN transports is typed 1, and Bluetooth is tried only after VPN.
     */
    private static int getTransportType(NetworkCapabilities networkCapabilities) {
        if (networkCapabilities != null) {
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return 1; // cellular
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return 2; // wifi
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return 4; // ethernet
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return 5; // vpn
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                return 3; // bluetooth
            }
        }

        return 0; // unknown
    }

    /**
     * Maps dBm linearly onto 0 to 100. A value of -100 or below gives 0, as does any non-negative
     * value (no reading). A value of -50 or above gives 100. Between them the result is
     * 2*(rssi+100), so -70 gives 60.
     */
    private static int rssiToQuality(int rssi) {
        if (rssi >= 0) return 0;
        if (rssi <= -100) return 0;
        else if (rssi >= -50) return 100;
        else return 2 * (rssi + 100);
    }

    private static void updateNetworkType(NetworkCapabilities networkCapabilities) {
        networkType = getTransportType(networkCapabilities);
        // The network's signal, in its bearer's units (Wi-Fi: RSSI in dBm); known from API 29.
        if (networkCapabilities != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            signalStrength = networkCapabilities.getSignalStrength();
        }
    }

    /**
     * Called with the milliseconds since the previous call. Time always accumulates, but a sample
     * is taken only after a speed getter has marked the rates stale. Each rate therefore spans the
     * whole interval since the last sample, the same period the byte delta covers.
     */
    public static void updateSpeeds(int elapsedMillis) {
        if (connectivityManager == null) {
            return;
        }
        sampleInterval += elapsedMillis;
        if (!speedDirty) {
            return;
        }

        long bytesReceived = getTotalRxBytes();
        long bytesSent = getTotalTxBytes();

        long mobileBytesReceived = getMobileRxBytes();
        long mobileBytesSent = getMobileTxBytes();

        long downBytes = getUidRxBytes();
        long upBytes = getUidTxBytes();
        // bytes per second since the last sample
        if (lastTotalRxBytes > 0) {
            // Example: 50,000 new bytes over 500 accumulated ms gives 50,000*1000/500 = 100,000
            // bytes per second. A previous reading of 0 or less leaves the rate unchanged.
            totalRxSpeed = (bytesReceived - lastTotalRxBytes) * 1000 / sampleInterval;
        }
        if (lastTotalTxBytes > 0) {
            totalTxSpeed = (bytesSent - lastTotalTxBytes) * 1000 / sampleInterval;
        }

        if (lastMobileRxBytes > 0) {
            mobileRxSpeed = (mobileBytesReceived - lastMobileRxBytes) * 1000 / sampleInterval;
        }
        if (lastMobileTxBytes > 0) {
            mobileTxSpeed = (mobileBytesSent - lastMobileTxBytes) * 1000 / sampleInterval;
        }
        if (lastUidRxBytes > 0) {
            uidRxSpeed = (downBytes - lastUidRxBytes) * 1000 / sampleInterval;
        }
        if (lastUidTxBytes > 0) {
            uidTxSpeed = (upBytes - lastUidTxBytes) * 1000 / sampleInterval;
        }

        // Baselines are stored even on the first pass, so the next sample has a delta to work
        // from.
        lastTotalRxBytes = bytesReceived;
        lastTotalTxBytes = bytesSent;

        lastMobileRxBytes = mobileBytesReceived;
        lastMobileTxBytes = mobileBytesSent;

        lastUidRxBytes = downBytes;
        lastUidTxBytes = upBytes;

        // Both are reset so the next interval starts now; a rate read after this is the one just
        // computed.
        speedDirty = false;
        sampleInterval = 0;

    }

    /**
     * The IP refresh comes last because it picks its source from the type just set.
     */
    private static void onNetworkAvailable(NetworkCapabilities networkCapabilities) {
        wifiAvailable = true;
        updateNetworkType(networkCapabilities);
        refreshIpAddress();
    }

    /**
     * Runs init lazily with the context from Device.getContext() whenever no earlier init has set
     * the connectivity manager.
     */
    private static void ensureInit() {
        if (connectivityManager == null) {
            init(Device.getContext());
        }
    }

    /**
     * Cellular returns the scanned interface address, Wi-Fi returns the WifiManager address, and
     * every other type returns null.
     */
    public static String getIpAddress2() {
        ensureInit();
        switch (networkType) {
            case 1:
                return localIpAddress;
            case 2:
                return wifiIpAddress;
            default:
                return null;
        }
    }

    /**
     * Cumulative bytes for this app's uid, as TrafficStats counts them since boot.
     */
    public static long getUidRxBytes() {
        ensureInit();
        return TrafficStats.getUidRxBytes(android.os.Process.myUid());
    }
    /**
     * The speed getters lag by one sample: each returns the last computed rate and sets speedDirty
     * so the next updateSpeeds computes a fresh one.
     */
    public static long getUidRxSpeed() {
        ensureInit();
        speedDirty = true;
        return uidRxSpeed;
    }

    public static long getUidTxBytes() {
        ensureInit();
        return TrafficStats.getUidTxBytes(android.os.Process.myUid());
    }

    public static long getUidTxSpeed() {
        ensureInit();
        speedDirty = true;
        return uidTxSpeed;
    }

    /**
     * Device-wide counters over mobile interfaces only.
     */
    public static long getMobileRxBytes() {
        ensureInit();
        return TrafficStats.getMobileRxBytes();
    }
    public static long getMobileRxSpeed() {
        ensureInit();
        speedDirty = true;
        return mobileRxSpeed;
    }

    public static long getMobileTxBytes() {
        ensureInit();
        return TrafficStats.getMobileTxBytes();
    }

    public static long getMobileTxSpeed() {
        ensureInit();
        speedDirty = true;
        return mobileTxSpeed;
    }

    public static int getNetworkType() {
        ensureInit();
        return networkType;
    }

    public static int getSignalStrength() {
        ensureInit();
        return signalStrength;
    }

    /**
     * Applies the RSSI scale to the callback's signal strength, which stays 0, and so gives
     * quality 0, below API 29.
     */
    public static int getSignalQuality() {
        ensureInit();
        return rssiToQuality(signalStrength);
    }

    /**
     * Device-wide counters over all interfaces.
     */
    public static long getTotalRxBytes() {
        ensureInit();
        return TrafficStats.getTotalRxBytes();
    }
    public static long getTotalRxSpeed() {
        ensureInit();
        speedDirty = true;
        return totalRxSpeed;
    }

    public static long getTotalTxBytes() {
        ensureInit();
        return TrafficStats.getTotalTxBytes();
    }

    public static long getTotalTxSpeed() {
        ensureInit();
        speedDirty = true;
        return totalTxSpeed;
    }



    /**
     * Raw dBm from the last RSSI broadcast, or 0 when Wi-Fi is not enabled or no reading has
     * arrived.
     */
    public static int getRssi() {
        ensureInit();
        return rssi;
    }

    public static int getWifiState() {
        ensureInit();
        return wifiState;
    }

    /**
     * Uses the broadcast RSSI rather than the network callback's signal strength.
     */
    public static int getRssiQuality() {
        ensureInit();
        return rssiToQuality(rssi);
    }

}
