package cn.calsavia.easyfm.listener;

/**
 * Download task events; every callback names its task by the task id.
 */
public interface DownloadListener {
    void onComplete(String taskId);

    void onStart(String taskId);

    void onDownloadProgress(String taskId, long completedBytes, long totalBytes);

    void onCancel(String taskId);

    void onPause(String taskId);

    void onError(String taskId);
}
