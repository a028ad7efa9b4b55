/*
 * Copies the default adapter's bonded devices into a new list that the caller may change; an empty
 * list means either no adapter or nothing paired.
 */
package com.priratro.delivery.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

public class BluetoothUtil {

    /** The devices paired with this phone; none without a Bluetooth adapter. */
    public static List<BluetoothDevice> getPairedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        List<BluetoothDevice> devices = new ArrayList<>();
        if (adapter != null && adapter.getBondedDevices() != null) {
            devices.addAll(adapter.getBondedDevices());
        }
        return devices;
    }
}
