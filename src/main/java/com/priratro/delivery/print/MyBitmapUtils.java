package com.priratro.delivery.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

public class MyBitmapUtils {

    /** A 76 mm x 130 mm label at 8 dots per mm. */
    public static final int LABEL_WIDTH = 608;
    /**
     * 608 = 76 × 8 and 1040 = 130 × 8.
     */
    public static final int LABEL_HEIGHT = 1040;

    /** Lays the view out at the label's size in printer dots. */
    public static void layoutView(Context context, View view) {
        // Gives the view a size, which getBitmapByCanvas needs. The context is not used.
        view.measure(View.MeasureSpec.makeMeasureSpec(LABEL_WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(LABEL_HEIGHT, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /** The laid-out view drawn on white. */
    public static Bitmap getBitmapByCanvas(View view) {
        // A view that was never laid out has width or height 0, and createBitmap then throws
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * A Code 128 bar code of the content, width x height, with the content written under it
     * (or the extra text when one is given).
     */
    public static Bitmap CreateOneDCodeAndString(String content, int width, int height, String extra) throws WriterException {
        // One fifth of the height is the text band. With height 100, the bars take 80 px, the text
        // size is 64 and the baseline sits at y 96.
        int textHeight = height / 5;
        BitMatrix matrix = new Code128Writer().encode(content, BarcodeFormat.CODE_128, width, height - textHeight);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The y bound keeps the text band white below the bars.
                pixels[y * width + x] = y < matrix.getHeight() && matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // A bitmap made from a pixel array is immutable, and Canvas needs a mutable copy.
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textHeight * 0.8f);
        paint.setTextAlign(Paint.Align.CENTER);
        new Canvas(bitmap).drawText(extra == null || extra.isEmpty() ? content : extra, width / 2f, height - textHeight * 0.2f, paint);
        return bitmap;
    }
}
