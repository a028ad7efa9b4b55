// Stand-in for the mPaaS scan SDK, which no registry serves: the scan fragment. The camera
// is a device, so the code is read from an image: the album button picks one, and the served
// zxing core decodes it. A code goes to the router as a finished scan; an image without one as a
// finished scan with nothing read.
package com.alipay.mobile.scansdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alipay.android.phone.scancode.export.adapter.MPScanError;
import com.alipay.android.phone.scancode.export.ui.R;
import com.alipay.mobile.mascanengine.MaScanResult;
import com.alipay.mobile.mascanengine.MaScanType;
import com.alipay.mobile.scansdk.activity.ScanRouter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.Collections;

public class BaseScanFragment extends Fragment {

    public static final int REQUEST_ALBUM = 0x5ca;
    private ScanRouter router;
    private boolean translucentStatusBar;

    public void setTranslucentStatusBar(boolean translucentStatusBar) {
        this.translucentStatusBar = translucentStatusBar;
    }

    public void setRouter(ScanRouter router) {
        this.router = router;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mp_scanexport_fragment_base_scan, container, false);
        view.setFitsSystemWindows(!translucentStatusBar);
        view.findViewById(R.id.ma_album).setOnClickListener(v -> requireActivity().startActivityForResult(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*"), REQUEST_ALBUM));
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_ALBUM || router == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            router.onScanCancel();
            return;
        }
        try {
            router.onScanFinish(decode(data.getData()), false);
        } catch (Exception e) {
            router.onScanError(new MPScanError());
        }
    }

    private MaScanResult decode(Uri image) throws Exception {
        Bitmap bitmap;
        try (InputStream in = requireContext().getContentResolver().openInputStream(image)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IllegalArgumentException("not an image");
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            Result result = new MultiFormatReader().decode(binary, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
            return new MaScanResult(type(result.getBarcodeFormat()), result.getText());
        } catch (NotFoundException e) {
            return null;
        }
    }

    private static MaScanType type(BarcodeFormat format) {
        switch (format) {
            case QR_CODE:
                return MaScanType.QR;
            case DATA_MATRIX:
                return MaScanType.DM;
            case EAN_8:
            case EAN_13:
            case UPC_A:
            case UPC_E:
                return MaScanType.PRODUCT;
            default:
                return MaScanType.EXPRESS;
        }
    }
}
