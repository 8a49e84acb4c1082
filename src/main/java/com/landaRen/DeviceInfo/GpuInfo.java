/*
 * Reads the GPU devfreq current, maximum and minimum frequency files and divides each by 1000 with
 * integer division, so 600000 becomes 600; a missing file gives 0.
 */
package com.landaRen.DeviceInfo;

class GpuInfo {
    private static int readMhz(String path) {
        return (FileUtil.readIntFile(path) / 1000);
    }
    
    public static int getGpuCurFreq() {
        return readMhz("/sys/class/devfreq/gpufreq/cur_freq");
    }
    
    public static int getGpuMaxFreq() {
        return readMhz("/sys/class/devfreq/gpufreq/max_freq");
    }
    
    public static int getGpuMinFreq() {
        return readMhz("/sys/class/devfreq/gpufreq/min_freq");
    }
}
