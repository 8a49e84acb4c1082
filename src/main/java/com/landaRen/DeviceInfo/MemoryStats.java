/*
 * Gathers memory figures: device total and available memory, this app's memory use, several
 * graphics-related counters, and a DDR frequency. Getters return the last stored value and set a
 * flag, and update, updateAppMemory and updateGraphicsStats later refresh only the flagged values,
 * so a getter sees the previous refresh. init supplies the ActivityManager and the pid whose
 * status file is read. Sizes are converted to bytes.
 */
package com.landaRen.DeviceInfo;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

class MemoryStats {
    private static ActivityManager activityManager = null;
    private static long totalMemory = 0;
    private static long availMemory = 0;
    /**
     * Total memory is read on the first update and never flagged again.
     */
    private static boolean needsTotal = true;
    /**
     * Starts false, so available memory stays 0 until getAvailMemory has been called and update
     * has run.
     */
    private static boolean needsAvail = false;
    /**
     * Chooses VmRSS from /proc/<pid>/status over Debug.getPss for app memory.
     */
    private static boolean useVmRss = true;
    private static long appMemory = 0;
    private static boolean needsAppMemory = true;
    private static boolean needsGraphics = true;
    /**
     * loadGraphicsStats fills only slots 0 to 4, in bytes: graphics, total-swap, system,
     * private-other and native-heap.
     */
    private static long[] graphicsStats = new long[9];
    private static int pid = 0;
    
    public static void init(Context context, int pid) {
        try {
            activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            MemoryStats.pid = pid;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void update(int screenState) {
        if (needsTotal) {
            totalMemory = readTotalMemory();
            needsTotal = false;
        }
        
        if (needsAvail) {
            availMemory = readAvailMemory();
            needsAvail = false;
        }
    }
    
    public static void updateAppMemory(int screenState) {
        if (needsAppMemory) {
            appMemory = useVmRss ? readVmRss() : readPss();
            needsAppMemory = false;
        }
    }
    
    public static void updateGraphicsStats(int screenState) {
        if (needsGraphics) {
            loadGraphicsStats();
            needsGraphics = false;
        }
    }
    
    /**
     * Flags a re-read only when the source actually changes.
     */
    public static void setUseVmRss(boolean use) {
        if (useVmRss != use) {
            useVmRss = use;
            needsAppMemory = true;
        }
    }
    
    /**
     * Uses the same divide-by-1000 integer scaling as GpuInfo, on the DDR devfreq file.
     */
    public static int getDdrFreq() {
        return (FileUtil.readIntFile("/sys/class/devfreq/ddrfreq/cur_freq") / 1000);
    }
    
    public static long getTotalMemory() {
        return totalMemory;
    }
    
    public static long getAvailMemory() {
        needsAvail = true;
        return availMemory;
    }
    
    public static long getAppMemory() {
        needsAppMemory = true;
        return appMemory;
    }
    
    /**
     * Returns the stored array itself, so a later loadGraphicsStats overwrites what the caller
     * holds.
     */
    public static long[] getGraphicsStats() {
        needsGraphics = true;
        return graphicsStats;
    }
    
    private static long readPss() {
        try {
            // Debug.getPss reports kilobytes; multiplying by 1024 gives bytes.
            return (Debug.getPss() * 1024);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
    
    /**
     * Uses ActivityManager's figure first, then MemAvailable from /proc/meminfo in kB if that
     * figure is 0 or unavailable.
     */
    private static long readAvailMemory() {
        long memSize = 0;
        
        if (activityManager != null) {
            try {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(info);
                memSize = info.availMem;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // The 1024L makes the multiplication long, so a large kB value does not overflow int.
        if (memSize == 0) 
            memSize = FileUtil.readKeyedInt("MemAvailable", "/proc/meminfo") * 1024L;
        
        return memSize;
    }
    
    /**
     * getMemoryStat values are kB strings. A missing key or a parse error silently ends the
     * method, so earlier slots are updated while later slots keep their old values.
     */
    private static void loadGraphicsStats() {
        try {
            Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memInfo);
            graphicsStats[0] = Long.parseLong(memInfo.getMemoryStat("summary.graphics")) * 1024;
            graphicsStats[1] = Long.parseLong(memInfo.getMemoryStat("summary.total-swap")) * 1024;
            graphicsStats[2] = Long.parseLong(memInfo.getMemoryStat("summary.system")) * 1024;
            graphicsStats[3] = Long.parseLong(memInfo.getMemoryStat("summary.private-other")) * 1024;
            graphicsStats[4] = Long.parseLong(memInfo.getMemoryStat("summary.native-heap")) * 1024;
        } catch (Exception e) {
        }
    }
    
    /**
     * Falls back from ActivityManager totalMem to MemTotal in /proc/meminfo, then to
     * Runtime.totalMemory, which is the JVM heap size rather than device memory.
     */
    private static long readTotalMemory() {
        long memSize = 0;
        
        if (activityManager != null) {
            try {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(info);
                memSize = info.totalMem;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        if (memSize == 0) 
            memSize = FileUtil.readKeyedInt("MemTotal", "/proc/meminfo") * 1024L;
        
        if (memSize == 0) {
            try {
                memSize = Runtime.getRuntime().totalMemory();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return memSize;
    }
    
    /**
     * Reads a line such as VmRSS:   123456 kB, splits it on whitespace and scales parts[1] to
     * 126418944 bytes. A missing line leaves 0, and an exception falls back to PSS.
     */
    private static long readVmRss() {
        long vmRss = 0;
        try {
            // pid is 0 until init runs.
            String filePath = "/proc/" + pid + "/status";
            File statusFile = new File(filePath);
            
            if (statusFile.exists() && statusFile.canRead()) {
                FileInputStream fis = new FileInputStream(statusFile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                String line;
                
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("VmRSS:")) {
                        String[] parts = line.trim().split("\\s+");
                        if (parts.length >= 2) {
                            vmRss = Long.parseLong(parts[1]) * 1024;
                        }
                        break;
                    }
                }
                
                reader.close();
                fis.close();
            }
            
        } catch (Exception e) {
            Log.e("MemoryInfo_VmRSS", "Exception in getVmRSS()", e);
            vmRss = readPss();
        }
        
        return vmRss;
    }
}
