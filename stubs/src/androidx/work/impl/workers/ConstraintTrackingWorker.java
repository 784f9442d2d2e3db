/*
 * Stand-in for the WorkManager class that app.work.constraints.ConstraintFutureSetter was written
 * against: a shrunk build of androidx.work whose members carry short names. The served
 * work-runtime has no such members (its own are private), so only what that file reads is here.
 * Nothing in the app creates a worker.
 */
package androidx.work.impl.workers;

import com.google.common.util.concurrent.ListenableFuture;

public class ConstraintTrackingWorker {
    /** The lock the constraint callbacks hold. */
    public final Object c_4 = new Object();
    /** Whether the constraints turned unmet before the delegate's future was set. */
    public volatile boolean d;
    /** The worker's own result future. */
    public final SettableResult e = new SettableResult();

    /** Asks for a retry once the constraints are met again. */
    public void b() {
    }

    public static class SettableResult {
        public ListenableFuture future;

        public boolean setFuture(ListenableFuture future) {
            this.future = future;
            return true;
        }
    }
}
