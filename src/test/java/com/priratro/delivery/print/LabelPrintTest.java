/*
 * Runs the label printing flow end to end under Robolectric. A page call named "printer" with a
 * waybill asks for Bluetooth permissions and opens PrintDemoActivity for a result. That screen
 * connects to a printer either picked from a shadow bonded-device list or saved through SpUtil,
 * and the bytes written to the printer's shadow socket are checked per printer model. setUp bonds
 * four named devices, and the print helper drains the socket sink on its own thread while the
 * print button runs. CPCL, EG and ESC/POS raster output, the empty-waybill and unsupported-device
 * toasts, and PrintUtils page building are each matched against exact text or byte counts.
 */
package com.priratro.delivery.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.priratro.delivery.R;
import com.priratro.delivery.utils.SpUtil;
import com.priratro.delivery.view.BtListActivity;
import com.priratro.delivery.view.PrintDemoActivity;
import com.quaretor.slark.PageDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashSet;

@RunWith(RobolectricTestRunner.class)
public class LabelPrintTest {

    private Application app;
    private PageDriver page;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A LinkedHashSet keeps insertion order, so the bonded set iterates HM-A300 first; the
        // first test taps row 0 and expects that device's address to be saved.
        LinkedHashSet<BluetoothDevice> paired = new LinkedHashSet<>();
        for (String[] printer : new String[][]{{"HM-A300", "00:11:22:33:44:01"}, {"SNBC P33", "00:11:22:33:44:02"},
                {"QR386-7", "00:11:22:33:44:03"}, {"Thermal X9", "00:11:22:33:44:04"}}) {
            BluetoothDevice device = ShadowBluetoothDevice.newInstance(printer[1]);
            shadowOf(device).setName(printer[0]);
            paired.add(device);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(paired);
        page = PageDriver.fromAppStart();
        // Pops the service intent the app start queued, so later checks of started services and
        // activities don't meet it first.
        shadowOf(app).getNextStartedService();
    }

    @Test
    public void aLabelPicksAPrinterPrintsOnItAndThePageIsTold() throws Exception {
        // callWith returns a call id; page.answer(id) later reads the page's reply to that call.
        String id = page.callWith("printer", waybill());
        PageDriver.grantAsked(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        ShadowActivity.IntentForResult request = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(222, request.requestCode);
        PrintDemoActivity screen = Robolectric.buildActivity(PrintDemoActivity.class, request.intent).setup().get();

        // Tapping the connection state opens the device list for a result. Robolectric does not
        // deliver results between these separately built activities, so the list's result code and
        // intent are handed to the print screen by hand.
        screen.findViewById(R.id.tv_lianjie_state).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        BtListActivity list = Robolectric.buildActivity(BtListActivity.class, pick.intent).setup().get();
        ListView rows = list.findViewById(R.id.lv_paired_devices);
        rows.performItemClick(null, 0, 0);
        shadowOf(screen).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        String hm = print(screen);
        // CPCL page of 1040 dots high and 608 wide; "CG 76 1040" is a graphic of 76 bytes per row
        // (76 × 8 = 608 dots) over 1040 rows.
        assertTrue(hm.startsWith("! 0 200 200 1040 1\r\nPW 608\r\n"));
        assertTrue(hm.contains("CG 76 1040 0 0 "));
        assertTrue(hm.endsWith("FORM\r\nPRINT\r\n"));
        assertEquals("00:11:22:33:44:01", SpUtil.getExtraDeviceAddress());

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The print screen's RESULT_OK is passed back to the page activity, which must answer the
        // original call with success.
        shadowOf(page.activity).receiveResult(request.intent, shadowOf(screen).getResultCode(), null);
        assertTrue(page.answer(id).getBooleanValue("success"));
    }

    @Test
    public void anEscPosPrinterGetsTheLabelAsARasterImage() throws Exception {
        byte[] p33 = printOnSaved("SNBC P33", "00:11:22:33:44:02").getBytes(StandardCharsets.ISO_8859_1);
        // ESC/POS GS v 0 header: mode 0, width 76 bytes as low/high bytes 76, 0, height as 0x10,
        // 0x04, which is 0x0410 = 1040 rows. Each row then follows as 76 bytes, so the total is 8
        // + 76 × 1040 = 79,048 bytes.
        assertArrayEquals(new byte[]{0x1D, 'v', '0', 0, 76, 0, 0x10, 0x04}, Arrays.copyOf(p33, 8));
        assertEquals(8 + 76 * 1040, p33.length);
    }

    @Test
    public void aQr386PrinterGetsTheLabelAsEgCommands() throws Exception {
        String qr386 = printOnSaved("QR386-7", "00:11:22:33:44:03");
        // This model gets PAGE-WIDTH and EG rows of hex text, where the HM model gets PW and CG.
        assertTrue(qr386.startsWith("! 0 200 200 1040 1\r\nPAGE-WIDTH 608\r\nEG 76 "));
        assertTrue(qr386.endsWith("PRINT\r\n"));
    }

    @Test
    public void anUnknownPrinterAndAnEmptyWaybillShowTheirToasts() {
        // An empty string as the waybill must raise the empty-data toast.
        page.callWith("printer", "");
        assertEquals("打印传过来的数据为空", ShadowToast.getTextOfLatestToast());

        // A saved device whose name matches no supported model; merely setting up the print screen
        // must show the unsupported-device toast.
        SpUtil.putExtraDeviceName("Thermal X9");
        SpUtil.putExtraDeviceAddress("00:11:22:33:44:04");
        page.callWith("printer", waybill());
        PageDriver.grantAsked(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        Robolectric.buildActivity(PrintDemoActivity.class, shadowOf(page.activity).getNextStartedActivityForResult().intent).setup();
        assertEquals("暂不支持该设备", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void printUtilsBuildsCpclPages() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PrintUtils writes to a stream set statically, so a ByteArrayOutputStream captures the
        // commands it emits.
        PrintUtils.setOutputStream(out);
        PrintUtils.pageSetup(608, 1040);
        PrintUtils.line(0, 10, 600, 10, 2);
        PrintUtils.pagePrint();
        // pageSetup emits the header, IN-DOTS, PW and PH; every command ends in CRLF.
        assertEquals("! 0 200 200 1040 1\r\nIN-DOTS\r\nPW 608\r\nPH 1040\r\nLINE 0 10 600 10 2\r\nPRINT\r\n", out.toString("GBK"));
        // The two texts become one 32-byte line in GB2312, where each of the two Chinese
        // characters takes two bytes.
        assertEquals(32, PrintUtils.printTwoData("合计", "12.50").getBytes("GB2312").length);

        // a white two-byte bitmap and a transparent one print no dots; a black pixel prints one
        android.graphics.Bitmap white = android.graphics.Bitmap.createBitmap(8, 2, android.graphics.Bitmap.Config.RGB_565);
        white.eraseColor(android.graphics.Color.WHITE);
        android.graphics.Bitmap clear = android.graphics.Bitmap.createBitmap(8, 2, android.graphics.Bitmap.Config.ARGB_8888);
        // Width 8 is one byte per row and height 2 gives two rows, hence "EG 1 2" with two hex
        // bytes. The black pixel at x 0, y 1 sets the top bit of the second row's byte: 0x80,
        // giving "0080". ARGB_8888 starts fully transparent.
        clear.setPixel(0, 1, android.graphics.Color.BLACK);
        out.reset();
        PrintUtils.image(0, 0, white);
        PrintUtils.image(0, 0, clear);
        assertEquals("EG 1 2 0 0 0000\r\nEG 1 2 0 0 0080\r\n", out.toString("GBK"));
    }

    /**
     * Saving the name and address first lets the print screen connect straight away without the
     * device list.
     */
    private String printOnSaved(String name, String address) throws Exception {
        SpUtil.putExtraDeviceName(name);
        SpUtil.putExtraDeviceAddress(address);
        page.callWith("printer", waybill());
        PageDriver.grantAsked(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        Intent intent = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        return print(Robolectric.buildActivity(PrintDemoActivity.class, intent).setup().get());
    }

    /** Waits for the printer's connection, taps print and returns what the printer received. */
    private static String print(PrintDemoActivity screen) throws Exception {
        TextView state = screen.findViewById(R.id.tv_lianjie_state);
        PageDriver.waitFor(() -> "设备连接成功".contentEquals(state.getText()));
        // The screen's private socket field is read by reflection to reach the shadow socket's
        // output sink.
        BluetoothSocket socket = ReflectionHelpers.getField(screen, "mSocket");
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // The sink is filled by the screen's print thread, so a separate reader drains it until it
        // reports end of stream or throws.
        Thread printer = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                int n;
                while ((n = sink.read(buffer)) >= 0) {
                    received.write(buffer, 0, n);
                }
            } catch (IOException writerDone) {
                // the print thread has ended and everything it wrote was read
            }
        });
        printer.start();
        screen.findViewById(R.id.btn_print).performClick();
        // Waits at most 20 s, so a print that never ends doesn't hang the test.
        printer.join(20_000);
        // ISO-8859-1 maps each byte to one char, so raster bytes survive and getBytes(ISO_8859_1)
        // gives them back unchanged.
        return new String(received.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /**
     * A complete waybill for the label: tracking number, job order, receiver, sender, fee and
     * first payment type with its display text.
     */
    private static JSONObject waybill() {
        JSONObject bill = new JSONObject();
        bill.put("expressNbr", "SF1234567890");
        bill.put("jobOrderNo", "J-1");
        bill.put("receiverName", "Li");
        bill.put("receiverPhone", "13800000001");
        bill.put("receiverAddress", "3 Road");
        bill.put("customerContactName", "Wang");
        bill.put("customerContactPhone", "13800000002");
        bill.put("customerAddress", "1 Sender Road");
        bill.put("totalFee", "1250");
        bill.put("pay_type_first", "03");
        bill.put("pay_type_first_dictText", "到付");
        return bill;
    }
}
