/*
 * Cuts a square as wide as the shorter side and scales it. Wide images are cropped from the
 * horizontal centre and tall ones from the top. Returns null for a null source or if createBitmap
 * throws.
 */
package cn.calsavia.easyfm.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageCropper {

    public static Bitmap squareThumbnail(Bitmap source, int targetSizePx) {
        if (source == null) {
            return null;
        }

        int width = source.getWidth();
        int height = source.getHeight();
        int cropSize = (width > height) ? height : width;

        // The factor divides by the longer side, so a 400x300 source with target 200 scales by 0.5
        // and gives 150x150.
        float scaleFactor = (width > height)
                ? (float) targetSizePx / width
                : (float) targetSizePx / height;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(scaleFactor, scaleFactor);

        try {
            return Bitmap.createBitmap(
                    source,
                    (width < height) ? 0 : (width - height) / 2,
                    0,
                    cropSize,
                    cropSize,
                    scaleMatrix,
                    true
            );
        } catch (Exception exception) {
            return null;
        }
    }
}
