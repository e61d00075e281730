package com.miberen.weather.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProcessUtils {
    /**
     * The name of the process, read from /proc/pid/cmdline, or null when it can't be read.
     */
    public static String getProcessName(int pid) {
        try (InputStream in = new FileInputStream("/proc/" + pid + "/cmdline")) {
            byte[] buffer = new byte[256];
            int n = in.read(buffer);
            int length = 0;
            while (length < n && buffer[length] != 0) {
                length++;
            }
            return length > 0 ? new String(buffer, 0, length, "UTF-8") : null;
        } catch (IOException e) {
            return null;
        }
    }
}
