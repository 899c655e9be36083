/*
 * Runs a bound Android service that downloads media files into the app's external music directory.
 * startDownload checks a MoreDetailBean (URL, earlier download, task already running, storage,
 * free space, Wi-Fi confirmation), saves it through MoreDetailDao and queues a DownloadTask keyed
 * by its media URL on a bounded executor. Each task streams the HTTP body into a ".eztemp" file,
 * resuming with a Range header when that file exists, then renames it and stores the final path.
 * Task events pass through progressListener, which reposts them on handler to the per-id listener
 * and to globalListener. downloadDir is set only in onStartCommand, so a service that is only
 * bound rejects every startDownload with a storage error.
 */
package cn.calsavia.easyfm.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.dao.MoreDetailDao;
import cn.calsavia.easyfm.entity.MoreDetailBean;
import cn.calsavia.easyfm.http.ExecutorPools;
import cn.calsavia.easyfm.http.ExecutorPools.BoundedExecutor;
import cn.calsavia.easyfm.listener.DownloadListener;
import cn.calsavia.easyfm.utils.NetworkUtils;
import cn.calsavia.easyfm.utils.StatisticsUtils;
import cn.calsavia.easyfm.utils.StringUtils;
import cn.calsavia.easyfm.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class DownloadService extends Service {
    /**
     * Shared pool from ExecutorPools; pauseTask and pauseAll also ask it to drop tasks with
     * removeTask.
     */
    private BoundedExecutor executor;
    private MoreDetailDao downloadDatabase;
    private String downloadDir;
    /**
     * Keyed by media URL, the same string used as the download id; an entry is removed on
     * completion through removeTask, or by clearAll.
     */
    private Map<String, DownloadTask> downloadTasks = new ConcurrentHashMap<>();
    /**
     * Per-download listeners under the same ids as downloadTasks; at most one per id, since a
     * later bindListener replaces the earlier one.
     */
    private Map<String, DownloadListener> listeners = new ConcurrentHashMap<>();
    private DownloadListener globalListener;
    /**
     * Defaults to false, so removeTask removes the entry unless this is set.
     */
    private boolean keepTaskOnRemove;
    /**
     * One timestamp shared by dispatchProgress and progressListener and by every download, so
     * throttling is global rather than per id; it is written from executor threads.
     */
    private long lastProgressTime = 0;
    /**
     * Minimum gap in milliseconds between forwarded progress updates.
     */
    private int refresh_time = 500;
    /**
     * Used for the connect, read and write timeouts of each task's HTTP client.
     */
    private int timeoutSeconds = 60;
    /**
     * Created with the service on the main thread, so every notification posted to it runs on the
     * main thread.
     */
    Handler handler = new ProgressHandler(this);

    /**
     * Unpacks "url", "max" and "progress" from the message bundle; with refresh_time 500 and the
     * last update at 1000 ms, a message at 1400 ms is dropped and one at 1501 ms is forwarded.
     */
    private void dispatchProgress(Message msg) {
        if (System.currentTimeMillis() - lastProgressTime > refresh_time) {
            Bundle bundle = msg.getData();
            String id = bundle.getString("url");
            long max = bundle.getLong("max");
            long progress = bundle.getLong("progress");
            progressListener.onDownloadProgress(id, max, progress);
            lastProgressTime = System.currentTimeMillis();
        }
    }

    /**
     * Holds the service only weakly so queued messages do not keep a destroyed service alive; a
     * message that arrives after the service is collected is ignored.
     */
    private static class ProgressHandler extends Handler {
        private final WeakReference<DownloadService> serviceRef;
        private ProgressHandler(DownloadService service) {
            this.serviceRef = new WeakReference<DownloadService>(service);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DownloadService service = serviceRef.get();
            if (service != null) {
                service.dispatchProgress(msg);
            }
        }
    }

    /**
     * Gives clients in the same process the service instance itself, so they call its public
     * methods directly.
     */
    public class LocalBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    private Binder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        executor = ExecutorPools.getSmallExecutor();
        downloadDatabase = new MoreDetailDao(DownloadService.this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Null guards that rebuild the DAO and a plain handler on the main thread if either is
        // missing.
        if (downloadDatabase == null) {
            downloadDatabase = new MoreDetailDao(DownloadService.this);
        }
        if (handler == null) {
            handler = new Handler();
        }
        // getExternalFilesDir returns null when external storage is unavailable; downloadDir then
        // keeps its earlier value, which may still be null.
        File music = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (music != null) {
            downloadDir = music.getPath();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns 0, the same value as STATE_PAUSED, both for an empty id and for an id with no task
     * in memory.
     */
    public int getDownloadState(String downloadId) {
        if(TextUtils.isEmpty(downloadId))
            return 0;
        DownloadTask downloadTask = downloadTasks.get(downloadId);
        if(downloadTask != null) {
            MoreDetailBean bean = downloadTask.getBean();
            if(bean != null){
                return bean.getDownloadState();
            }
        }
        return 0;
    }

    /**
     * Synchronized so the checks against downloadTasks and the insert on the Wi-Fi path run under
     * the service lock; on the dialog path the insert happens later, in the button callback.
     */
    public synchronized void startDownload(MoreDetailBean bean, boolean isDeeplink) {
        if (bean == null) {
            ToastUtils.showToast(this, getString(R.string.download_fail));
            return;
        }

        // Recorded before any check, so a play is counted even when the download is then rejected.
        StatisticsUtils.recordProgramPlay(this, bean.getTitle(), bean.getBaseId(),
                bean.getProgramId(), bean.getProgramType(), "2");

        if (TextUtils.isEmpty(bean.getMediaUrl())) {
            ToastUtils.showToast(this, getString(R.string.download_fail));
            return;
        }

        // A download counts as done if the DAO says so or if a file already exists at the path
        // given by the media URL string.
        boolean isDownloaded = downloadDatabase.isDownloaded(bean.getMediaUrl(), bean.getProgramId(),bean.getProgramType());
        boolean exists = new File(bean.getMediaUrl()).exists();
        if (isDownloaded || exists) {
            ToastUtils.showToast(this, getString(R.string.download_already));
            return;
        }
        // The three state checks reject a second request while the URL's task is waiting, starting
        // or downloading; a stopped, failed or completed task is replaced by a new one.
        if (downloadTasks.get(bean.getMediaUrl()) != null && downloadTasks.get(bean.getMediaUrl()).getBean().getDownloadState() == DownloadStateCallback.STATE_WAITING) {
            ToastUtils.showToast(this, getString(R.string.current_is_download));
            return;
        }
        if (downloadTasks.get(bean.getMediaUrl()) != null && downloadTasks.get(bean.getMediaUrl()).getBean().getDownloadState() == DownloadStateCallback.STATE_STARTING) {
            ToastUtils.showToast(this, getString(R.string.current_is_download));
            return;
        }
        if (downloadTasks.get(bean.getMediaUrl()) != null && downloadTasks.get(bean.getMediaUrl()).getBean().getDownloadState() == DownloadStateCallback.STATE_DOWNLOADING) {
            ToastUtils.showToast(this,getString(R.string.current_is_download));
            return ;
        }
        if (TextUtils.isEmpty(downloadDir)) {
            ToastUtils.showToast(this, getString(R.string.storage_error));
            return;
        }
        // Only URLs beginning with "http" are accepted, which covers both http and https.
        if(!bean.getMediaUrl().startsWith("http")){
            ToastUtils.showToast(this, getString(R.string.download_unavailable));
            return;
        }
        StatFs sf = new StatFs(downloadDir);
        long blockSize = sf.getBlockSize();
        long availableBlocks = sf.getAvailableBlocks();
        // Free space in MiB: 4096-byte blocks times 25,600 available blocks is 104,857,600 bytes,
        // exactly 100 MiB, which passes; anything below 100 MiB is rejected.
        long s = blockSize * availableBlocks / 1024 / 1024;
        if(s < 100) {
            ToastUtils.showToast(this, getString(R.string.size_no));
            return;
        }
        boolean isWiFi = NetworkUtils.isWifiConnected(this);
        // On a non-Wi-Fi connection the task is queued only after the user confirms in a dialog on
        // MainActivity; if no MainActivity is available, nothing is queued and no message is
        // shown.
        if(!isWiFi) {
            MainActivity mainActivity = EZFMApplication.getInstance().getMainActivity();
            if (mainActivity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                builder.setMessage(R.string.no_wifi);
                builder.setNegativeButton(R.string.label_cancel, (dialog, which) -> dialog.dismiss());
                builder.setPositiveButton("\u4ecd\u7136\u4e0b\u8f7d", (dialog, which) -> {
                    // Same queueing steps as the Wi-Fi branch below, run only when the user taps
                    // the positive button.
                    String downloadId = bean.getMediaUrl();
                    if (progressListener != null) {
                        progressListener.onPause(downloadId);
                    }
                    bean.setDownloadId(downloadId);
                    bean.setDownloadState(DownloadStateCallback.STATE_PAUSED);
                    downloadDatabase.save(bean);
                    bean.setDownloadState(DownloadStateCallback.STATE_WAITING);
                    String name = bean.getProgramId() + StringUtils.getLastPathSegment(downloadId);
                    DownloadTask task = new DownloadTask(bean, name, progressListener);
                    downloadTasks.put(downloadId, task);
                    executor.execute(task);
                });
                builder.show();
            }
        }else {
            // Listeners see a pause first, then the row is saved as STATE_PAUSED while the
            // in-memory state moves to STATE_WAITING, so the duplicate checks above see the task
            // as queued.
            String downloadId = bean.getMediaUrl();
            if (progressListener != null) {
                progressListener.onPause(downloadId);
            }
            bean.setDownloadId(downloadId);
            bean.setDownloadState(DownloadStateCallback.STATE_PAUSED);
            downloadDatabase.save(bean);
            bean.setDownloadState(DownloadStateCallback.STATE_WAITING);
            // The file name joins the program id and the URL's last path segment with no
            // separator; the same name is used for the temp file and the final file.
            String name = bean.getProgramId() + StringUtils.getLastPathSegment(downloadId);
            DownloadTask task = new DownloadTask(bean, name, progressListener);
            downloadTasks.put(downloadId, task);
            executor.execute(task);
        }
    }

    /**
     * Replaces any listener bound to this id, then replays the task's current state to it at once;
     * STATE_PAUSED and any other state without a case replay nothing.
     */
    public void bindListener(DownloadListener listener, String downloadId) {
        if (TextUtils.isEmpty(downloadId) || listener == null)
            return;
        listeners.put(downloadId, listener);
        DownloadTask downloadTask = downloadTasks.get(downloadId);
        if(downloadTask != null) {
            MoreDetailBean bean = downloadTask.getBean();
            int downloadState = bean.getDownloadState();
            switch (downloadState) {
                // -1 is the failure state that DownloadTask.run stores.
                case -1:
                    listener.onError(downloadId);
                    break;
                case DownloadStateCallback.STATE_STOPPED:
                    listener.onCancel(downloadId);
                    break;
                case DownloadStateCallback.STATE_COMPLETED:
                    listener.onComplete(downloadId);
                    break;
                case DownloadStateCallback.STATE_DOWNLOADING:
                    listener.onDownloadProgress(downloadId, bean.getMax(), bean.getProgress());
                    break;
                case DownloadStateCallback.STATE_WAITING:
                    listener.onPause(downloadId);
                    break;
                case DownloadStateCallback.STATE_STARTING:
                    listener.onStart(downloadId);
                    break;
            }
        }
    }

    public MoreDetailBean getMoreDetailBean(String id) {
        DownloadTask downloadTask = downloadTasks.get(id);
        if (downloadTask != null)
            return downloadTask.getBean();

        return null;
    }

    public void setGlobalListener(DownloadListener listener) {
        globalListener = listener;
    }

    public void removeListener(String id) {
        listeners.remove(id);
    }

    public void clearListeners(){
        listeners.clear();
    }

    public void removeTask(String id) {
        boolean shouldRemove = !keepTaskOnRemove;
        if (shouldRemove)
            downloadTasks.remove(id);
    }

    /**
     * Moves the finished temp file to its final name in downloadDir; the boolean returned by
     * renameTo is not checked.
     */
    private void renameDownloadedFile(File file, String name) {
        String dest = downloadDir + "/" + name;
        File newFile = new File(dest);
        file.renameTo(newFile);
    }

    /**
     * Flags the running loop to stop, then asks the executor to drop the task in case it has not
     * started yet.
     */
    public void pauseTask(String downloadId) {
        DownloadTask task = downloadTasks.get(downloadId);
        if (task != null) {
            task.pause();
            executor.removeTask(task);
        }
    }

    /**
     * Runs on a new thread; tasks that failed (-1) or completed are not paused, but every task is
     * handed to executor.removeTask.
     */
    public void pauseAll() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                for (String id : downloadTasks.keySet()) {
                    DownloadTask task = downloadTasks.get(id);
                    if (task != null) {
                        int state = task.getBean().getDownloadState();
                        if (state != -1 && state != DownloadStateCallback.STATE_COMPLETED) {
                            task.pause();
                        }
                        executor.removeTask(task);
                    }
                }
            }
        }.start();
    }

    /**
     * Reads unfinished rows off the main thread, then posts one startDownload per row to the main
     * thread 100 ms apart, so each row goes through every startDownload check again, including the
     * Wi-Fi dialog.
     */
    public void resumeAll() {
        new Thread(){
            @Override
            public void run() {
                super.run();
                List<MoreDetailBean> list = downloadDatabase.getNotDownloaded();
                for(final MoreDetailBean bean : list) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            startDownload(bean, false);
                        }
                    });
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Empties both maps without pausing running tasks; those tasks keep running and reporting
     * through progressListener.
     */
    public void clearAll() {
        downloadTasks.clear();
        listeners.clear();
    }

    /**
     * Passed to every DownloadTask and called on executor threads; each method looks up the per-id
     * listener at call time and posts the delivery to handler, so a listener removed after posting
     * still gets that event.
     */
    DownloadListener progressListener = new DownloadListener() {
        @Override
        public void onDownloadProgress(String id, long max, long progress) {
            long time = System.currentTimeMillis();
            // With two downloads running, only the first update from either one within each 500 ms
            // window is delivered.
            if (time - lastProgressTime > refresh_time) {
                DownloadListener listener = listeners.get(id);
                handler.post(() -> notifyProgress(listener, id, max, progress));
                lastProgressTime = System.currentTimeMillis();
            }
        }

        private void notifyProgress(DownloadListener listener, String id, long max, long progress) {
            if (listener != null)
                listener.onDownloadProgress(id, max, progress);
            if (globalListener != null)
                globalListener.onDownloadProgress(id, max, progress);
        }

        @Override
        public void onPause(String id) {
            DownloadListener listener = listeners.get(id);
            handler.post(() -> notifyPause(listener, id));
        }

        private void notifyPause(DownloadListener listener, String id) {
            if (listener != null)
                listener.onPause(id);
            if (globalListener != null)
                globalListener.onPause(id);
        }

        @Override
        public void onError(String id) {
            DownloadListener listener = listeners.get(id);
            handler.post(() -> notifyError(listener, id));
        }

        private void notifyError(DownloadListener listener, String id) {
            if (listener != null)
                listener.onError(id);
            if (globalListener != null)
                globalListener.onError(id);
        }

        @Override
        public void onCancel(String id) {
            DownloadListener listener = listeners.get(id);
            handler.post(() -> notifyCancel(listener, id));
        }

        private void notifyCancel(DownloadListener listener, String id) {
            if (listener != null)
                listener.onCancel(id);
            if (globalListener != null)
                globalListener.onCancel(id);
        }

        @Override
        public void onStart(String id) {
            DownloadListener listener = listeners.get(id);
            handler.post(() -> notifyStart(listener, id));
        }

        private void notifyStart(DownloadListener listener, String id) {
            if (listener != null)
                listener.onStart(id);
            if (globalListener != null)
                globalListener.onStart(id);
        }

        @Override
        public void onComplete(String id) {
            DownloadListener listener = listeners.get(id);
            handler.post(() -> notifyComplete(listener, id));
        }

        private void notifyComplete(DownloadListener listener, String id) {
            if (listener != null)
                listener.onComplete(id);
            if (globalListener != null)
                globalListener.onComplete(id);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        pauseAll();
    }

    /**
     * Worker for one download; it shares downloadDir, downloadDatabase and removeTask with the
     * service and reports through the listener it is given.
     */
    public class DownloadTask implements Runnable {
        MoreDetailBean bean;
        String name;
        DownloadListener listener;
        private boolean paused;

        DownloadTask(MoreDetailBean bean, String name, DownloadListener listener) {
            this.bean = bean;
            this.name = name;
            this.listener = listener;
        }

        /**
         * Marks the task stopped in memory and in the database with an empty path and reports
         * cancel; the read loop then sees the flag, cancels the call and stores the temp path in
         * place of the empty one.
         */
        public void pause() {
            paused = true;
            bean.setDownloadState(DownloadStateCallback.STATE_STOPPED);
            downloadDatabase.updateDownloadState(bean.getDownloadId(), DownloadStateCallback.STATE_STOPPED, "");
            listener.onCancel(bean.getMediaUrl());
        }

        public MoreDetailBean getBean() {
            return bean;
        }

        @Override
        public void run() {
            String downloadId = bean.getMediaUrl();
            listener.onStart(downloadId);
            EventBus.getDefault().post("startDownload");
            bean.setDownloadState(DownloadStateCallback.STATE_STARTING);
            String tempFile = downloadDir + "/" + name + ".eztemp";
            File file = new File(tempFile);
            // length() is 0 for a missing file, so a fresh download starts at zero.
            long existLength = file.length();
            // resume a partial temp file via a Range request
            String range = null;
            boolean exist = file.exists();
            if (exist) {
                // With 2,048,000 bytes already on disk the header is "bytes=2048000-".
                range = "bytes=" + existLength + "-";
            }
            // A new OkHttpClient is built for every task, with retry on connection failure and the
            // same timeout for connect, read and write.
            Call call = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true).connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .build()
                    .newCall(TextUtils.isEmpty(range) ? new Request.Builder().url(downloadId).build() : new Request.Builder().url(downloadId).addHeader("Range", range).build());
            try {
                bean.setDownloadState(DownloadStateCallback.STATE_DOWNLOADING);
                Response response = call.execute();
                // Any non-2xx response is turned into an IOException so it reaches the error
                // branch below.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("HTTP " + response.code());
                }
                ResponseBody body = response.body();
                String contentRange = response.headers().get("Content-Range");
                long contentLength = body.contentLength();
                // The total is the bytes on disk plus the bytes still to come: 2,048,000 +
                // 3,000,000 = 5,048,000.
                long total = existLength + contentLength;
                OutputStream outputStream;
                // Appends only when the Content-Range header contains the current file length as
                // text, meaning the server continued from that offset; otherwise the file is
                // truncated and rewritten from the start of the body.
                if (contentRange != null && contentRange.contains(Long.toString(file.length()))) {
                    outputStream = new FileOutputStream(file, true);
                } else {
                    outputStream = new FileOutputStream(file, false);
                }
                InputStream is = body.byteStream();
                byte[] buffer = new byte[1024];
                int len;
                // Reads 1 KiB at a time; each chunk updates the bean's max and progress and sends
                // a progress event, which progressListener throttles.
                while ((len = is.read(buffer)) != -1) {
                    if (!paused) {
                        outputStream.write(buffer, 0, len);
                        existLength += len;
                        bean.setMax(total);
                        bean.setProgress(existLength);
                        listener.onDownloadProgress(downloadId, total, existLength);
                    } else {
                        // On pause the call is cancelled and the temp path is stored so a later
                        // start can resume from it.
                        call.cancel();
                        bean.setDownloadState(DownloadStateCallback.STATE_STOPPED);
                        downloadDatabase.updateDownloadState(bean.getDownloadId(), DownloadStateCallback.STATE_STOPPED, tempFile);
                        listener.onCancel(downloadId);
                        break;
                    }
                }
                outputStream.flush();
                outputStream.close();
                is.close();
            } catch (IOException e) {
                // A pause has already recorded its own state, so an exception caused by the cancel
                // is ignored.
                if(paused)
                    return;
                // An IOException whose message contains "interrupted" is recorded as a stop; any
                // other failure gets state -1. The temp path is kept in both cases.
                if (e.getMessage() != null && e.getMessage().contains("interrupted")) {
                    listener.onCancel(downloadId);
                    bean.setDownloadState(DownloadStateCallback.STATE_STOPPED);
                    downloadDatabase.updateDownloadState(bean.getDownloadId(), DownloadStateCallback.STATE_STOPPED, tempFile);
                } else {
                    listener.onError(downloadId);
                    bean.setDownloadState(-1);
                    downloadDatabase.updateDownloadState(bean.getDownloadId(), -1, tempFile);
                }
                return;
            }
            // A paused loop breaks out normally, so this check stops it from being renamed as
            // complete.
            if(paused)
                return;
            renameDownloadedFile(file, name);
            // The final path stored in the database is downloadDir plus name, the same path
            // renameDownloadedFile moves the temp file to.
            String path = downloadDir + "/" + name;
            bean.setDownloadState(DownloadStateCallback.STATE_COMPLETED);
            listener.onComplete(downloadId);
            downloadDatabase.updateDownloadState(bean.getDownloadId(), DownloadStateCallback.STATE_COMPLETED, path);
            EventBus.getDefault().post("finishedDownload");
            // The listener and then the task are removed only after completion is reported and
            // stored.
            removeListener(downloadId);
            removeTask(downloadId);
        }
    }
}
