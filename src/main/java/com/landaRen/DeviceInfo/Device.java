package com.landaRen.DeviceInfo;

import android.content.Context;
import android.os.Process;
import android.os.SystemClock;

import com.torvinor.openapi.ComboApplication;

/**
 * What the device-info readers ask of the app: its process, its context and a total CPU time.
 */
class Device {
    public static int getProcessId() {
        return Process.myPid();
    }

    public static Context getContext() {
        return ComboApplication.getContext();
    }

    /**
     * Time of all cores since boot in clock ticks (10 ms), the unit of the totals in /proc/stat,
     * for when that file cannot be read.
     */
    public static long getCpuPowerTimeTotal() {
        return SystemClock.elapsedRealtime() / 10 * CpuInfo.getCpuCount();
    }
}
