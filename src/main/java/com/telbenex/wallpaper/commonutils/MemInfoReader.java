/*
 * Reads total physical memory by scanning /proc/meminfo line by line for the first MemTotal entry
 * and parsing its kB figure. Any read, parse or close failure, and any figure of 1024 kB or less,
 * yields 0 with a warning logged.
 */
package com.telbenex.wallpaper.commonutils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemInfoReader {

    private static int cachedTotalKb;

    static {
        cachedTotalKb = -1;
    }

    /**
     * Returns the MemTotal value from /proc/meminfo in kB, or 0 if it cannot be read.
     */
    public static int getTotalMemoryKb() {
        int totalKb = 0;
        FileReader memFile = null;
        BufferedReader in = null;
        try {
            // The pattern is anchored at both ends, so only a whole line like "MemTotal:  3882412
            // kB" matches, and group 1 holds the digits.
            Pattern pattern = Pattern.compile("^MemTotal:\\s+([0-9]+) kB$");
            memFile = new FileReader("/proc/meminfo");
            in = new BufferedReader(memFile);
            String line = null;
            while ((line = in.readLine()) != null) {
                Matcher m = pattern.matcher(line);
                if (!m.find()) continue;
                totalKb = Integer.parseInt(m.group(1));
                // A figure of 1024 kB or less counts as unusable; "MemTotal: 512 kB" returns 0.
                if (totalKb <= 1024) {
                    totalKb = 0;
                    Log.w("SysUtils", "Invalid /proc/meminfo total size in kB: " + m.group(1));
                }
                break;
            }
            // line is null only when input ran out with no match, since a match breaks out with
            // line still set.
            if (line == null) {
                Log.w("SysUtils", "/proc/meminfo lacks a MemTotal entry?");
            }
        } catch (Exception e) {
            totalKb = 0;
            Log.w("SysUtils", "Cannot get total physical size from /proc/meminfo", e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (memFile != null) {
                    memFile.close();
                }
            } catch (Exception e) {
                // A close failure discards even a successfully parsed value.
                totalKb = 0;
                Log.w("SysUtils", "Cannot get total physical size from /proc/meminfo", e);
            }
        }
        return totalKb;

    }
}
