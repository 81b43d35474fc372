/*
 * Reports the CPU core count and per-core frequencies in kHz, read once from Linux sysfs and
 * cached for the life of the process. obtainCPU builds the shared list lazily under the class
 * lock. It counts the cpuN directories and reads each core's cpuinfo_max_freq, and it parses
 * /proc/cpuinfo only when that yields no cores. getMaxFrequency and getMinFrequency each scan the
 * cached list once and keep their result in their own volatile field.
 */
package com.tencent.component.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public final class CpuUtils {

    public static final int UNKNOWN = 0;

    private static final String TAG = "CpuUtils";

    /**
     * Never reset once built; volatile plus the class lock lets the unlocked first check see a
     * fully assigned list.
     */
    private static volatile List<CPU> sCPU;
    /**
     * Null means not yet computed; after the first call, reads return without locking.
     */
    private static volatile Float sMaxFrequency;
    private static volatile Float sMinFrequency;

    static final class CPU {
        public final int number;
        public final float frequency; // In kHz

        CPU(int number, float frequency) {
            this.number = number;
            this.frequency = frequency;
        }
    }

    public static int getNumCores() {
        return obtainCPU().size();
    }

    /**
     * number is a list index, not a processor id read from /proc/cpuinfo; an out-of-range value
     * makes List.get throw IndexOutOfBoundsException.
     */
    public static float getFrequency(int number) {
        return obtainCPU().get(number).frequency;
    }

    public static float getMaxFrequency() {
        if (sMaxFrequency != null) {
            return sMaxFrequency;
        }

        synchronized (CpuUtils.class) {
            if (sMaxFrequency != null) {
                return sMaxFrequency;
            }

            // Float.MIN_VALUE is the smallest positive float, so it acts as a sentinel: an empty
            // list, or cores that all read 0, leave it unchanged and 0 is stored. Cores at 0 and
            // 1800000 give 1800000.
            float maxFreq = Float.MIN_VALUE;

            for (CPU cpu : obtainCPU()) {
                float freq = cpu.frequency;
                maxFreq = Math.max(maxFreq, freq);
            }

            sMaxFrequency = maxFreq == Float.MIN_VALUE ? 0 : maxFreq;

            return sMaxFrequency;
        }
    }

    public static float getMinFrequency() {
        if (sMinFrequency != null) {
            return sMinFrequency;
        }

        synchronized (CpuUtils.class) {
            if (sMinFrequency != null) {
                return sMinFrequency;
            }

            // A core whose read failed carries 0, so it pulls the minimum to 0; an empty list
            // leaves MAX_VALUE, which is stored as 0.
            float minFreq = Float.MAX_VALUE;

            for (CPU cpu : obtainCPU()) {
                float freq = cpu.frequency;
                minFreq = Math.min(minFreq, freq);
            }

            sMinFrequency = minFreq == Float.MAX_VALUE ? 0 : minFreq;

            return sMinFrequency;
        }
    }

    private static List<CPU> obtainCPU() {
        if (sCPU == null) {
            synchronized (CpuUtils.class) {
                if (sCPU == null) {
                    sCPU = dumpCPU();

                    // The fallback result is cached even when empty, so later calls make
                    // getNumCores return 0 without retrying.
                    if (sCPU.isEmpty()) {
                        sCPU = dumpCPUFromCpuInfo();
                    }
                }
            }
        }

        return sCPU;
    }

    private static List<CPU> dumpCPU() {
        List<CPU> cpuList = new ArrayList<CPU>();

        // Cores are taken to be numbered 0 to numCores-1, matching the sysfs directory names.
        final int numCores = dumpNumCores();

        if (numCores == 0) {
            return cpuList;
        }

        for (int i = 0; i < numCores; i++) {
            long maxFreq = 0;
            BufferedReader reader = null;
            try {
                String path = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
                reader = new BufferedReader(new FileReader(path));
                String content = reader.readLine();
                maxFreq = Long.parseLong(content);
            } catch (Throwable e) {
                LogUtils.i(TAG, "fail to obtain cpu max frequency", e);
            } finally {
                IOUtils.closeSilently(reader);
            }

            CPU cpu = new CPU(i, maxFreq);

            cpuList.add(cpu);
        }

        return cpuList;
    }

    private static int dumpNumCores() {
        int numCores = 0;

        try {
            // Get directory containing CPU info
            final File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            final String[] files = dir.list(new CpuFilter());
            // Return the number of cores (virtual CPU devices)
            numCores = files.length;
        } catch (Exception e) {
            LogUtils.i(TAG, "fail to obtain cpu core num", e);
        }

        return numCores;
    }

    private static List<CPU> dumpCPUFromCpuInfo() {
        List<CPU> cpuList = new ArrayList<CPU>();

        BufferedReader reader = null;

        // Any error ends parsing, but CPUs already collected are still returned.
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));

            // -1 marks "not yet seen". A CPU is added only once both keys are seen, then both
            // reset; "processor : 2" followed by "cpu MHz : 1500.000" yields CPU(2, 1500000).
            int processor = -1;
            float frequency = -1;

            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }

                // Splitting on the colon separates "cpu MHz\t: 1500.000" into key and value; trim
                // then drops the surrounding tabs and spaces.
                StringTokenizer st = new StringTokenizer(line, ":\n\r");

                String key = null;
                if (st.hasMoreTokens()) {
                    key = st.nextToken();
                }

                String value = null;
                if (st.hasMoreTokens()) {
                    value = st.nextToken();
                }

                // Skips blank lines and lines with no text after the colon.
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    continue;
                }

                key = key.trim();
                value = value.trim();

                if ("processor".equals(key)) {
                    processor = PrimitiveUtils.parseInt(value, -1);
                } else if ("cpu MHz".equals(key)) {
                    frequency = PrimitiveUtils.parseFloat(value, -1);
                }

                if (processor >= 0 && frequency >= 0) {
                    CPU cpu = new CPU(processor, frequency * 1000);
                    cpuList.add(cpu);
                    processor = -1;
                    frequency = -1;
                }
            }
        } catch (Throwable e) {
        } finally {
            IOUtils.closeSilently(reader);
        }

        return cpuList;
    }

    private static class CpuFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) {
            // Accepts names like cpu0 or cpu12 and rejects cpufreq or cpuidle, so only per-core
            // directories are counted.
            if (filename.startsWith("cpu")) {
                for (int i = 3; i < filename.length(); i++) {
                    if (!Character.isDigit(filename.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    }

    private CpuUtils() {
    }
}
