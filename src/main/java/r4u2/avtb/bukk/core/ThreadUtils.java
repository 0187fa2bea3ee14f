/*
 * One process-wide worker thread that runs handed-in work in order; nothing here returns a result,
 * so work reports back through its own callbacks.
 */
package r4u2.avtb.bukk.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs work off the calling thread.
 */
public class ThreadUtils {

    /**
     * One thread, so tasks run in the order they were handed in: a show asked for after a load
     * of the same unit finds that load's entry.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "signal-tasks");
            // Daemon, so an idle worker never keeps the process's JVM alive on its own.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
