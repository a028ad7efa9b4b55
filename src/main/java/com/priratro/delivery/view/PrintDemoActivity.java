/*
 * Connects to a paired Bluetooth label printer and prints a delivery waybill built from the
 * MapDetailsBean passed in the launch intent. On creation the saved device address is read, and if
 * there is one, toConnectDevice finds it among paired devices, picks a printer implementation and
 * device_type from the device name, and asks the base class to connect. onConnected posts what 1
 * or -1 to mHandler, which wires the socket's output stream into btPrinter and sets bt_Connect. A
 * print tap builds a LabelInfo in toPrint, and startPrintWaybill then lays out and fills a view on
 * a worker thread, captures it as a bitmap and sends it with the command sequence that device_type
 * selects. lastClickTime is set when a print is sent and blocks both repeat prints and leaving the
 * screen for five seconds.
 */
package com.priratro.delivery.view;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priratro.delivery.R;
import com.priratro.delivery.bean.MapDetailsBean;
import com.priratro.delivery.print.BluetoothUtil;
import com.priratro.delivery.print.MyBitmapUtils;
import com.priratro.delivery.print.TextViewPrintCd;
import com.priratro.delivery.print.model.LabelInfo;
import com.priratro.delivery.print.printer.BPLCPrintP33;
import com.priratro.delivery.print.printer.HPRTHMPrinter;
import com.priratro.delivery.print.printer.QR386Printer;
import com.priratro.delivery.print.printer.iCommonPrinter;
import com.priratro.delivery.utils.SpUtil;
import com.google.zxing.WriterException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.dync.zxinglibrary.utils.QRCode;

/**
 * 这是一个示例，意在展示整个打印流程，在Activity中实现打印逻辑
 */
public class PrintDemoActivity extends BasePrintActivity implements
        View.OnClickListener {
    ImageView iv_back;

    //蓝牙SPP连接
    private BluetoothSocket mSocket;
    /**
     * Address and name of the chosen printer. They are loaded from SpUtil in initView or taken
     * from the BtListActivity result, and toConnectDevice looks the address up among paired
     * devices.
     */
    private String deviceAddress;
    private String deviceName;
    private TextView tv_devicename;//蓝牙连接设备名称
    private TextView tv_lianjie_state;
    //连接蓝牙
    public ImageView btn_SearchBluetooth;
    /**
     * Set only by mHandler: true after a successful connect and false after a failed one. Both
     * print methods show a toast and return while it is false.
     */
    private boolean bt_Connect = false;

    /* 当前正在使用的打印设备的类型, 这里因为只用这个demo打印蓝牙打印设备代码比较繁多，所以使用一个变量代替，标记当前是什么设备在打印 */
    private int device_type = 0;
    /**
     * Request code passed to connectDevice and handed back in onConnected, which ignores any other
     * code.
     */
    static final int TASK_TYPE_CONNECT = 1;
    static final int TASK_TYPE_PRINT = 2;

    /* iCommonPrinter 打印机实现的通用接口 */
    iCommonPrinter btPrinter;

    /**
     * Created in onCreate and fed what 1 (connected) or -1 (not connected) by onConnected.
     */
    Handler mHandler;

    /* 打印按钮 */
    private TextView btn_print;
    //打印按钮倒计时
    private TextViewPrintCd mPrintTvs;

    /**
     * Order to print, deserialized from the DATA_BEAN intent extra; toPrint reads every label
     * field from it.
     */
    private MapDetailsBean mMapDetailsBean;

    public static final String DATA_BEAN = "PRINTDEMOACTIVITY_DEAN";

    private boolean isPrint;

    public static final String KEY_REQUEST_DATA = "KEY_REQUEST_DATA";

    /**
     * 防止连点的间隔时间 5000毫秒 5秒
     */
    private static final int FAST_CLICK_DELAY_TIME = 5000;
    /**
     * Time of the last sent print in milliseconds since the epoch. The starting value of 0 lets
     * the first tap and the first back press through.
     */
    private long lastClickTime = 0;

    private static final int FAST_CLICK_DELAY_TIME_BACK = 5000;

    /**
     * 创建Activity 时的回调
     *
     * @param savedInstanceState
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_printdemo);

        mMapDetailsBean = (MapDetailsBean) getIntent().getSerializableExtra(DATA_BEAN);
        initView();
        initListener();

        // Built with no looper argument in onCreate, so it runs on the main thread and the view
        // updates below stay on the UI thread whichever thread onConnected is called from.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        btn_SearchBluetooth
                                .setImageResource(R.drawable.bt_1);
                        tv_lianjie_state.setText("设备连接成功");
                        bt_Connect = true;
                        tv_devicename.setText(deviceName);
                        try {
                            // Hands the connected socket's stream to the printer object created in
                            // toConnectDevice; an IOException here is rethrown unchecked.
                            btPrinter.setOutputStream(mSocket.getOutputStream());
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        // Saved so that initView reconnects to this device on the next launch.
                        SpUtil.putExtraDeviceName(deviceName);
                        SpUtil.putExtraDeviceAddress(deviceAddress);
                        break;
                    // what == -1 clears bt_Connect, and startPrint and startPrintWaybill then refuse to
                    // print until a new connection succeeds.
                    case -1:
                        btn_SearchBluetooth
                                .setImageResource(R.drawable.bt_0);
                        bt_Connect = false;
                        tv_devicename.setText("打印设备尚未连接");
                        break;
                }
            }
        };
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_devicename = findViewById(R.id.tv_yjsj_devicename);
        btn_SearchBluetooth = findViewById(R.id.btn_yjsj_bt);
        btn_print = findViewById(R.id.btn_print);
        tv_lianjie_state = findViewById(R.id.tv_lianjie_state);

        // Values written by mHandler after the last successful connection.
        deviceName = SpUtil.getExtraDeviceName();
        deviceAddress = SpUtil.getExtraDeviceAddress();

        // An empty saved address means no printer has been chosen yet, so no connection is
        // attempted.
        if (!deviceAddress.equals("")) {
            toConnectDevice();
        }

    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        btn_SearchBluetooth.setOnClickListener(this);
        tv_lianjie_state.setOnClickListener(this);
        btn_print.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_print: {
                /**
                 *  该方法是 获取倒计时
                 * */
                mPrintTvs = new TextViewPrintCd(9000, 1000, btn_print);
                mPrintTvs.start();
                btn_print.setEnabled(false);

                // Example: a tap 3000 ms after the last sent print gets the toast and no print. At
                // 5000 ms or more it prints and resets lastClickTime.
                if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME) {
                    Toast.makeText(PrintDemoActivity.this, "请5秒后再次打印", Toast.LENGTH_SHORT).show();
                    return;
                }
                lastClickTime = System.currentTimeMillis();

                Log.e("打印-----", "  111111111111");
                /**
                 * 发起打印
                 */
                toPrint(mMapDetailsBean);

            }
            break;
            // Both this and the state text open BtListActivity with request code 0, which
            // onActivityResult handles.
            case R.id.btn_yjsj_bt:
                // 打开列表蓝牙设备
                startActivityForResult(new Intent(this,
                        BtListActivity.class), 0);
                break;
            case R.id.iv_back:
                // Shares lastClickTime with the print guard, so leaving is refused for five
                // seconds after a print is sent, not after a refused tap.
                if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME_BACK) {
                    Toast.makeText(PrintDemoActivity.this, "正在打印中，请5秒后再退出", Toast.LENGTH_SHORT).show();
                    return;
                }
                finish();
                break;
            case R.id.tv_lianjie_state:
                //连接设备列表
                startActivityForResult(new Intent(this,
                        BtListActivity.class), 0);
                break;
            default:
                break;
        }

    }

    @Override
    public void onConnected(BluetoothSocket mSocket, int requestCode) {
        switch (requestCode) {
            case TASK_TYPE_CONNECT:
                // The socket is stored even when null or not connected; only the what 1 path uses
                // its stream.
                this.mSocket = mSocket;
                //如果蓝牙连接，并成功连接返回true
                if (mSocket != null && mSocket.isConnected()) {
                    Message message = new Message();
                    message.what = 1;
                    mHandler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = -1;
                    mHandler.sendMessage(message);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 对蓝牙进行匹配连接
     */
    private void toConnectDevice() {
        List<BluetoothDevice> pairedDevices = BluetoothUtil.getPairedDevices();
        // Checked here as well because onActivityResult also calls this with an address from the
        // picker.
        if (!deviceAddress.isEmpty()) {
            BluetoothDevice device = null;
            // The loop does not stop at a match, so the last paired device with this address is
            // kept. With no match nothing happens and no toast is shown.
            for (int i = 0; i < pairedDevices.size(); i++) {
                if (pairedDevices.get(i).getAddress().equals(deviceAddress)) {
                    device = pairedDevices.get(i);
                }
            }
            if (device != null) {
                // Branches are tested in order and the first matching name wins. For example, a
                // name containing "P33" gives device_type 0 and BPLCPrintP33, and one containing
                // "QR386" gives type 2 and QR386Printer. device_type later chooses the print
                // command sequence.
                if (device.getName().contains("BMA") || device.getName().contains("HM")) {
                    device_type = 1;
                    btPrinter = new HPRTHMPrinter();
                    super.connectDevice(device, TASK_TYPE_CONNECT);
                } else if (device.getName().contains("SNBC") || device.getName().contains("P33") || device.getName().contains("UPN80I")) {
                    device_type = 0;
                    btPrinter = new BPLCPrintP33();
                    super.connectDevice(device, TASK_TYPE_CONNECT);
                } else if (device.getName().contains("QR380") || device.getName().contains("QR-386") || device.getName().contains("UPN80I") || device.getName().contains("QR386")) {
                    device_type = 2;
                    btPrinter = new QR386Printer();
                    super.connectDevice(device, TASK_TYPE_CONNECT);
                } else {
                    Toast.makeText(this, "暂不支持该设备", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(this, "还未选择打印设备", Toast.LENGTH_SHORT).show();
        }
    }

    //发起打印
    private void toPrint(MapDetailsBean bean) {
        // Copies the order's fields into a LabelInfo, the only input startPrintWaybill renders.
        LabelInfo labelInfo = new LabelInfo();

        labelInfo.setBarcode(bean.getExpressNbr());//单号
        labelInfo.setProduct(bean.getJobOrderNo());
        labelInfo.setReceiverName(bean.getReceiverName());//收件人名称
        labelInfo.setReceiverPhone(bean.getReceiverPhone());//收件人电话
        labelInfo.setReceiverAddress(bean.getReceiverAddress());//收件地址
        labelInfo.setCustomerContactName(bean.getCustomerContactName());//寄件人名称
        labelInfo.setCustomerContactPhone(bean.getCustomerContactPhone());//寄件人电话
        labelInfo.setCustomerAddress(bean.getCustomerAddress());//寄件人地址
        labelInfo.setRemark(bean.getRemark());//备注

        try {
            String originalPrice = bean.getTotalFee();
            // The fee is divided by 100 for display, so "1250" becomes 12.5 and is set as "12.5".
            // A null or non-numeric fee throws, is caught here, and leaves the label's fee unset.
            double convertedPrice = Double.parseDouble(originalPrice) / 100;
            Log.d("价格", "原来的价格：" + bean.getTotalFee() + "转换后的价格" + String.valueOf(convertedPrice));
            labelInfo.setTotalFee(String.valueOf(convertedPrice));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The pattern yields eight digits followed by a space, so the stored date text ends with a
        // space.
        String dateStr = new SimpleDateFormat("yyyyMMdd ").format(new Date(System.currentTimeMillis()));
        labelInfo.setPrintDate("打印日期： " + dateStr);

        //支付方式
        labelInfo.setPayType(bean.getPay_type_first_dictText());
        // Code checked in startPrintWaybill; only "03" shows the amount on the label.
        labelInfo.setPayTypeFirst(bean.getPay_type_first());

        try {
            // Returns at once: printing carries on in a worker thread, or is refused with a toast
            // if bt_Connect is false.
            startPrintWaybill(labelInfo);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * 输出蓝牙设备名称与地址
     *
     * @param requestCode 请求的操作类型
     * @param resultCode  返回的结果类型
     * @param data        蓝牙设备名称与地址
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches both BtListActivity launches in onClick. A cancelled pick leaves
        // the current device and connection as they were.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            deviceName = data.getExtras()
                    .getString(BtListActivity.EXTRA_DEVICE_NAME);
            deviceAddress = data.getExtras()
                    .getString(BtListActivity.EXTRA_DEVICE_ADDRESS);
            toConnectDevice();
        }
    }

    /*
     * 绘制标签模板并打印
     *
     * @throws WriterException
     */
    public void startPrint(final LabelInfo labelInfo) throws WriterException {
        // Same flow as startPrintWaybill, but it uses a fixed template that nothing from labelInfo
        // fills in. Failures are only logged, with no toast.
        if (!bt_Connect) {
            Toast.makeText(PrintDemoActivity.this, "请选择打印设备", Toast.LENGTH_SHORT).show();
            return;
        }
        //绘制图片
        new Thread(new Runnable() {
            public void run() {
                try {
                    //加载标签布局
                    View layoutView = getLayoutInflater().inflate(R.layout.label_template_76_130_4_register_bill, null);
                    final LinearLayout llLabelTemplate = layoutView.findViewById(R.id.ll_label_template);

                    //初始化view
                    MyBitmapUtils.layoutView(PrintDemoActivity.this, llLabelTemplate);

                    //设置缓存
                    llLabelTemplate.destroyDrawingCache();
                    llLabelTemplate.setDrawingCacheEnabled(true);
                    llLabelTemplate.buildDrawingCache();
                    //获取bitmap
                    Bitmap bitmap = MyBitmapUtils.getBitmapByCanvas(llLabelTemplate);

                    // Type 0 (BPLCPrintP33) gets only the image call, while types 1 and 2 wrap it
                    // in a pageSetup sized to the bitmap and a pagePrint. Any other value sends
                    // nothing.
                    if (device_type == 0) {
                        btPrinter.image(0, 0, bitmap);
                    } else if (device_type == 1) {
                        btPrinter.pageSetup(bitmap.getWidth(), bitmap.getHeight());
                        btPrinter.image(0, 0, bitmap);
                        btPrinter.pagePrint();
                    } else if (device_type == 2) {
                        btPrinter.pageSetup(bitmap.getWidth(), bitmap.getHeight());
                        btPrinter.image(0, 0, bitmap);
                        btPrinter.pagePrint();
                    }
                } catch (Exception e) {
                    Log.e("Print", "打印异常" + e.getMessage());
                }
            }
        }).start();
    }

    //打印运单
    public void startPrintWaybill(final LabelInfo labelInfo) throws WriterException {
        if (!bt_Connect) {
            Toast.makeText(PrintDemoActivity.this, "请选择打印设备", Toast.LENGTH_SHORT).show();
            return;
        }
        //绘制图片
        new Thread(new Runnable() {

            public void run() {
                try {
                    Log.e("111111111111", "222222222222222");
                    //加载运单布局
                    View layoutView = getLayoutInflater().inflate(R.layout.label_yundan, null);
                    final LinearLayout llLabelTemplate = layoutView.findViewById(R.id.ll_label_template);
                    //初始化view
                    MyBitmapUtils.layoutView(PrintDemoActivity.this, llLabelTemplate);
                    //创建一维码位图
                    int labelwidth = 400;
                    int labelheight = 160;
                    // The same barcode text feeds this 400x160 one-dimensional code and the
                    // 260x260 QR code below.
                    Bitmap bitmap1d = MyBitmapUtils.CreateOneDCodeAndString(labelInfo.getBarcode(), labelwidth, labelheight, "");
                    ((ImageView) llLabelTemplate.findViewById(R.id.label_barcode)).setImageBitmap(bitmap1d);

                    TextView tvSjrName = llLabelTemplate.findViewById(R.id.tv_sjr_name);
                    tvSjrName.setText(labelInfo.getReceiverName());
                    TextView tvSjrPhone = llLabelTemplate.findViewById(R.id.tv_sjr_phone);
                    tvSjrPhone.setText(labelInfo.getReceiverPhone());
                    TextView tvJdd = llLabelTemplate.findViewById(R.id.tv_jdd);
                    tvJdd.setText(labelInfo.getReceiverAddress());

                    TextView tvJjrName = llLabelTemplate.findViewById(R.id.tv_jjr_name);
                    tvJjrName.setText(labelInfo.getCustomerContactName());
                    TextView tvJjrPhone = llLabelTemplate.findViewById(R.id.tv_jjr_phone);
                    tvJjrPhone.setText(labelInfo.getCustomerContactPhone());
                    TextView tvJjd = llLabelTemplate.findViewById(R.id.tv_jjd);
                    tvJjd.setText(labelInfo.getCustomerAddress());

                    Bitmap qrCodeBitmap = QRCode.generateQRCode(labelInfo.getBarcode(), 260, 260);
                    // A null QR bitmap leaves the layout's image view as it is, and the rest of
                    // the label still prints.
                    if (qrCodeBitmap != null) {
                        Log.d("PrintDemoActivity", "二维码图片大小: " + qrCodeBitmap.getByteCount());
                        ImageView ivQrCode = llLabelTemplate.findViewById(R.id.iv_qr_code);
                        ivQrCode.setImageBitmap(qrCodeBitmap);
                    }

                    Log.d("PrintDemoActivity", "支付类型: " + labelInfo.getPayTypeFirst());
                    Log.d("PrintDemoActivity", "run: " + labelInfo.getPayType() + "收" + labelInfo.getTotalFee() + "元");
                    //支付方式为03时显示收款金额
                    if (labelInfo.getPayTypeFirst().equals("03")) {
                        // Reached only for pay type "03". It shows the pay type text and the fee,
                        // so a fee of "12.5" gives 收12.5元, while other codes leave these views at
                        // their layout content. A null pay type code throws here and ends in the
                        // failure toast.
                        TextView tvMoney = llLabelTemplate.findViewById(R.id.money_tv);
                        tvMoney.setText(labelInfo.getPayType());
                        TextView tvMoney2 = llLabelTemplate.findViewById(R.id.money2_tv);
                        tvMoney2.setText("收" + labelInfo.getTotalFee() + "元");
                    }

                    TextView tvRemark = llLabelTemplate.findViewById(R.id.tv_sdfsd);
                    tvRemark.setText(labelInfo.getRemark());
                    TextView tvPrintDate = llLabelTemplate.findViewById(R.id.tv_printdate);
                    tvPrintDate.setText(labelInfo.getPrintDate());

                    //设置缓存
                    llLabelTemplate.destroyDrawingCache();
                    llLabelTemplate.setDrawingCacheEnabled(true);
                    llLabelTemplate.buildDrawingCache();
                    //获取bitmap
                    Bitmap bitmap = MyBitmapUtils.getBitmapByCanvas(llLabelTemplate);

                    if (device_type == 0) {
                        btPrinter.image(0, 0, bitmap);
                    } else if (device_type == 1) {
                        btPrinter.pageSetup(bitmap.getWidth(), bitmap.getHeight());
                        btPrinter.image(0, 0, bitmap);
                        btPrinter.pagePrint();
                    } else if (device_type == 2) {
                        btPrinter.pageSetup(bitmap.getWidth(), bitmap.getHeight());
                        btPrinter.image(0, 0, bitmap);
                        btPrinter.pagePrint();
                    }
                    // Set once the printer calls have returned without throwing.
                    setResult(RESULT_OK);
                } catch (Exception e) {
                    // 打印失败时提示用户
                    e.printStackTrace();
                    // A toast has to be shown on the UI thread, so runOnUiThread is used from this
                    // worker thread.
                    runOnUiThread(() -> Toast.makeText(PrintDemoActivity.this, "打印失败", Toast.LENGTH_SHORT).show());
                }
            }
        }).start();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same five-second guard as the back icon. Returning false without calling super keeps
            // the activity open.
            if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME_BACK) {
                Toast.makeText(PrintDemoActivity.this, "正在打印中，请5秒后再退出", Toast.LENGTH_SHORT).show();
                Toast.makeText(PrintDemoActivity.this, "正在打印中，请5秒后再退出", Toast.LENGTH_SHORT).show();
                return false;
            }
            // A back press outside the guard finishes here, and super then also receives the key.
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

}
