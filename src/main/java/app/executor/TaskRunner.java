/*
 * Creates shared executors once, when the class loads: a fixed pool with one thread per available
 * processor, and a single-thread executor that backs execute.
 */
package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskRunner {

    private static int cpuCount;
    private static final ExecutorService fixedPool;
    private static final ExecutorService serialExecutor;

    static {
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        cpuCount = availableProcessors;
        fixedPool = Executors.newFixedThreadPool(availableProcessors);
        serialExecutor = Executors.newSingleThreadExecutor();

    }

    /**
     * Work queued here runs one task at a time, in submission order, on the single worker thread.
     */
    public static void execute(Runnable runnable) {
        serialExecutor.execute(runnable);
    }

}
