/*
 * Work runs on a shared cached pool, so tasks run in parallel with no order between them; results
 * come back through one handler bound to the main looper.
 */
package r4u2.avtb.bukk.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs call() on a worker thread and hands its result to onResult() on the main looper. A call
 * that throws is logged and gives null.
 */
public class BackgroundTask {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Exposes the same main-looper handler, so other code can post to the main thread alongside
     * these results.
     */
    public static Handler getHandler() {
        return handler;
    }

    public static <T> void execute(final TaskCallback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                try {
                    result = callback.call();
                } catch (Throwable e) {
                    Logger2.e(e.getMessage());
                }
                // Copied into a final local so the posted runnable can read it; it stays null when
                // call threw.
                final T value = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Always runs, also after a throw, so onResult must accept null.
                        callback.onResult(value);
                    }
                });
            }
        });
    }

    public interface TaskCallback<T> {
        T call() throws Throwable;

        void onResult(T result);
    }
}
