/*
 * Collects the device's CPU ABI strings once, when the class is first loaded, by running getprop
 * commands and keeping the first non-blank output line of each. API 21 and later query the single
 * abilist property, while older releases query abi and abi2, giving at most two entries. Failures
 * are ignored, so the list may be empty.
 */
package com.quaretor.slark.service.core.dynamic.processor;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CpuAbis {
    private static final String TAG = "CpuAbis";
    private static List<String> sCpuAbis = new ArrayList<>();
    private static final String COMMAND_1 = "getprop ro.product.cpu.abi";
    private static final String COMMAND_2 = "getprop ro.product.cpu.abi2";
    private static final String COMMAND_3 = "getprop ro.product.cpu.abilist";

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getCpuAbis(COMMAND_3, sCpuAbis);
        } else {
            getCpuAbis(COMMAND_1, sCpuAbis);
            getCpuAbis(COMMAND_2, sCpuAbis);
        }
    }

    /**
     * Runs one command, reads only its first output line, trims it and appends it if it is
     * non-empty; the whole line is stored as one entry without splitting. The readers and the
     * process are released in finally even when reading throws.
     */
    private static void getCpuAbis(String command, List<String> cpuAbis) {
        Process process = null;
        InputStreamReader is = null;
        BufferedReader br = null;
        try {
            process = Runtime.getRuntime().exec(command);
            is = new InputStreamReader(process.getInputStream());
            br = new BufferedReader(is);
            String result = br.readLine();
            // 只取输出的第一行
            if (result != null) {
                result = result.trim();
                if (!TextUtils.isEmpty(result)) {
                    cpuAbis.add(result);
                }
            }
        } catch (Throwable t) {

        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Throwable t) {

                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable t) {

                }
            }
            if (process != null) {
                try {
                    process.destroy();
                } catch (Throwable t) {

                }
            }
        }
    }

    /**
     * Returns the static list itself, so a change made by one caller is seen by every later
     * caller.
     */
    public static List<String> getCpuAbis() {
        return sCpuAbis;
    }
}
