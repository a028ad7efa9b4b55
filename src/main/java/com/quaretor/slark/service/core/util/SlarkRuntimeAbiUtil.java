/*
 * Builds one line of text listing the ABIs the system reports, followed by what CpuAbis returns.
 */
package com.quaretor.slark.service.core.util;

import android.os.Build;

import com.quaretor.slark.service.core.dynamic.processor.CpuAbis;

import java.util.Arrays;

public class SlarkRuntimeAbiUtil {

    public static String getAbiInfo() {
        return "supported abis: " + Arrays.toString(Build.SUPPORTED_ABIS) + ", cpu abis: " + CpuAbis.getCpuAbis();
    }
}
