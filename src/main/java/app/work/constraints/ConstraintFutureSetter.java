/*
 * Runs one step under the worker's c_4 lock: if the worker's d flag is set it calls the worker's
 * b(), and otherwise it passes the stored future to setFuture on the worker's e field, so the flag
 * check and the chosen call happen as one locked step.
 */
package app.work.constraints;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.google.common.util.concurrent.ListenableFuture;

public class ConstraintFutureSetter implements Runnable {

    public final ConstraintTrackingWorker worker;
    public final ListenableFuture future;

    public ConstraintFutureSetter(
            ConstraintTrackingWorker constraintTrackingWorker,
            ListenableFuture listenableFuture) {
        worker = constraintTrackingWorker;
        future = listenableFuture;
    }

    @Override
    public void run() {
        synchronized (worker.c_4) {
            if (worker.d) {
                worker.b();
            } else {
                worker.e.setFuture(future);
            }
        }
    }

}
