/*
 * Queues audio program downloads and app package downloads with the Android DownloadManager, then
 * polls each download about once a second until it ends. download checks login, the bean, prior
 * downloads, Wi-Fi, free space and current state. It then saves the bean as waiting through the
 * DAO and hands a DownloadTask to a bounded executor. Without Wi-Fi, the same tail of checks runs
 * from downloadAfterConfirm once the user confirms a dialog. Static maps keyed by program id link
 * download, cancel and the running tasks, so getInstance must be called before any instance
 * method.
 */
package cn.calsavia.easyfm.http;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.SignInActivity;
import cn.calsavia.easyfm.dao.MoreDetailDao;
import cn.calsavia.easyfm.entity.MoreDetailBean;
import cn.calsavia.easyfm.listener.DetailedProgressListener;
import cn.calsavia.easyfm.service.DownloadStateCallback;
import cn.calsavia.easyfm.utils.NetworkUtils;
import cn.calsavia.easyfm.utils.StringUtils;
import cn.calsavia.easyfm.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadManagerHelper {
    /**
     * Replaced on every getInstance call, so dialogs, toasts and system-service lookups always use
     * the context of the most recent caller.
     */
    private static Context mContext;
    private static DownloadManagerHelper instance;
    /**
     * Program id to its queued task; a second download for the same id overwrites the entry, and
     * cancel looks tasks up here.
     */
    private static Map<String, DownloadTask> taskMap = new HashMap<>();
    /**
     * Program id to DownloadManager id, filled only once trackDownload has enqueued the request;
     * cancel can remove a system download only after this entry exists.
     */
    private static Map<String, Long> downloadIdMap = new HashMap<>();
    private static ExecutorPools.BoundedExecutor executor;
    private static MoreDetailDao dao;

    private DownloadManagerHelper() {
    }

    /**
     * The executor and DAO are created on the first call with that call's context; later calls
     * only swap mContext.
     */
    public static DownloadManagerHelper getInstance(Context context) {
        mContext = context;
        if (instance == null) {
            instance = new DownloadManagerHelper();
            executor = ExecutorPools.getSmallExecutor();
            dao = new MoreDetailDao(context);
        }
        return instance;
    }

    private DownloadTask getTask(String pid) {
        return taskMap.get(pid);
    }

    /**
     * When Wi-Fi is off this method only shows a dialog and returns; queueing then happens in
     * downloadAfterConfirm if the user picks the still-download button.
     */
    public void download(final MoreDetailBean bean, final DetailedProgressListener listener) {
        if (!EZFMApplication.getInstance().getTempData().isLogin()) {
            Intent langIntent = new Intent(mContext, SignInActivity.class);
            mContext.startActivity(langIntent);
            return;
        }
        //判断参数是否为null
        if (bean == null) {
            ToastUtils.showToast(mContext, mContext.getString(R.string.download_fail));
            return;
        }
        if (TextUtils.isEmpty(bean.getMediaUrl())) {
            ToastUtils.showToast(mContext, mContext.getString(R.string.download_fail));
            return;
        }
        // 判断是否已经下载过
        if (dao.isDownloaded(bean.getMediaUrl(), bean.getProgramId(), bean.getProgramType())) {
            ToastUtils.showToast(mContext, mContext.getString(R.string.download_already));
            return;
        }
        if (!NetworkUtils.isWifiConnected(mContext)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(R.string.no_wifi);
            // Cancel just dismisses; the positive button runs the storage and state checks that
            // the Wi-Fi branch below would have run.
            builder.setNegativeButton(R.string.label_cancel, (dialog, which) -> dismissDialog(dialog, which)).setPositiveButton(R.string.label_still_download, (dialog, which) -> downloadAfterConfirm(bean, listener, dialog, which)).show();
        } else {
            if (TextUtils.isEmpty(bean.getMediaUrl())) {
                ToastUtils.showToast(mContext, mContext.getString(R.string.download_fail));
                return;
            }
            //准备开始下载
            //先判断SD卡内存是否足
            if (TextUtils.isEmpty(mContext.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getAbsolutePath())) {
                ToastUtils.showToast(mContext, mContext.getString(R.string.storage_error));
                return;
            }
            StatFs statFs = new StatFs(mContext.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getAbsolutePath());
            long blockSize = statFs.getBlockSize();
            long blocks = statFs.getAvailableBlocks();
            // Free bytes become whole megabytes through two divisions by 1024; e.g. 25,000 free
            // blocks of 4096 bytes is 102,400,000 bytes, which truncates to 97 MB and fails the
            // 100 MB threshold below.
            long availSpare = (blocks * blockSize) / 1024L / 1024L;
            //如果SD卡存储小于约定的值，跳过下载，提示内存不足
            if (availSpare < 100) {
                ToastUtils.showToast(mContext, mContext.getString(R.string.size_no));
                return;
            }
            // 判断是否正在下载
            int downloadState = dao.getDownloadState(bean.getMediaUrl(), bean.getProgramId(), bean.getProgramType());
            // Only an in-progress record blocks the request; any other stored state is overwritten
            // as waiting and queued again.
            if (downloadState == DownloadStateCallback.STATE_DOWNLOADING) {
                ToastUtils.showToast(mContext, mContext.getString(R.string.current_is_download));
                return;
            }

            // Saved as waiting before the task runs so the record exists while the task sits in
            // the executor; trackDownload later moves it to downloading.
            bean.setDownloadState(DownloadStateCallback.STATE_WAITING);
            dao.save(bean);
            // Prefixing the program id keeps names distinct per program; for id 42 and a last
            // segment of show.mp3 the file is 42show.mp3.
            final String fileName = bean.getProgramId() + StringUtils.getLastPathSegment(bean.getMediaUrl());


            DownloadTask task = new DownloadTask(bean, fileName, listener);
            // Stored before execution so cancel and listener changes can reach the task while it
            // still waits in the executor.
            taskMap.put(bean.getProgramId(), task);
            executor.execute(task);
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Repeats the tail of download from the dialog's positive button, because the no-Wi-Fi branch
     * returned before these checks.
     */
    private void downloadAfterConfirm(final MoreDetailBean bean, final DetailedProgressListener listener, DialogInterface dialog, int which) {
        //准备开始下载
        //先判断SD卡内存是否足
        if (TextUtils.isEmpty(mContext.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getAbsolutePath())) {
            ToastUtils.showToast(mContext, mContext.getString(R.string.storage_error));
            return;
        }
        StatFs statFs = new StatFs(mContext.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getAbsolutePath());
        long blockSize = statFs.getBlockSize();
        long blocks = statFs.getAvailableBlocks();
        long availSpare = (blocks * blockSize) / 1024L / 1024L;
        //如果SD卡存储小于约定的值，跳过下载，提示内存不足
        if (availSpare < 100) {
            ToastUtils.showToast(mContext, mContext.getString(R.string.size_no));
            return;
        }
        // 判断是否正在下载
        int downloadState = dao.getDownloadState(bean.getMediaUrl(), bean.getProgramId(), bean.getProgramType());
        if (downloadState == DownloadStateCallback.STATE_DOWNLOADING) {
            ToastUtils.showToast(mContext, mContext.getString(R.string.current_is_download));
            return;
        }

        bean.setDownloadState(DownloadStateCallback.STATE_WAITING);
        dao.save(bean);
        final String fileName = bean.getProgramId() + StringUtils.getLastPathSegment(bean.getMediaUrl());

        DownloadTask task = new DownloadTask(bean, fileName, listener);
        taskMap.put(bean.getProgramId(), task);
        executor.execute(task);
    }


    /**
     * First drops the task from the executor in case it has not started, then removes the system
     * download if one was enqueued. After removal the poll in trackDownload finds no rows and
     * returns.
     */
    public void cancel(String pid) {
        DownloadTask task = getTask(pid);
        executor.removeTask(task);
        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        Long id = downloadIdMap.get(pid);
        if (id != null) {
            downloadManager.remove(id);
        }
    }

    /**
     * One Runnable per queued program. run passes a lambda that reads the listener field on each
     * poll rather than capturing the listener itself, so a listener set while the download runs
     * takes effect on the next poll.
     */
    public class DownloadTask implements Runnable {
        public int progress;
        public boolean finish;
        public int max;
        MoreDetailBean bean;
        String name;
        DetailedProgressListener listener;

        DownloadTask(MoreDetailBean bean, String name, DetailedProgressListener listener) {
            this.bean = bean;
            this.name = name;
            this.listener = listener;
        }

        /**
         * Clears the listener of every task in taskMap, this one included, before setting its own,
         * so after the call only this task reports progress.
         */
        public void updateListener(DetailedProgressListener listener) {
            for (Map.Entry<String, DownloadTask> entry : taskMap.entrySet()) {
                entry.getValue().clearListener();
            }
            this.listener = listener;
        }

        public void setListener(DetailedProgressListener listener) {
            this.listener = listener;
        }

        void clearListener() {
            this.listener = null;
        }

        @Override
        public void run() {
            trackDownload(bean, name, (total, bytesSoFar, done, pid) -> notifyProgress(total, bytesSoFar, done, pid));
        }

        private void notifyProgress(int total, int bytesSoFar, boolean done, String pid) {
            // 先取局部引用，避免检查后被clearListener置空
            DetailedProgressListener listener = this.listener;
            if (listener != null) {
                listener.onProgress(total, bytesSoFar, done, pid);
            }
        }
    }

    private void trackDownload(final MoreDetailBean bean, final String fileName, final DetailedProgressListener listener) {
        // Runs on an executor thread and blocks it until the download succeeds, fails or
        // disappears.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(bean.getMediaUrl()));

        /*设置在什么网络情况下进行下载*/
        request.setAllowedOverRoaming(false);
        //设置Http请求头
        request.addRequestHeader("Referer", EZFMApplication.getInstance().getTempData().getReferer());
        request.addRequestHeader("EasyFM-UA", "Android/10.3.0");

        /*设置通知栏标题*/
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(fileName + "下载中...");
        request.setDescription("音频文件下载");
        request.setVisibleInDownloadsUi(true);

        /*设置文件存放目录*/
        request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_MUSIC, fileName);

        /*获取DownloadManager*/
        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            return;
        }
        /*将需要下载的地址放入队列*/
        long id = downloadManager.enqueue(request);

        // The id goes both onto the bean, persisted as text by the DAO, and into downloadIdMap for
        // cancel.
        bean.setDownloadId("" + id);
        downloadIdMap.put(bean.getProgramId(), id);
        bean.setDownloadState(DownloadStateCallback.STATE_DOWNLOADING);
        dao.save(bean);
        boolean downloading = true;
        // Polls once per second. The loop stops on a successful or failed status, and returns
        // early when the query gives a null cursor or no rows, as after cancel removed the
        // download.
        while (downloading) {
            DownloadManager.Query query = new DownloadManager.Query();
            /*过滤id*/
            query.setFilterById(id);
            Cursor cursor = downloadManager.query(query);
            if (cursor == null) {
                return;
            }
            if (cursor.getCount() == 0) {
                //下载已经取消
                return;
            }
            cursor.moveToFirst();
            try {
                @SuppressLint("Range") int downloadBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                @SuppressLint("Range") int totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                if (listener != null) {
                    boolean isSuccess = false;
                    // A -1 byte count skips reporting. At completion the listener gets two calls,
                    // first with done false and then done true; e.g. total 5000 and downloaded
                    // 5000 yields both.
                    if (downloadBytes != -1) {
                        listener.onProgress(totalBytes, downloadBytes, isSuccess, bean.getProgramId());
                    }
                    if (downloadBytes != -1 && downloadBytes == totalBytes) {
                        isSuccess = true;
                        listener.onProgress(totalBytes, downloadBytes, isSuccess, bean.getProgramId());
                    }
                }
                @SuppressLint("Range") int int_status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Only success and failure end the loop; running, paused, pending and unknown
                // statuses keep polling after the sleep.
                switch (int_status) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        downloading = false;
                        break;
                    case DownloadManager.STATUS_FAILED:
                        downloading = false;
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        break;
                    case DownloadManager.STATUS_PAUSED:
                        break;
                    case DownloadManager.STATUS_PENDING:
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                cursor.close();
            }
            cursor.close();
            SystemClock.sleep(1000);
        }
    }

    /**
     * Runs on the caller's thread and blocks it with one-second sleeps until the download ends,
     * then opens the installer on success. Each call writes the fixed name ezfm.apk in the app's
     * Downloads folder.
     */
    public static void downloadApk(Context context, String url) {
        if (context == null || url == null) {
            ToastUtils.showToast(mContext, mContext.getString(R.string.download_fail));
            return;
        }
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        /*设置在什么网络情况下进行下载*/
        request.setAllowedOverRoaming(false);

        /*设置通知栏标题*/
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle("安装包下载中...");
        request.setDescription("文件下载中");
        request.setVisibleInDownloadsUi(true);

        /*设置文件存放目录*/
        String target = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/ezfm.apk";
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "ezfm.apk");
        long id = dm.enqueue(request);
        boolean downloading = true;
        while (downloading) {
            DownloadManager.Query query = new DownloadManager.Query();
            /*过滤id*/
            query.setFilterById(id);
            Cursor cursor = dm.query(query);
            // A removed download leaves no rows, so the method returns without installing.
            if (cursor.getCount() == 0) {
                //下载已经取消
                return;
            }
            cursor.moveToFirst();
            try {
                @SuppressLint("Range") int int_status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (int_status) {
                    case DownloadManager.STATUS_FAILED:
                        downloading = false;
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        // Installs before leaving the loop, so the installer opens only after the
                        // status reads successful.
                        installApk(context, target);
                        downloading = false;
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        break;
                    case DownloadManager.STATUS_PAUSED:
                        break;
                    case DownloadManager.STATUS_PENDING:
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                cursor.close();
            }
            cursor.close();
            SystemClock.sleep(1000);
        }
    }

    /**
     * Hands the downloaded package to the system installer with an APK MIME type.
     */
    private static void installApk(Context context, String path) {
        //构建安装下载下来的客户端的Intent
        Intent intentInstall = new Intent();
        intentInstall.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the context may not be an activity; the read grant lets the
        // installer open a content URI from the provider.
        intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // From Android 7 a file URI may not leave the app, so the file is shared through the
        // provider that apk_filepaths opens on this folder, as ApkDownloader does.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, "cn.calsavia.easyfm.fileprovider", new File(path))
                : Uri.fromFile(new File(path));
        //设置数据和类型 参数一：下载完文件的地址   参数二：文件类型
        intentInstall.setDataAndType(uri, "application/vnd.android.package-archive");
        // Throws if no activity can handle the intent, since nothing here catches it.
        context.startActivity(intentInstall);
    }
}
