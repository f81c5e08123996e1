/*
 * getCpuUsageCurrent calls sample, which reads cumulative busy and total jiffies and turns the
 * change since the previous sample into a percentage. It then adds that percentage and the
 * frequency scale to sums, which the average getters divide by the reading count. The
 * constructor's sample only sets the baseline.
 */
package com.sybenex.sdk.community.live.media.apprtc;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * CPU load for the live stats: each reading compares the system's CPU times (/proc/stat) with the
 * previous reading; the average runs over all readings. The frequency scale is the cores' current
 * clock as a percentage of their maximum, averaged the same way.
 */
public class CpuMonitor {
    private static final String STAT = "/proc/stat";
    private static final String CPU_DIR = "/sys/devices/system/cpu";

    private long lastBusy;
    private long lastTotal;
    private int current;
    private long usageSum;
    private long frequencySum;
    private int readings;

    public CpuMonitor(Context context) {
        sample();
    }

    public static boolean isSupported() {
        return new File(STAT).canRead();
    }

    public synchronized int getCpuUsageCurrent() {
        sample();
        return current;
    }

    public synchronized int getCpuUsageAverage() {
        return readings == 0 ? 0 : (int) (usageSum / readings);
    }

    public synchronized int getFrequencyScaleAverage() {
        return readings == 0 ? 0 : (int) (frequencySum / readings);
    }

    private void sample() {
        long[] times = readCpuTimes();
        if (times == null) return;
        long busy = times[0];
        long total = times[1];
        // A total that did not grow is skipped, which keeps the divisor above zero; e.g. busy
        // 300→350 and total 1000→1200 give 100*50/200 = 25.
        if (lastTotal > 0 && total > lastTotal) {
            current = (int) (100 * (busy - lastBusy) / (total - lastTotal));
            usageSum += current;
            frequencySum += frequencyScale();
            readings++;
        }
        lastBusy = busy;
        lastTotal = total;
    }

    /** Busy and total jiffies of all cores: the "cpu" line is user nice system idle iowait irq softirq ... */
    private static long[] readCpuTimes() {
        try (BufferedReader reader = new BufferedReader(new FileReader(STAT))) {
            String[] fields = reader.readLine().trim().split("\\s+");
            long total = 0;
            // Adds fields 1 to 8, user through steal; any later fields are left out.
            for (int i = 1; i < fields.length && i <= 8; i++) total += Long.parseLong(fields[i]);
            // Idle is idle plus iowait, fields 4 and 5; busy is the rest of the total.
            long idle = Long.parseLong(fields[4]) + (fields.length > 5 ? Long.parseLong(fields[5]) : 0);
            return new long[] {total - idle, total};
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Current over maximum clock of the cores that report both, in percent; 0 when none does. */
    private static int frequencyScale() {
        long currentSum = 0;
        long maxSum = 0;
        // Matches only cpu plus digits; listFiles gives null when the directory cannot be listed.
        File[] cpus = new File(CPU_DIR).listFiles((dir, name) -> name.matches("cpu\\d+"));
        if (cpus == null) return 0;
        for (File cpu : cpus) {
            long now = readLong(new File(cpu, "cpufreq/scaling_cur_freq"));
            long max = readLong(new File(cpu, "cpufreq/cpuinfo_max_freq"));
            // Cores missing either file read as 0 and are left out of both sums; e.g. 1200 of 2400
            // and 1800 of 1800 give 100*3000/4200 = 71.
            if (now > 0 && max > 0) {
                currentSum += now;
                maxSum += max;
            }
        }
        return maxSum == 0 ? 0 : (int) (100 * currentSum / maxSum);
    }

    private static long readLong(File file) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            return Long.parseLong(reader.readLine().trim());
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
