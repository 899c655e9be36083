/*
 * Deletes downloaded audio files and their partial-download temp files, then removes the matching
 * download records through MoreDetailDao. Each public clear method stores its callback in a field
 * for its kind and starts a CleanTask tagged with that kind. The task does the file and database
 * work on an AsyncTask background thread. Its onPostExecute then runs on the main thread and calls
 * only the callback field matching its kind. Because callbacks live in shared fields, the callback
 * notified is whichever one was last stored for that kind when the task finishes.
 */
package cn.calsavia.easyfm.cache;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import cn.calsavia.easyfm.dao.MoreDetailDao;
import cn.calsavia.easyfm.entity.MoreDetailBean;
import cn.calsavia.easyfm.utils.StringUtils;

import java.io.File;
import java.util.List;

/**
 * 清理缓存目录
 */
public class CacheCleaner {
    /**
     * There is one callback slot per clear kind. Each is overwritten by the next call of that kind
     * and read in notifyCallbacks.
     */
    private CleanCallback singleCallback;
    private CleanCallback pairCallback;
    private CleanCallback listCallback;
    private CleanCallback allCallback;
    private Context context;
    private MoreDetailDao dao;

    public CacheCleaner(Context context) {
        this.context = context;
        // The DAO is built once and shared by every CleanTask this cleaner starts.
        dao = new MoreDetailDao(context);
    }

    /**
     * 清除由两个参数共同指定的已下载任务
     *
     * @param url          第一个查询参数
     * @param url2         第二个查询参数
     * @param pairCallback 处理完成的回调
     */
    public void clearRange(String url, String url2, CleanCallback pairCallback) {
        this.pairCallback = pairCallback;
        // Both values reach doInBackground as params[0] and params[1] for the find-then-delete
        // pair query.
        new CleanTask(CleanTask.TYPE_PAIR).execute(url, url2);
    }

    /**
     * 清理一个下载id指定的任务
     *
     * @param url            需要删除的下载id
     * @param singleCallback 处理完成的回调
     */
    public void clearOne(String url, CleanCallback singleCallback) {
        this.singleCallback = singleCallback;
        new CleanTask(CleanTask.TYPE_SINGLE).execute(url);
    }

    /**
     * 清理下载id列表指定的任务，列表为空时不做任何处理
     *
     * @param downloadIds  需要删除的下载id列表
     * @param listCallback 处理完成的回调
     */
    public void clearList(List<String> downloadIds, CleanCallback listCallback) {
        this.listCallback = listCallback;
        // For a null or empty list no task starts, so listCallback is stored but never called.
        if (downloadIds != null && downloadIds.size() > 0) {
            String[] ids = new String[downloadIds.size()];
            ids = downloadIds.toArray(ids);
            new CleanTask(CleanTask.TYPE_LIST).execute(ids);
        }
    }

    /**
     * 清理所有缓存
     *
     * @param allCallback 处理完成的回调
     */
    public void clearAll(CleanCallback allCallback) {
        this.allCallback = allCallback;
        new CleanTask(CleanTask.TYPE_ALL).execute();
    }

    /**
     * Removes the file at the entity's media path and its temp file. A null entity, such as a
     * lookup that found no record, is skipped.
     */
    private void deleteFiles(MoreDetailBean entity) {
        if (entity != null) {
            File audioFile = new File(entity.getMediaUrl());
            if (audioFile.exists()) {
                audioFile.delete();
            }
            // The temp name joins programId with whatever StringUtils.getLastPathSegment returns
            // for the media URL, then adds .eztemp in the app's external music directory. For
            // programId 42 and a segment b.mp3 the file is 42b.mp3.eztemp.
            String filename = entity.getProgramId() + StringUtils.getLastPathSegment(entity.getMediaUrl());
            String progressPath = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath() + "/" + filename + ".eztemp";
            File temp = new File(progressPath);
            if (temp.exists()) {
                temp.delete();
            }
        }
    }

    /**
     * 清理完成后对调用者的回调
     */
    public interface CleanCallback {
        /**
         * 通知调用者清理动作已经完成
         */
        void onFinish();
    }

    private class CleanTask extends AsyncTask<String, Void, Void> {
        public static final int TYPE_PAIR = 0;
        public static final int TYPE_SINGLE = 1;
        public static final int TYPE_LIST = 2;
        public static final int TYPE_ALL = 3;
        private int mType = TYPE_PAIR;

        public CleanTask(int type) {
            mType = type;
        }

        @Override
        protected Void doInBackground(String... params) {
            Void aVoid = null;
            // In each branch the files are deleted before the records, because the records supply
            // the media paths. Removing the rows first would leave the files with no path to find
            // them by.
            if (mType == TYPE_PAIR) {
                List<MoreDetailBean> downloadedList = dao.findDownloadedByBase(params[0], params[1]);
                for (MoreDetailBean entity : downloadedList) {
                    deleteFiles(entity);
                }
                dao.deleteDownloadedByBase(params[0], params[1]);
            } else if (mType == TYPE_SINGLE) {
                MoreDetailBean entity = dao.findByDownloadId(params[0]);
                deleteFiles(entity);
                dao.deleteByDownloadId(params[0]);
            } else if (mType == TYPE_LIST) {
                for (String param : params) {
                    MoreDetailBean entity = dao.findByDownloadId(param);
                    deleteFiles(entity);
                    dao.deleteByDownloadId(param);
                }
            } else if (mType == TYPE_ALL) {
                List<MoreDetailBean> downloadedList = dao.getStandaloneDownloaded();
                for (MoreDetailBean entity : downloadedList) {
                    deleteFiles(entity);
                }
                dao.deleteStandaloneDownloaded();
            }
            return aVoid;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            notifyCallbacks(aVoid);
        }

        /**
         * Runs on the main thread via onPostExecute and fires just the callback whose kind equals
         * mType, skipping a null one.
         */
        protected void notifyCallbacks(Void aVoid) {
            super.onPostExecute(aVoid);
            if (mType == TYPE_LIST && listCallback != null) {
                listCallback.onFinish();
            }
            if (mType == TYPE_PAIR && pairCallback != null) {
                pairCallback.onFinish();
            }
            if (mType == TYPE_ALL && allCallback != null) {
                allCallback.onFinish();
            }
            if (mType == TYPE_SINGLE && singleCallback != null) {
                singleCallback.onFinish();
            }
        }
    }
}
