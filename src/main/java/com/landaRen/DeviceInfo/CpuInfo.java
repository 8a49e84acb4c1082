/*
 * Collects CPU figures for the device from procfs and sysfs files: core count, per-core current,
 * minimum and maximum frequencies, overall and per-process CPU usage, and a CPU temperature.
 * Values live in static fields. Most getters return the cached value and set a flag, and the next
 * call to update re-reads only what was flagged, so a getter sees the figure from the previous
 * update. init must run before the frequency getters or update, since it fills the per-core array
 * they index. The core count and the thermal zone path are found once and cached, and file reads
 * go through FileUtil, which turns failures into 0 or null.
 */
package com.landaRen.DeviceInfo;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;
import java.util.Scanner;
import java.util.regex.Pattern;

class CpuInfo {
    /**
     * Cached frequencies for one core, with flags marking which values update must re-read. Min
     * and max start dirty, so the first core refresh reads them, and nothing marks them dirty
     * again, so they are read only once.
     */
    private static class CpuCoreState {
        public int curFreq = 0;
        public int minFreq = 0;
        public int maxFreq = 0;
        public boolean curDirty = false;
        public boolean minDirty = true;
        public boolean maxDirty = true;
    }
    
    /**
     * Fixed size of the per-core array; update walks every slot, and a slot with no matching cpuN
     * files reads 0.
     */
    private static final int MAX_CPU_COUNT = 32;
    /**
     * -1 means the count has not been detected yet.
     */
    private static int cpuCount = -1;
    
    /**
     * Set by the usage getters; tells update to sample /proc/stat and the process stat file.
     */
    private static Boolean needsRefresh = false;
    private static long totalTime = 0;
    private static long busyTime = 0;
    private static long processTime = 0;
    private static int cpuUsage = 0;
    private static int sysCpuUsage = 0;
    /**
     * Previous sample, used to turn the cumulative counters into deltas; zero until the first
     * sample, so the first update yields no usage.
     */
    private static long lastTotalTime = 0;
    private static long lastBusyTime = 0;
    private static long lastProcessTime = 0;
    private static boolean needsCoreRefresh = true;
    private static CpuCoreState[] cpuCores = new CpuCoreState[MAX_CPU_COUNT];
    /**
     * null means the search has not run; an empty string means it ran without finding a zone.
     */
    private static String thermalZonePath = null;
    
    public static int getCpuCount() {
        if (cpuCount < 0)
            cpuCount = detectCpuCount();
        return cpuCount;
    }
    
    /**
     * Marks this core's current frequency for re-reading and returns the value from the last
     * update, so the first call yields 0. An index outside 0 to 31 returns 0.
     */
    public static int getCurFreq(int cpu) {
        if (cpu >= 0 && cpu < MAX_CPU_COUNT) {
            needsCoreRefresh = true;
            cpuCores[cpu].curDirty = true;
            return cpuCores[cpu].curFreq;
        }
        return 0;
    }
    
    /**
     * Min and max are filled by the first update after init and are not re-read afterwards.
     */
    public static int getMinFreq(int cpu) {
        if (cpu >= 0 && cpu < MAX_CPU_COUNT)
            return cpuCores[cpu].minFreq;
        return 0;
    }
    
    public static int getMaxFreq(int cpu) {
        if (cpu >= 0 && cpu < MAX_CPU_COUNT) {
            return cpuCores[cpu].maxFreq;
        }
        return 0;
    }
    
    /**
     * Returns the value from the previous update and asks the next update to recompute it.
     */
    public static int getCpuUsage() {
        needsRefresh = true;
        return cpuUsage;
    }
    
    public static int getSysCpuUsage() {
        needsRefresh = true;
        return sysCpuUsage;
    }
    
    /**
     * Returns the raw integer in the chosen zone's temp file, or 0 if no zone was found, in
     * whatever unit that file uses.
     */
    public static int getTemp() {
        findThermalZone();
        if (thermalZonePath == null || thermalZonePath.isEmpty())
            return 0;
        return FileUtil.readIntFile(thermalZonePath);
    }
    
    /**
     * Unlike the usage getters, these getters re-read /proc/stat at once.
     */
    public static long getTotalTime() {
        refreshStats();
        return totalTime;
    }
    
    public static long getBusyTime() {
        refreshStats();
        return busyTime;
    }
    
    /**
     * Must run before any frequency getter or update, because both dereference these slots.
     */
    public static void init(Context context) {
        for (int i = 0; i < MAX_CPU_COUNT; i++) {
            cpuCores[i] = new CpuCoreState();
        }
    }
    
    /**
     * Tries the possible range, then the present range, then a count of cpuN directories, moving
     * on whenever a source returns 0. A file holding a lone 0 parses as 0, so the next source is
     * tried.
     */
    private static int detectCpuCount() {
        if (cpuCount < 0) {
            try {
                cpuCount = readCpuRange("/sys/devices/system/cpu/possible");
                if (cpuCount == 0)
                    cpuCount = readCpuRange("/sys/devices/system/cpu/present");
                if (cpuCount == 0)
                    cpuCount = countCpuDirs();
            } catch (Exception e) {
                cpuCount = 0;
                e.printStackTrace();
            }
        }
        return cpuCount;
    }
    
    private static int countCpuDirs() {
        // listFiles returns null if the directory can't be listed, and the resulting exception is
        // caught in detectCpuCount, which then uses 0.
        return (new File("/sys/devices/system/cpu/")).listFiles(cpuFilter).length;
    }
    
    private static int readCpuRange(String path) {
        try {
            return parseCpuRange(FileUtil.readFirstLine(path));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
    
    // Parses a range such as "0-7" into a count of 8
    private static int parseCpuRange(String range) {
        // The text after 0- must be a plain integer, so 0-3,6-7 fails to parse and yields 0, as
        // does any text that does not start with 0-.
        if (range != null && range.startsWith("0-")) {
            try {
                return Integer.valueOf(range.substring(2)) + 1;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }
    
    private static int readCpuFreq(int cpu, String relPath) {
        // Builds a path such as /sys/devices/system/cpu/cpu2/cpufreq/cpuinfo_max_freq; a missing
        // or unreadable file gives 0.
        return FileUtil.readIntFile("/sys/devices/system/cpu/cpu" + cpu + relPath);
    }
    
    /**
     * Meant to be called repeatedly; it does only the work that the getters flagged since the last
     * call.
     */
    public static void update(int focusedPid) {
        if (needsRefresh) {
            refreshStats();
            // The process counter is sampled right after the system counters, so both deltas cover
            // the same interval.
            processTime = getProcessTime(Device.getProcessId());
            
            // The first sample only seeds the last* fields.
            if (lastTotalTime > 0) {
                long tt = totalTime - lastTotalTime;
                long bt = busyTime - lastBusyTime;
                long pt = processTime - lastProcessTime;
                // Skips the division when total time has not moved. Example: busy rises by 30
                // ticks and total by 120, giving 30 * 100000 / 120 = 25000, i.e. 25%.
                if (tt > 0) {
                    // Usage as a fraction of total time, scaled so that 100000 means 100%
                    cpuUsage = (int)(bt * 100000 / tt);
                    // Holds the share of total time spent by the process whose id
                    // Device.getProcessId returns, on the same scale.
                    sysCpuUsage = (int)(pt * 100000 / tt);
                }
            }
            
            // Saved even when tt is 0, so the next delta starts from this sample.
            lastTotalTime = totalTime;
            lastBusyTime = busyTime;
            lastProcessTime = processTime;
            needsRefresh = false;
        }
        
        if (needsCoreRefresh) {
            // Walks all 32 slots rather than getCpuCount, and re-reads only the flagged values.
            for (int cpu = 0; cpu < MAX_CPU_COUNT; cpu++) {
                CpuCoreState core = cpuCores[cpu];
                if (core.curDirty) {
                    core.curFreq = readCurFreq(cpu);
                    core.curDirty = false;
                }
                if (core.maxDirty) {
                    core.maxFreq = readMaxFreq(cpu);
                    core.maxDirty = false;
                }
                if (core.minDirty) {
                    core.minFreq = readMinFreq(cpu);
                    core.minDirty = false;
                }
            }
            needsCoreRefresh = false;
        }
    }
    
    private static int readCurFreq(int cpu) {
        // Falls back to scaling_cur_freq when cpuinfo_cur_freq is absent, unreadable or 0.
        int result = readCpuFreq(cpu, "/cpufreq/cpuinfo_cur_freq");
        if (result == 0)
            result = readCpuFreq(cpu, "/cpufreq/scaling_cur_freq");
        return result;
    }
    
    private static int readMaxFreq(int cpu) {
        return readCpuFreq(cpu, "/cpufreq/cpuinfo_max_freq");
    }
    
    private static int readMinFreq(int cpu) {
        return readCpuFreq(cpu, "/cpufreq/cpuinfo_min_freq");
    }
    
    /**
     * Reads the aggregate cpu line at the top of /proc/stat, whose first seven counters after the
     * label are user, nice, system, idle, iowait, irq and softirq, in clock ticks.
     */
    private static void refreshStats() {
        Scanner reader = null;
        try {
            File statFile = new File("/proc/stat");
            if (statFile.exists() && statFile.canRead()) {
                reader = new Scanner(statFile);
                // Skips the cpu label.
                reader.next();
                long user = reader.nextLong();
                long nice = reader.nextLong();
                long system = reader.nextLong();
                long idle = reader.nextLong();
                long iowait = reader.nextLong();
                long irq = reader.nextLong();
                long softirq = reader.nextLong();
                
                // iowait counts as busy here. Example: user 100, nice 0, system 50, idle 800,
                // iowait 10, irq 5 and softirq 5 give busy 170 and total 970.
                busyTime = user + nice + system + iowait + irq + softirq;
                totalTime = busyTime + idle;
                return;
            }
            // Without /proc/stat, only totalTime is refreshed, from Device.getCpuPowerTimeTotal,
            // and busyTime keeps its old value.
            totalTime = Device.getCpuPowerTimeTotal();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null)
                reader.close();
        }
    }
    
    // Sums utime, stime, cutime and cstime from /proc/<pid>/stat
    private static long getProcessTime(int pid) {
        Scanner reader = null;
        try {
            reader = new Scanner(new File("/proc/" + pid + "/stat"));
            int skip = 0;
            // Skips the first 13 whitespace-separated fields, so the next four read are fields 14
            // to 17.
            while (reader.hasNext() && skip < 13) {
                reader.next();
                skip++;
            }
            long utime = reader.nextLong();
            long stime = reader.nextLong();
            long cutime = reader.nextLong();
            long cstime = reader.nextLong();
            return utime + stime + cutime + cstime;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null)
                reader.close();
        }
        // Any read or parse failure yields 0.
        return 0;
    }
    
    /**
     * The search runs once; later calls return at once because the path is no longer null.
     */
    private static void findThermalZone() {
        if (thermalZonePath == null) {
            // The count bounds the probe of thermal_zone0 up to thermal_zone(count-1) below.
            int count = 0;
            try {
                File folder = new File("/sys/class/thermal/");
                FileFilter filter = new FileFilter() {
                    public boolean accept(File file) {
                        return Pattern.matches("thermal_zone[0-9]+", file.getName()) ? true : false;
                    }    
                };
                File files[] = folder.listFiles(filter);
                if (files != null)
                    count = files.length;
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (int z = 0; z < count; z++) {
                try {
                    final String zoneDir = "/sys/class/thermal/thermal_zone" + z;
                    File zone = new File(zoneDir);
                    if (!zone.exists() || !zone.isDirectory())
                        continue;
                    
                    String zoneType = FileUtil.readFirstLine(zoneDir + "/type");
                    // The first zone whose type contains cpu and whose temp file is readable is
                    // kept.
                    if (zoneType != null && zoneType.contains("cpu")) {
                        final String zoneTemp = zoneDir + "/temp";
                        File temp = new File(zoneTemp);
                        if (temp.exists() && temp.canRead()) {
                            thermalZonePath = zoneTemp;
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // Fallback when no cpu-typed zone qualifies: thermal_zone1, if its temp file is
                // readable.
                final String zoneTemp = "/sys/class/thermal/" + "thermal_zone" + 1 + "/temp";
                File temp = new File(zoneTemp);
                if (temp.exists() && temp.canRead()) {
                    thermalZonePath = zoneTemp;
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Empty path marks the search as done without a usable zone
            thermalZonePath = new String();
        }
    }
    
    /**
     * Accepts names made of cpu followed only by digits, such as cpu0 or cpu12, and rejects
     * cpufreq or cpuidle.
     */
    private static final FileFilter cpuFilter = new FileFilter() {
        public boolean accept(File file) {
            String fname = file.getName();
            if (fname.startsWith("cpu")) {
                for (int i = 3; i < fname.length(); i++) {
                    if (!Character.isDigit(fname.charAt(i)))
                        return false;
                }
                return true;
            }
            return false;
        }
    };
}
