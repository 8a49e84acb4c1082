/*
 * Robolectric tests for the device readers. CpuInfo and MemoryStats read /proc for the process
 * whose id is set to this JVM's pid, and are sampled before and after a busy loop.
 * DeviceNetworkMonitor is fed shadowed Wi-Fi and connectivity state, broadcasts and direct calls
 * to its registered network callback, and is then checked through its getters.
 */
package com.landaRen.DeviceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    @Test
    public void cpuAndMemoryOfThisProcess() {
        // The readers read /proc for the app's process: here, this JVM.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        // Device.getProcessId now returns this JVM's pid, so the readers below sample a live
        // process.
        CpuInfo.init(Device.getContext());
        assertTrue(CpuInfo.getCpuCount() > 0);
        // The first sample sets a baseline; the second, after the busy loop, must show nonzero
        // usage since then.
        CpuInfo.getSysCpuUsage();
        CpuInfo.update(0);
        // 300_000_000 ns is a 300 ms spin, enough to put CPU time on the process between the two
        // samples.
        long end = System.nanoTime() + 300_000_000L;
        while (System.nanoTime() < end) {
            // The result is discarded; the call only keeps the CPU busy.
            Math.sqrt(end);
        }
        CpuInfo.getSysCpuUsage();
        CpuInfo.update(0);
        int usage = CpuInfo.getCpuUsage();
        int processUsage = CpuInfo.getSysCpuUsage();
        assertTrue(usage + " " + processUsage, processUsage > 0 && usage > 0 && usage <= 100000);

        MemoryStats.init(Device.getContext(), Device.getProcessId());
        MemoryStats.update(0);
        // A first reading is taken before updateAppMemory; the one after must be positive and
        // below total memory.
        MemoryStats.getAppMemory();
        MemoryStats.updateAppMemory(0);
        long rss = MemoryStats.getAppMemory();
        assertTrue(rss > 0 && rss < MemoryStats.getTotalMemory());
    }

    @Test
    public void networkMonitorFollowsTheSystemNotices() throws Exception {
        Context context = Device.getContext();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // This address is what getIpAddress2 must report while Wi-Fi is up.
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
        shadowOf(wifi).setConnectionInfo(info);
        // The system's sticky Wi-Fi state, then its answer to the network request.
        context.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        // Read with no looper idle; the sticky Wi-Fi state was sent before this check.
        assertEquals(WifiManager.WIFI_STATE_ENABLED, DeviceNetworkMonitor.getWifiState());
        ConnectivityManager net = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = net.getActiveNetwork();
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(net).setNetworkCapabilities(network, caps);
        // Takes the first registered network callback and calls it directly to stand in for the
        // system.
        ConnectivityManager.NetworkCallback callback = shadowOf(net).getNetworkCallbacks().iterator().next();
        callback.onAvailable(network);
        // With both cellular and Wi-Fi transports present the type is 1; once cellular is removed
        // it becomes 2.
        assertEquals(1, DeviceNetworkMonitor.getNetworkType());
        shadowOf(caps).removeTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        // A signal strength of -75 gives quality 50, the same figure the RSSI broadcast below
        // gives.
        caps.setSignalStrength(-75);
        callback.onAvailable(network);
        assertEquals(2, DeviceNetworkMonitor.getNetworkType());
        assertEquals(50, DeviceNetworkMonitor.getSignalQuality());
        assertEquals("192.168.1.20", DeviceNetworkMonitor.getIpAddress2());

        context.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -75));
        // Runs the receivers for the broadcast just sent.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(-75, DeviceNetworkMonitor.getRssi());
        assertEquals(50, DeviceNetworkMonitor.getRssiQuality());
        context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Disabling Wi-Fi resets RSSI to 0; losing the network then resets the type to 0 and the
        // IP address to null.
        assertEquals(0, DeviceNetworkMonitor.getRssi());
        callback.onLost(network);
        assertEquals(0, DeviceNetworkMonitor.getNetworkType());
        assertNull(DeviceNetworkMonitor.getIpAddress2());
    }
}
