package cn.calsavia.easyfm.listener;

/**
 * Argument order matters: total bytes comes first, completed bytes second.
 */
public interface ProgressListener {
    /**
     * 进度回调接口
     * @param totalBytes  总大小
     * @param completedBytes   进度
     */
    void onProgress(long totalBytes,long completedBytes);
}
