package app.work.task;

import android.os.Handler;
import android.os.Looper;

import app.work.SerialExecutor;

import java.util.concurrent.Executor;

/**
 * HandlerTaskExecutor is a TaskExecutor that delegates to a {@link java.util.concurrent.Executor}
 * and to the main {@link android.os.Looper} thread using an {@link android.os.Handler}.
 */

public class HandlerTaskExecutor implements TaskExecutor {

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Executor serialExecutor;

    public final Executor mainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            mainHandler.post(command);
        }
    };

    public HandlerTaskExecutor(Executor executor) {
        serialExecutor = new SerialExecutor(executor);
    }
}
