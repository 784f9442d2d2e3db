/*
 * Wraps each submitted task so that when it finishes, even by throwing, the next queued task goes
 * to the wrapped executor. active holds the task now running, or null when idle.
 */
package app.work;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs the tasks one at a time, in order, on the given executor.
 */
public class SerialExecutor implements Executor {

    public final Executor executor;
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private Runnable active;

    public SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(final Runnable command) {
        tasks.add(new Runnable() {
            @Override
            public void run() {
                try {
                    command.run();
                } finally {
                    // In finally, so a task that throws still lets the queue move on.
                    scheduleNext();
                }
            }
        });
        // Starts the chain only when idle. For three quick submissions, this call runs the first
        // and the finally blocks run the second and third.
        if (active == null) {
            scheduleNext();
        }
    }

    private synchronized void scheduleNext() {
        active = tasks.poll();
        if (active != null) {
            executor.execute(active);
        }
    }
}
