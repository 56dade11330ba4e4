// Stand-in for the vivo speech SDK's shared thread pool: runs tasks on daemon threads.
package com.vivo.speechsdk.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static final ThreadPool INSTANCE = new ThreadPool("SpeechSdk ThreadPool");
    private final ExecutorService executor;

    ThreadPool(String name) {
        executor = Executors.newCachedThreadPool(new NamedThreadFactory(name, true));
    }

    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
