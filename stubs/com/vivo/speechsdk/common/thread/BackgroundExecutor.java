// Stand-in for the vivo speech SDK's background executor: runs tasks on daemon threads.
package com.vivo.speechsdk.common.thread;

public class BackgroundExecutor extends ThreadPool {
    private static final BackgroundExecutor INSTANCE = new BackgroundExecutor();

    private BackgroundExecutor() {
        super("SpeechSdk Background");
    }

    public static BackgroundExecutor getInstance() {
        return INSTANCE;
    }
}
