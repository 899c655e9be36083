/*
 * Straightens a photo on disk by its EXIF orientation on a background thread and reports back on
 * the main thread. execute(path) runs doInBackground, which calls rotateImage to read the angle
 * with readExifRotation, decode the image, rotate it and write it back as JPEG at quality 90.
 * onPostExecute then passes the result and the stored path to the callback through notifyResult.
 */
package cn.calsavia.easyfm.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageRotateTask extends AsyncTask<String, Integer, Boolean> {

    private ImageRotateCallback callback;




    public ImageRotateTask(ImageRotateCallback callback) {
        this.callback = callback;
    }

    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes fields set in the
     * background visible to onPostExecute on the main thread.
     */
    private String filePath;

    public interface ImageRotateCallback {
        void result(boolean b, String filePath);
    }

    @Override
    protected void onPostExecute(Boolean bool) {
        notifyResult(bool);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        reportProgress(progress);
    }

    protected void notifyResult(Boolean bool) {
        super.onPostExecute(bool);
        // With a null callback the task only changes the file.
        if (callback != null) {
            callback.result(bool, filePath);
        }
    }

    protected void reportProgress(Integer... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return rotateImage(params);
    }

    /**
     * params[0] is the file path, kept for the callback. Returns false only when the file cannot
     * be decoded as an image or opened for writing. An IOException on flush or close still
     * returns true.
     */
    protected Boolean rotateImage(String... params) {
        this.filePath = params[0];
        int degree = readExifRotation(filePath);
        // Angle 0 yields an identity matrix, so a photo that needs no rotation is still decoded
        // and rewritten as JPEG.
        Matrix m = new Matrix();
        m.postRotate(degree);
        Bitmap src = BitmapFactory.decodeFile(filePath);
        if (src == null) {
            return false;
        }
        //创建位图
        Bitmap bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        //创建文件
        File file = new File(filePath);
        //如果文件存在，那么删除
        if (file.exists()) {
            // The old file is removed before the stream opens, so the rotated image takes its
            // place under the same path.
            file.delete();
        }
        try {
            //文件输出流
            FileOutputStream out = new FileOutputStream(file);
            //压缩写入文件
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Only the three rotation values map to angles; normal, flipped, transposed or missing
     * orientations and an unreadable file all give 0.
     */
    public int readExifRotation(String filePath) {
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int angle = 0;
        if (null != exifInterface) {
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
            }
        }

        return angle;
    }
}
