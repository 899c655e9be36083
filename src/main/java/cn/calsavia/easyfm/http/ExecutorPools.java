/*
 * Provides three lazily created, process-wide task pools of fixed size (five, one and three
 * threads), each guarded by its own lock so the getters can be called from any thread. Each
 * BoundedExecutor builds its ThreadPoolExecutor on the first non-null task and queues up to 100
 * waiting tasks, rejecting any beyond that. removeTask drops a queued task that has not started
 * yet.
 */
package cn.calsavia.easyfm.http;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorPools {

    private static BoundedExecutor mainPool;
    private static BoundedExecutor singlePool;
    private static BoundedExecutor smallPool;

    private static final Object mainLock = new Object();
    private static final Object singleLock = new Object();
    private static final Object smallLock = new Object();

    /**
     * Example: five tasks run at once and 100 more wait; a 106th task submitted while all of these
     * are still pending raises RejectedExecutionException through the AbortPolicy.
     */
    public static BoundedExecutor getMainExecutor() {
        synchronized (mainLock) {
            if (mainPool == null) {
                mainPool = new BoundedExecutor(5, 5, 5L);
            }
            return mainPool;
        }
    }

    /**
     * With one thread and a FIFO queue, tasks submitted here run one at a time in submission
     * order.
     */
    public static BoundedExecutor getSingleExecutor() {
        synchronized (singleLock) {
            if (singlePool == null) {
                singlePool = new BoundedExecutor(1, 1, 5L);
            }
            return singlePool;
        }
    }

    public static BoundedExecutor getSmallExecutor() {
        synchronized (smallLock) {
            if (smallPool == null) {
                smallPool = new BoundedExecutor(3, 3, 5L);
            }
            return smallPool;
        }
    }


    public static class BoundedExecutor {

        private int corePoolSize;
        private int maximumPoolSize;
        private long keepAliveSeconds;

        private ThreadPoolExecutor executor;

        BoundedExecutor(int corePoolSize, int maximumPoolSize, long keepAliveSeconds) {
            this.corePoolSize = corePoolSize;
            this.maximumPoolSize = maximumPoolSize;
            this.keepAliveSeconds = keepAliveSeconds;
        }

        /**
         * Synchronized, so two first calls cannot build two pools for one BoundedExecutor. Nothing
         * here shuts a pool down, and its core threads stay alive once started.
         */
        public synchronized void execute(Runnable task) {
            //whether task is null
            if (task == null) {
                return;
            }
            //init executor
            if (executor == null) {
                executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveSeconds, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(100),
                        Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
            }
            //add task to executor
            executor.execute(task);
        }

        /**
         * Removes a pending task from the executor.
         */
        public synchronized void removeTask(Runnable task) {
            if (task == null) {
                return;
            }
            if (executor != null) {
                if (!executor.isShutdown() || executor.isTerminated()) {
                    executor.remove(task);
                    executor.getQueue().remove(task);
                }
            }
        }
    }
}
