/*
 * Gathers CPU details into a string map. collectInfo parses the "key: value" lines of
 * /proc/cpuinfo, then adds values from the static helpers: a system property, the thermal zone
 * temperature, the core count and cpu0 frequencies. It also adds the build hardware name. Each
 * helper opens its own source and falls back to an empty string, "N/A" or 0 on failure, so one
 * unreadable file never stops the others. Results build up in the public cpuInfo map, so a
 * repeated call overwrites keys it writes again and keeps all the others.
 */
package app.cpu;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.gamesec.DataCollector;

import app.security.SecureHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Scanner;
import java.util.regex.Pattern;

public class CpuInfo {
    /**
     * Map filled and returned by collectInfo. It is never cleared, so entries from earlier calls
     * remain.
     */
    public HashMap<String, String> cpuInfo = new HashMap<>();

    public CpuInfo(Context context) {
    }

    public HashMap<String, String> collectInfo() {
        Scanner scanner = null;
        try {
            // If /proc/cpuinfo cannot be opened, the exception is logged and recorded under the
            // current time in millis. The scanner then stays null and the loop below is skipped,
            // so only the derived keys get filled.
            scanner = new Scanner(new File("/proc/cpuinfo"));
        } catch (FileNotFoundException e) {
            Log.e("gamesec", Log.getStackTraceString(e));
            DataCollector.mExceptionInfo.put(String.valueOf(System.currentTimeMillis()), Log.getStackTraceString(e));
        }
        while (scanner != null && scanner.hasNextLine()) {
            // Splits on colon plus space. Blank separator lines give one element and are skipped.
            // "BogoMIPS\t: 38.40" yields key "BogoMIPS" and value "38.40". Keys repeated in each
            // per-core block overwrite one another, so the last block's value stays in the map.
            String[] entry = scanner.nextLine().split(": ");
            if (entry.length > 1) {
                String key = entry[0].trim();
                String value = entry[1].trim();
                cpuInfo.put(key, value);
            }
        }
        if (scanner != null) scanner.close();
        // "0" is passed as the fallback for the ro.hardware property.
        cpuInfo.put("cpuid", SecureHelper.getSystemPropertyOr("ro.hardware", "0"));
        cpuInfo.put("cpuTemp", getTemperature());
        // Stored as a decimal string; it is "0" when the directory listing fails.
        cpuInfo.put("cpuCores", String.valueOf(getCoreCount()));
        cpuInfo.put("cpuMinFreq", getMinFreq());
        cpuInfo.put("cpuMaxFreq", getMaxFreq());
        cpuInfo.put("cpuFreq", getCurrentFreq());
        cpuInfo.put("cpuModel", getProcessorName());
        cpuInfo.put("cpuVendor", Build.HARDWARE);
        return cpuInfo;
    }

    // get CPU name
    public static String getProcessorName() {
        // Rescans /proc/cpuinfo on its own, splitting on a bare colon and replacing spaces in the
        // key with underscores. It stops at the first key exactly equal to "Processor". Returns an
        // empty string when no such line exists or reading fails.
        String processorName = "";
        try {
            BufferedReader in = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String row;
            while ((row = in.readLine()) != null) {
                String[] params = row.split(":");
                if (params.length <= 1) continue;
                String key = params[0].trim().replace(" ", "_");
                String value = params[1].trim();
                if (key.equals("Processor")) {
                    processorName = value;
                    break;
                }
            }
            in.close();
            return processorName;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return processorName;
    }

    // get CPU temperature
    public static String getTemperature() {
        // Returns the first line of thermal zone 0's temp file as raw text with no unit
        // conversion. It is empty on an IO error and null when the file has no lines.
        String result = "";
        try {
            FileReader fr = new FileReader("sys/devices/virtual/thermal/thermal_zone0/temp");
            BufferedReader br = new BufferedReader(fr);
            String line = br.readLine();
            result = line;
            br.close();
        } catch (IOException ex) {
        }
        return result;
    }

    // get the clock frequency of CPU
    public static String getCurrentFreq() {
        // "N/A" remains when the cpu0 scaling_cur_freq file is missing or unreadable; otherwise
        // its first line is returned trimmed.
        String result = "N/A";
        try {
            FileReader fr = new FileReader(
                    "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            br.close();
            result = text.trim();
        } catch (IOException e) {
        }
        return result;
    }

    // get CPU's number of cores
    public static int getCoreCount() {
        int cores = 0;
        try {
            // Counts entries of /sys/devices/system/cpu accepted by cpuCoreFilter; a
            // SecurityException leaves 0.
            cores = new File("/sys/devices/system/cpu/").listFiles(cpuCoreFilter).length;
        } catch (SecurityException e) {
        }
        return cores;
    }

    /**
     * Pattern.matches needs the whole name to match, with one or more digits. So "cpu0", "cpu9"
     * and "cpu10" upward pass, while "cpufreq" and "cpuidle" do not.
     */
    public static final FileFilter cpuCoreFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                return true;
            }
            return false;
        }
    };

    public static String getMaxFreq() {
        // Runs cat as a child process and appends its output in full 24-byte chunks. trim then
        // removes every character up to U+0020, which includes the newline and the zero bytes
        // padding the last chunk. For example, "1804800\n" fills 8 bytes and the 16 zero bytes
        // after it are stripped. Becomes "N/A" if the process cannot start or reading fails.
        String result = "";
        try {
            String[] args = {
                    "/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"
            };
            ProcessBuilder cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            while (in.read(re) != -1) {
                result = result + new String(re);
            }
            in.close();
            process.destroy();
        } catch (IOException ex) {
            result = "N/A";
        }

        return result.trim();
    }

    public static String getMinFreq() {
        // Same process read as getMaxFreq, applied to cpu0's cpuinfo_min_freq file.
        String result = "";
        try {
            String[] args = {
                    "/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"
            };
            ProcessBuilder cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            while (in.read(re) != -1) {
                result = result + new String(re);
            }
            in.close();
            process.destroy();
        } catch (IOException ex) {
            result = "N/A";
        }
        return result.trim();
    }
}
