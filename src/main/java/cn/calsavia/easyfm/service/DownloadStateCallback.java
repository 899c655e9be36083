/*
 * Integer download-state codes used by DownloadService, its beans and its database rows, plus a
 * one-method state callback; a failed download uses -1, which has no constant here.
 */
package cn.calsavia.easyfm.service;

public interface DownloadStateCallback {
    void onCallBack(int state);
    int STATE_PAUSED = 0;
    int STATE_DOWNLOADING = 1;
    int STATE_COMPLETED = 2;
    int STATE_WAITING = 3;
    int STATE_STOPPED = 4;
    int STATE_STARTING = 5;
    int STATE_CANCELLED = 6;
    int STATE_RETRYING = 7;
    int STATE_UNKNOWN = 8;
}
