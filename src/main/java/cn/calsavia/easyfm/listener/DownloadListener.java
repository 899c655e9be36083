/*
 * Receives download task events keyed by task id: start, byte progress, pause, cancel, completion
 * and error.
 */
package cn.calsavia.easyfm.listener;

public interface DownloadListener {
    void onComplete(String taskId);

    void onStart(String taskId);

    void onDownloadProgress(String taskId, long totalBytes, long completedBytes);

    void onCancel(String taskId);

    void onPause(String taskId);

    void onError(String taskId);
}
