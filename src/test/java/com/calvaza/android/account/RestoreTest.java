/*
 * Restores a backup across a simulated reinstall. The first install makes and backs up its changes
 * with BackupTest's helpers, uninstall wipes files, databases, preferences and static state, and
 * the relaunched app logs in as the same user and retrieves the city. The stored zip is first
 * corrupted in place, so one retrieval fails and must restore nothing. The original bytes are then
 * put back, and the second retrieval must bring back every row, the photo file and the walks tab
 * entries.
 */
package com.calvaza.android.account;

import static com.calvaza.android.account.BackupTest.count;
import static com.calvaza.android.account.WebJobs.follow;
import static com.calvaza.android.account.WebJobs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.calvaza.android.account.index.AccountActivity;
import com.calvaza.android.account.retrieve.RetrieveActivity;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.tabs.attractions.AttractionsActivity;
import com.calvaza.android.tabs.main.MainActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.u31.StartRun;
import com.calvaza.android.util.Utils;
import com.calvaza.stub.server.GuideWebServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 19: a backup made on one fresh install is retrieved, from the account screen, into another; a broken download is not. */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest {

    private GuideWebServer server;

    @Before
    public void startServer() throws Exception {
        server = WebJobs.startServer();
    }

    @After
    public void stopServer() throws Exception {
        WebJobs.stopServer(server);
    }

    @Test
    public void backupOfOneInstallIsRetrievedIntoAnother() throws Exception {
        GuideWebServer.User user = server.addUser("walker@example.org", "walker", "secret12");
        MainActivity main = (MainActivity) StartRun.followTo(StartRun.launch(), 15_000);
        BackupTest.makeChanges(main);
        BackupTest.backUp(WebJobs.logIn(main, "walker@example.org", "secret12"));

        uninstall();
        main = (MainActivity) StartRun.followTo(StartRun.launch(), 15_000);
        // The wipe worked: a fresh launch has no custom tours.
        assertEquals(0, count("iWTData.sqlite", "SELECT * FROM tours WHERE customTour = 1"));
        // Cleared so the later check can tell whether a retrieval set it.
        AttractionsActivity.forceRefresh = false;

        AccountActivity account = WebJobs.logIn(main, "walker@example.org", "secret12");
        // The account screen loads the backup list asynchronously; its count label shows (1) once
        // the single city backup is known.
        waitUntil("the backup list", () -> "(1)".equals(account.citiesCountView.getText().toString()));
        account.findViewById(R.id.accountRetrieveButton).performClick();
        RetrieveActivity retrieve = follow(account, RetrieveActivity.class);
        retrieve.recyclerView.getChildAt(0).findViewById(R.id.mainContainer).performClick();

        // a download that breaks off restores nothing, and the city stays on offer
        byte[] zip = server.backups.get(user.id).get(100).zip;
        byte[] whole = zip.clone();
        // XOR with 0x55 flips bits in byte 60, corrupting the archive without changing its length.
        zip[60] ^= 0x55;
        retrieve.findViewById(R.id.submitButton).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil("the failed retrieval", () -> !progress.isShowing());
        // forceRefresh still false means the failed retrieval restored nothing, and noDataView
        // GONE means the city is still on offer.
        assertFalse(AttractionsActivity.forceRefresh);
        assertEquals(View.GONE, retrieve.noDataView.getVisibility());
        // The bytes are copied back into the same array rather than assigned, since the server
        // holds this reference.
        System.arraycopy(whole, 0, zip, 0, zip.length);

        retrieve.findViewById(R.id.submitButton).performClick();
        // A successful retrieval empties the list and shows noDataView.
        waitUntil("the retrieval", () -> retrieve.noDataView.getVisibility() == View.VISIBLE);

        // the rows and the photo are back
        assertEquals(1, count("iWTData.sqlite", "SELECT * FROM tours WHERE tourId = 10 AND taken = 1"));
        assertEquals(1, count("iWTData.sqlite", "SELECT * FROM sights WHERE sightId = 1 AND stamped = 1"));
        assertEquals(1, count("iWTData.sqlite", "SELECT * FROM sights WHERE sightId = 2 AND bookmarked = 1"));
        assertEquals(1, count("iWTData.sqlite", "SELECT * FROM sights WHERE sightName = 'My Bench' AND soundFilePath = '-1'"));
        // The join gives one row per sight in the walk, so 2 means both of its sights came back.
        assertEquals(2, count("iWTData.sqlite", "SELECT * FROM tours JOIN tour_sights ON tours.tourId = tour_sights.tourId"
                + " WHERE tourName = 'My Walk' AND customTour = 1"));
        assertEquals(1, count("iWTData.sqlite", "SELECT * FROM tracks WHERE trackName = 'Morning Track'"));
        assertEquals(1, count("collection.sqlite", "SELECT * FROM photoes WHERE attrId = 3 AND photo_file = 'photo1.jpg'"));
        // The photo file itself was restored, not only its row.
        assertTrue(new File(Utils.BaseImagesPath, "photo1.jpg").length() > 0);

        // the walks tab shows the custom walk and the track when it comes back; the attractions tab reloads
        assertTrue(AttractionsActivity.forceRefresh);
        // Resuming the walks tab rebuilds menuItems, which the loop below flattens into names.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        List<String> walks = new ArrayList<>();
        for (List<Tour> group : main.menuItems.values()) {
            for (Tour tour : group) {
                walks.add(tour.getTourName());
            }
        }
        // walks.toString() is the failure message, listing what was found.
        assertTrue(walks.toString(), walks.containsAll(List.of("My Walk", "Morning Track")));
    }

    /** Removes what the app keeps (files, databases, settings, state), as a new install starts without it. */
    private static void uninstall() throws Exception {
        // Static fields live on in the JVM across the simulated reinstall, so they are reset as
        // well.
        WebJobs.resetStatics();
        Application app = RuntimeEnvironment.getApplication();
        // Mode 0 is Context.MODE_PRIVATE, and commit writes the cleared preferences synchronously.
        app.getSharedPreferences("CalvaZaApp", 0).edit().clear().commit();
        // The parent of a database path is the databases directory; cleanDirectory empties each
        // directory but keeps it.
        for (File dir : new File[]{app.getExternalFilesDir(null), app.getFilesDir(), app.getDatabasePath("x").getParentFile()}) {
            FileUtils.cleanDirectory(dir);
        }
    }
}
