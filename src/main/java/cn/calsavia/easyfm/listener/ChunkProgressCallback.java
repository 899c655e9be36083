package cn.calsavia.easyfm.listener;

/**
 * Transfer progress callback: total length, completed length, and a task state flag.
 */
public interface ChunkProgressCallback {
    /**
     * @param length    当前的总长度
     * @param completed 已经完成的长度
     * @param state     当前任务的state
     */
    void onTransfer(long length, long completed, boolean state);
}
