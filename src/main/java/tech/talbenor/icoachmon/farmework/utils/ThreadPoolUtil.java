/*
 * Runs tasks on one pool that all callers share. A cached pool reuses idle threads, creates new
 * ones with no upper limit and ends threads that stay idle for 60 seconds.
 */
package tech.talbenor.icoachmon.farmework.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtil {
    //全局共用线程池
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
