package com.priratro.delivery.view;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.UUID;

/**
 * A screen that talks to a Bluetooth printer over the serial port profile.
 */
public abstract class BasePrintActivity extends Activity {

    /**
     * The standard Serial Port Profile UUID, which SPP printers answer on.
     */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothSocket socket;

    /**
     * Connects off the main thread once the screen's current work (such as onCreate) is done, then
     * reports the socket, or null when it failed.
     */
    protected void connectDevice(BluetoothDevice device, int taskType) {
        new Handler(Looper.getMainLooper()).post(() -> new Thread(() -> {
            BluetoothSocket connected = null;
            try {
                BluetoothSocket candidate = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
                candidate.connect();
                connected = candidate;
                // The old socket is closed only after the new one connects, so a failed attempt
                // keeps the previous connection.
                closeSocket();
                socket = connected;
            } catch (IOException | SecurityException e) {
                connected = null;
            }
            // Runs on the print-connect thread, not the main thread, for success and failure
            // alike.
            onConnected(connected, taskType);
        }, "print-connect").start());
    }

    public abstract void onConnected(BluetoothSocket socket, int taskType);

    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        closeSocket();
        super.onDestroy();
    }
}
