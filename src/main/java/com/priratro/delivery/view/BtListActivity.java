/*
 * Fills a list with the paired Bluetooth devices from BluetoothUtil, showing each device's name
 * and address on two lines. A tap returns that device's name and address as result extras with
 * RESULT_OK and closes the screen. The caller reads the extras under the two public keys.
 */
package com.priratro.delivery.view;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.priratro.delivery.R;
import com.priratro.delivery.print.BluetoothUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices; the one picked goes back by name and address.
 */
public class BtListActivity extends Activity {

    public static final String EXTRA_DEVICE_NAME = "EXTRA_DEVICE_NAME";
    public static final String EXTRA_DEVICE_ADDRESS = "EXTRA_DEVICE_ADDRESS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_list);
        List<BluetoothDevice> devices = BluetoothUtil.getPairedDevices();
        List<String> rows = new ArrayList<>();
        for (BluetoothDevice device : devices) {
            // getName can be null for a device, and string concatenation then shows the text
            // "null".
            rows.add(device.getName() + "\n" + device.getAddress());
        }
        ListView list = findViewById(R.id.lv_paired_devices);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Row positions match the devices list because the rows were built from it in the same
            // order.
            BluetoothDevice device = devices.get(position);
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_DEVICE_NAME, device.getName())
                    .putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress()));
            finish();
        });
    }
}
