// Stands in for the host platform's ThreadPools: runs a task once on the JVM's common pool.
package kd.bos.threads;

import java.util.concurrent.ForkJoinPool;

public class ThreadPools {

    public static void executeOnce(String taskName, Runnable task) {
        ForkJoinPool.commonPool().execute(task);
    }
}
