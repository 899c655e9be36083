package cn.calsavia.easyfm.listener;

/**
 * Progress with a position, an update flag and a time string.
 */
public interface DetailedProgressListener {
    /**
     * @param progress 进度
     * @param position 位置
     * @param update   是否更新
     * @param timeStr  时间
     */

    void onProgress(int progress, int position, boolean update, String timeStr);
}
