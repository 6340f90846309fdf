package com.selnenia.kace.common.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selnenia.kace.common.log.DebugLog;

public class ImageUtils {
    public static final String UIL_FILE_PREFIX = "file://";

    private ImageUtils() {
        throw new AssertionError();
    }

    @Deprecated
    public static Bitmap getScaledBitmap(String path, int dstWidth, int dstHeight) {
        Bitmap bitmap = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the outWidth and outHeight bounds, without allocating
            // pixels.
            options.inJustDecodeBounds = true;

            // First just decode to find the real dimensions
            BitmapFactory.decodeFile(path, options);

            // Calculate the thumbnail sampling size
            int sampleSize = CalculateInSampleSize(options, dstWidth, dstHeight);

            // Now do the full decode
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;

            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return bitmap;
    }

    @Deprecated
    public static int CalculateInSampleSize(BitmapFactory.Options options, int srcWidth, int srcHeight) {
        // Raw height and width of the image
        int height = options.outHeight;
        int width = options.outWidth;

        int sampleSize = 1;

        // Example: a 4000x3000 image into 1000x1000 gives ratios 3 and 4. The smaller ratio, 3, is
        // then raised to a power of two by upper_power_of_two.
        if ((height > srcHeight) || (width > srcWidth)) {
            // Calculate ratios of height and width to requested height and width
            int heightRatio = Math.round((float) height / (float) srcHeight);
            int widthRatio = Math.round((float) width / (float) srcWidth);

            // Choose the smallest ratio as the sample size
            sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        sampleSize = Utilities.upper_power_of_two(sampleSize);

        return sampleSize;
    }
}
