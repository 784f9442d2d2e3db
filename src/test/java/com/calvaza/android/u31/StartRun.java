/*
 * Starts the app from the launcher intent that the package manager resolves, follows it to the
 * first activity it starts, and reports both screens. For each screen, report prints the visible
 * texts and tries to save a 480x800 PNG under target. launch and followTo build activities from
 * real intents with setup. followTo advances the main looper in 50 ms rounds until a start
 * appears.
 */
package com.calvaza.android.u31;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user does, from the manifest's launcher, lets splash and intro run and
 * reports each screen reached (README, "Start"): mvn -B test -Dtest=StartRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void startFromLauncher() throws Exception {
        Activity launcher = launch();
        report("launcher (splash, then intro)", launcher);
        report("walks tab", followTo(launcher, 15_000));
    }

    /** Builds the activity that the launcher intent of the manifest names. */
    public static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the activity starts another one, and builds that one. */
    public static Activity followTo(Activity from, long timeoutMillis) throws Exception {
        // The deadline uses wall-clock time. With 15_000 the loop gives up after about 15 seconds,
        // throwing an AssertionError that names the screen that started nothing.
        long deadline = System.currentTimeMillis() + timeoutMillis;
        Intent next;
        // The loop ends at the first queued start, including one made while the activity was being
        // set up.
        while ((next = shadowOf(from).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
            }
            // Each round idles the main looper and then sleeps, so work finished on other threads
            // has time to post back before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void report(String screen, Activity activity) {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("[start] " + screen + ": " + activity.getClass().getName() + " shows " + texts);
        try {
            // Measures and lays out the decor view at exactly 480x800, so it can be drawn without
            // a real window. Any failure while drawing or writing is caught below and printed as
            // "no picture", so it never fails the test.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory and named after the activity class, so
            // a later report of the same class overwrites the file.
            File png = new File("target/start-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[start] " + screen + ": " + png.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("[start] " + screen + ": no picture (" + e + ")");
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with its whole subtree, even children
        // that are visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextView subclasses, so their non-empty text is collected
        // too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
