/*
 * Runs the app's start under Robolectric from the launcher to the main screen through the StartRun
 * helper, and checks what that start leaves behind: the walks listed in each menu group, map
 * assets unpacked only on the first start, the verified flag after an expansion archive fails to
 * unpack, and no crash when back is pressed while the intro loads. writeArchive and stored build
 * an uncompressed archive of an exact length, walksShown reads walk names back from the menu's
 * list adapter, and waitFor polls for a file that appears after the start has returned.
 */
package com.calvaza.android.u31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.database.BackupManager;
import app.expansion.ExpansionVerifier;
import app.startup.IntroFragment;

import com.calvaza.android.tabs.main.MainActivity;
import com.calvaza.android.util.Utils;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLeadsThroughSplashAndIntroToTheWalksOfTheSampleCity() throws Exception {
        Activity launcher = StartRun.launch();
        // The cast holds only if the activity followTo returns for this start is the main screen.
        MainActivity main = (MainActivity) StartRun.followTo(launcher, 15_000);
        // the intro showed the city, then handed over
        assertEquals("Sample City", ((TextView) launcher.findViewById(R.id.cityName)).getText().toString());
        // The launcher must have finished itself after handing over, so that back does not lead
        // into the intro again.
        assertTrue(launcher.isFinishing());
        assertEquals(List.of("Old Town Walk", "Riverside Walk"), walksShown(main, 0));
        assertEquals(List.of("Hill Lookout Walk"), walksShown(main, 1));
    }

    @Test
    public void secondStartDoesNotUnpackTheMapAssetsAgain() throws Exception {
        // The first start unpacks the map style; waitFor gives it up to 10 s, since the file may
        // appear only after followTo returns.
        StartRun.followTo(StartRun.launch(), 15_000);
        File style = new File(Utils.getMapPath(), "daystyle/daystyle.json");
        waitFor(style);
        assertTrue(style.delete());

        StartRun.followTo(StartRun.launch(), 15_000);
        // The pause gives a second unpack time to recreate the deleted file, so a file that
        // reappears means the assets were unpacked again.
        Thread.sleep(500);
        assertFalse(style.exists());
    }

    @Test
    public void anExpansionArchiveThatFailsToUnpackIsNotMarkedVerified() throws Exception {
        ExpansionVerifier.ExpansionFile xf = ExpansionVerifier.expansionFiles[0];
        File obb = new File(Helpers.generateSaveFileName(RuntimeEnvironment.getApplication(),
                Helpers.getExpansionAPKFileName(RuntimeEnvironment.getApplication(), xf.isMain, xf.fileVersion)));
        obb.getParentFile().mkdirs();
        // The first write, with no padding, measures the archive's fixed part; entries are stored
        // uncompressed, so padding adds exactly its own length. For example, a fixed part of 300
        // bytes and a fileSize of 1000 give 700 bytes of padding and an archive of exactly 1000
        // bytes.
        writeArchive(obb, (int) (xf.fileSize - writeArchive(obb, 0)));
        // a folder where the archive's file goes, so unpacking it fails
        assertTrue(new File(Utils.getAppRootFolder(), "guide.txt").mkdirs());

        StartRun.followTo(StartRun.launch(), 15_000);
        assertFalse(BackupManager.getInstance().isAppVerified());
    }

    @Test
    public void leavingTheIntroDuringItsPauseDoesNotCrash() throws Exception {
        FragmentActivity launcher = (FragmentActivity) StartRun.launch();
        long deadline = System.currentTimeMillis() + 15_000;
        // Runs the main looper's posted work every 20 ms until the intro fragment is in the
        // container, or until 15 s have passed.
        while (!(launcher.getSupportFragmentManager().findFragmentById(R.id.container) instanceof IntroFragment)
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If the deadline passed first, this cast or the next line fails the test.
        IntroFragment intro = (IntroFragment) launcher.getSupportFragmentManager().findFragmentById(R.id.container);
        Throwable[] crash = new Throwable[1];
        // An exception on the load thread would not reach the test thread, so the handler keeps it
        // in an array that the lambda can write to.
        intro.loadThread.setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        // Back is pressed while the load thread is still running; idling then runs what the back
        // press posted, and join waits up to 5 s for the thread to end.
        launcher.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        intro.loadThread.join(5_000);
        assertNull(crash[0]);
    }

    /** Writes an archive with one small file and padding of the given size; returns its length. */
    private static long writeArchive(File file, int padding) throws IOException {
        // Closing the stream writes the archive's directory, so the length read afterwards counts
        // the whole file.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            stored(zip, "guide.txt", "sample guide".getBytes());
            stored(zip, "padding.bin", new byte[padding]);
        }
        return file.length();
    }

    /** Adds an uncompressed entry, as an expansion archive holds its files. */
    public static void stored(ZipOutputStream zip, String name, byte[] content) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        // A STORED entry needs its size and CRC before putNextEntry, which otherwise throws a
        // ZipException.
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(content.length);
        CRC32 crc = new CRC32();
        crc.update(content);
        entry.setCrc(crc.getValue());
        zip.putNextEntry(entry);
        zip.write(content);
    }

    private static List<String> walksShown(MainActivity main, int group) {
        ExpandableListAdapter adapter = main.menuListView.getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            // With no view to reuse, getChildView builds a fresh row, whose tourname text is the
            // walk name.
            TextView name = adapter.getChildView(group, i, false, null, main.menuListView).findViewById(R.id.tourname);
            names.add(name.getText().toString());
        }
        return names;
    }

    private static void waitFor(File file) throws InterruptedException {
        // On timeout this returns quietly, and the caller's delete then fails the test.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!file.exists() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
    }
}
