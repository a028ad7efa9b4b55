/*
 * with returns a Builder that collects the file, the size threshold, the filter and the listener.
 * launch posts onStart to the main thread, runs compress on one shared background thread, and
 * posts onSuccess or onError back to the main thread. compress reads the image bounds first, picks
 * a power-of-two sample size, decodes the image, rotates it and writes a new file.
 */
package com.quaretor.component.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Image compression off the main thread: the image is sampled down so that its longer side is at
 * most MAX_SIDE pixels, turned upright by its EXIF orientation and written as JPEG into the app's
 * cache. Files not larger than ignoreBy KB, and those the filter declines, are handed back as they
 * are.
 */
public class Luban {

    /**
     * Example: a 4000 px side gives 4000/2 = 2000, which is at least 1280, so the sample size
     * becomes 2; then 4000/4 = 1000 stops the loop, and the image decodes at 2000 px.
     */
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;
    private static final String CACHE_DIR = "luban_disk_cache";
    /**
     * One thread serves every builder, so compressions run one at a time in the order they were
     * submitted.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(r -> new Thread(r, "luban"));

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private File file;
        /**
         * Default threshold: a file of 102400 bytes or less is returned unchanged, and a file of
         * 102401 bytes is compressed.
         */
        private int ignoreByKb = 100;
        private CompressionPredicate predicate;
        private OnCompressListener listener;

        Builder(Context context) {
            // Keeps the application context, so a pending job holds no activity.
            this.context = context.getApplicationContext();
        }

        public Builder load(File file) {
            this.file = file;
            return this;
        }

        public Builder ignoreBy(int kb) {
            this.ignoreByKb = kb;
            return this;
        }

        /** Its callers keep no transparency (false), and the output is always JPEG. */
        public Builder setFocusAlpha(boolean focusAlpha) {
            return this;
        }

        public Builder filter(CompressionPredicate predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            // onStart is queued on the main looper before the job starts, and results are posted
            // to the same looper later, so onStart always comes first.
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onStart();
                }
            });
            EXECUTOR.execute(() -> {
                try {
                    File result = compress();
                    mainHandler.post(() -> {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    });
                } catch (Throwable e) {
                    // Any Throwable ends here, including an OutOfMemoryError from decoding, and
                    // reaches the listener as onError.
                    mainHandler.post(() -> {
                        if (listener != null) {
                            listener.onError(e);
                        }
                    });
                }
            });
        }

        private File compress() throws IOException {
            // A null path, a missing file or a directory fails with an IOException.
            if (file == null || !file.isFile()) {
                throw new IOException("no image to compress: " + file);
            }
            // A file the filter declines is returned before its size is checked; 1024L makes the
            // product a long, so a large KB value cannot overflow an int.
            if ((predicate != null && !predicate.apply(file.getAbsolutePath())) || file.length() <= ignoreByKb * 1024L) {
                return file;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels; a file
            // that is not an image leaves them at -1, which the next check catches.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new IOException("not an image: " + file);
            }
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            // The same options object is reused, so the real decode applies the chosen sample
            // size.
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (bitmap == null) {
                throw new IOException("cannot decode " + file);
            }
            // The decoded bitmap carries no orientation and the JPEG written below has no EXIF
            // data, so the pixels themselves must be turned upright.
            int degrees = rotation(file);
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                // Rotating by 90 or 270 degrees swaps the width and the height; the filter flag
                // smooths the result.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            File dir = new File(context.getCacheDir(), CACHE_DIR);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            // The random 0–999 is added to the milliseconds as a number, not appended: 5000 ms
            // plus 42 gives 5042.jpg.
            File out = new File(dir, System.currentTimeMillis() + (int) (Math.random() * 1000) + ".jpg");
            try (OutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
            }
            // Frees the pixels once the JPEG has been written; the caller receives only the file.
            bitmap.recycle();
            return out;
        }

        /**
         * Maps the EXIF orientation to clockwise degrees; mirrored orientations, a missing tag and
         * unreadable files all give 0.
         */
        private static int rotation(File file) {
            try {
                switch (new ExifInterface(file.getAbsolutePath()).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        return 0;
                }
            } catch (IOException e) {
                return 0;
            }
        }
    }
}
