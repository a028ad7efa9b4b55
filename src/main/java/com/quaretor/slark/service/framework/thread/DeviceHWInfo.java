/*
 * Returns the processor count that the Java runtime reports as available.
 */
package com.quaretor.slark.service.framework.thread;

public class DeviceHWInfo {

    public static int getNumberOfCPUCores() {
        return Runtime.getRuntime().availableProcessors();
    }
}
