// Stand-in for MIUI's framework class miui.util.HardwareInfo (present only on MIUI devices, served
// by no registry): the device's memory sizes in bytes, read from /proc/meminfo.
package miui.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class HardwareInfo {
    private HardwareInfo() {
    }

    public static long getTotalPhysicalMemory() {
        return readMeminfo("MemTotal:");
    }

    public static long getFreeMemory() {
        return readMeminfo("MemAvailable:");
    }

    /** The named /proc/meminfo line's value (given there in kB) in bytes; 0 when it cannot be read. */
    private static long readMeminfo(String key) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith(key)) {
                    return Long.parseLong(line.substring(key.length()).replace("kB", "").trim()) * 1024;
                }
            }
        } catch (IOException | NumberFormatException e) {
            // Unreadable: 0.
        }
        return 0;
    }
}
