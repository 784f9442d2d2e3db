/*
 * Runnable that sets the activity's tabMenuEnabled flag to false each time it runs.
 */
package app.dialog;

import com.calvaza.android.common.AppCompatActivityBase;

public class ResetFlagRunnable implements Runnable {
    public final AppCompatActivityBase activity;

        public ResetFlagRunnable(AppCompatActivityBase activity) {
            this.activity = activity;
        }

       @Override
       public void run() {
            activity.tabMenuEnabled = false;
        }

}
