/*
 * Downloads an APK over HTTP on a background thread and saves it as ezfm.apk in the app's external
 * Downloads directory. Progress, cancellation, errors and completion go to a DownloadListener, and
 * the system installer is then opened for the file. startDownload starts a thread that runs
 * downloadFile. cancel sets a static flag that the copy loop checks after each chunk, so every
 * instance shares that flag. On Android N and later the installer gets a FileProvider content URI;
 * before that it gets a plain file URI.
 */
package cn.calsavia.easyfm.http;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import cn.calsavia.easyfm.listener.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ApkDownloader {
    /**
     * Reset at the start of every download and read by the worker thread after each chunk.
     */
    private static boolean cancelled;

    private ApkDownloader() {
    }

    public static ApkDownloader newInstance() {
        return new ApkDownloader();
    }

    public void startDownload(final String url, final DownloadListener listener, final Activity activity) {
        // Every listener callback runs on this new thread, not on the UI thread.
        Thread thread = new Thread(() -> downloadFile(activity, url, listener));
        thread.start();
    }

    private static void downloadFile(Activity activity, String url, DownloadListener listener) {

        // Reset here, so a cancel() made before this line runs has no effect on the new download.
        cancelled = false;
        String target = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/ezfm.apk";
        File file = new File(target);
        Call call = new OkHttpClient.Builder().addInterceptor(new HostInterceptor()).build().newCall(new Request.Builder().url(url).build());
        try {
            // Opened before the request runs, so the file is created or truncated even when the
            // server then answers with an error.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            Response httpResponse = call.execute();
            if (!httpResponse.isSuccessful()) {
                httpResponse.close();
                fileOutputStream.close();
                listener.onError(url);
                return;
            }
            ResponseBody body = httpResponse.body();
            // This is -1 when the server sends no length, and it is passed to the progress
            // callback as is.
            long totalBytes = body.contentLength();
            InputStream is = body.byteStream();
            // About 1 MB per read. read may fill less than that, so only len bytes are written and
            // counted.
            byte[] buffer = new byte[1024 * 1000];
            int len;
            long completedBytes = 0;
            while ((len = is.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
                completedBytes += len;
                // 下载进度回调
                listener.onDownloadProgress(url, totalBytes, completedBytes);
                // Checked after the chunk is written and reported, so once the flag is set
                // onComplete and the installer are skipped.
                if (cancelled) {
                    call.cancel();
                    listener.onCancel(url);
                    return;
                }
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            is.close();
            listener.onComplete(url);

            // Runs on the worker thread, straight after onComplete has returned.
            installApk(activity, new File(target));

        } catch (IOException e) {
            listener.onError(url);
        }
    }

    // 取消任务
    public void cancel() {
        cancelled = true;
    }

    private static void installApk(Activity activity, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(activity, "cn.calsavia.easyfm.fileprovider", file);
            Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            install.setData(apkUri);
            install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.setResult(Activity.RESULT_OK);
            // Request code 4477 lets the activity's onActivityResult recognise the result of this
            // installer.
            activity.startActivityForResult(install, 4477);
        } else {
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.setResult(Activity.RESULT_OK);
            activity.startActivityForResult(intent, 4477);
        }
    }
}
