/*
 * Backs up a user's changes to the stub server and checks both ends. makeChanges writes one change
 * of each kind through the calls the app's own screens use, logIn reaches the account screen, and
 * backUp drives the backup screen until the result alert replaces the progress one. The test then
 * unzips the bytes the server stored, checking the entry order and the JSON sections, and queries
 * the local databases with count to see the backed-up flags cleared. backUp, makeChanges and count
 * are package-visible statics that the like and restore tests reuse; makeChanges takes the already
 * launched MainActivity.
 */
package com.calvaza.android.account;

import static com.calvaza.android.account.WebJobs.follow;
import static com.calvaza.android.account.WebJobs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.calvaza.android.account.authentication.LoginActivity;
import com.calvaza.android.account.backup.BackupActivity;
import com.calvaza.android.account.index.AccountActivity;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.tabs.main.MainActivity;
import com.calvaza.android.tabs.main.custom_walk.CsLocEditActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.u31.StartRun;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.WebManager;
import com.calvaza.stub.server.GuideWebServer;
import com.skobbler.ngx.SKCoordinate;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import app.database.BackupManager;
import app.database.DatabaseHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 18: back up the city's changes from the account screen. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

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
    public void backupUploadsEveryKindOfChangeAndClearsTheFlags() throws Exception {
        MainActivity main = (MainActivity) StartRun.followTo(StartRun.launch(), 15_000);
        // The user exists on the server before login, and its id later keys the stored backups.
        GuideWebServer.User user = server.addUser("walker@example.org", "walker", "secret12");
        makeChanges(main);
        AccountActivity account = WebJobs.logIn(main, "walker@example.org", "secret12");

        BackupActivity backup = backUp(account);
        assertEquals(backup.getString(R.string.backup_sucessfull),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // on the server: one zip for the city (location 100) with every section and the photo
        GuideWebServer.Backup stored = server.backups.get(user.id).get(100);
        List<String> entries = new ArrayList<>();
        String json = null;
        // Entries are read in stream order; readAllBytes on a ZipInputStream reads only the
        // current entry, up to its end.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(stored.zip))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.add(entry.getName());
                if (entry.getName().equals("json.txt")) {
                    json = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        // List equality also fixes the order: json.txt comes before the photo, which sits under
        // images/.
        assertEquals(List.of("json.txt", "images/photo1.jpg"), entries);
        // The keys are collected into a set so the comparison ignores the JSON object's key order;
        // Set.equals compares contents across set implementations.
        Set<String> sections = new TreeSet<>();
        for (Iterator<String> keys = new JSONObject(json).keys(); keys.hasNext(); ) {
            sections.add(keys.next());
        }
        assertEquals(Set.of("post_cs_tours", "post_cs_locations", "post_stamp_visits", "post_taken_visits",
                "post_bookmarks", "post_personal_photos", "post_user_tracks"), sections);

        // here: nothing left flagged, the city carries the server's backup time, the list is empty
        assertEquals(0, count("iWTData.sqlite", "SELECT * FROM sights WHERE isBackedUp = 1")
                + count("iWTData.sqlite", "SELECT * FROM tours WHERE isBackedUp = 1")
                + count("iWTData.sqlite", "SELECT * FROM tracks WHERE isBackedUp = 1")
                + count("collection.sqlite", "SELECT * FROM photoes WHERE isBackedUp = 1"));
        // The date the server stored with the backup is put into the SQL literal, and exactly one
        // catalog row must carry it with its isBackedUp flag at 0.
        assertEquals(1, count("catalog.sqlite", "SELECT * FROM catalog WHERE isBackedUp = 0 AND dateTime = '" + stored.date + "'"));
        // noDataView shows when the backup list has nothing left to offer.
        assertEquals(View.VISIBLE, backup.noDataView.getVisibility());
    }

    /** Without a zip to send the upload stops at once: "Done..." is never shown. */
    @Test
    public void photoUploadShowsNoDoneBeforeTheServerReplied() throws Exception {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Deleting any leftover zip makes sure the upload finds none; delete just returns false if
        // the file was never there.
        new File(Utils.getAppRootFolder(), "zipFile.zip").delete();
        WebManager.getInstance().uploadPhotos(screen, 0);
        // The latest toast is still the first message, so no later one, such as Done..., was
        // posted.
        assertEquals("Uploading...", ShadowToast.getTextOfLatestToast());
    }

    /** The account screen's Backup button: pick the city, back up, wait for the answer. */
    static BackupActivity backUp(AccountActivity account) throws Exception {
        account.findViewById(R.id.accountBackupButton).performClick();
        BackupActivity backup = follow(account, BackupActivity.class);
        // The sample guide's city is expected as the first row; tapping its mainContainer selects
        // it before submit.
        View row = backup.recyclerView.getChildAt(0);
        assertEquals("Sample City", ((TextView) row.findViewById(R.id.locationName)).getText().toString());
        row.findViewById(R.id.mainContainer).performClick();
        backup.findViewById(R.id.submitButton).performClick();
        // While the backup runs, the latest alert is a ProgressDialog; once the server answers,
        // the result alert replaces it and the wait ends.
        waitUntil("the backup", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return backup;
    }

    /** One change of each kind, each made by the call its screen makes. */
    static void makeChanges(MainActivity main) throws Exception {
        BackupManager data = BackupManager.getInstance(main);
        // Tour 10 walked, sight 1 stamped, sight 2 bookmarked: the restore test checks these same
        // ids after retrieving.
        data.getTour(10).persistWalked(true);
        data.getSight(1).persistStamped(true);
        data.getSight(2).persistBookMarked(true);

        File photo = new File(Utils.BaseImagesPath, "photo1.jpg");
        photo.getParentFile().mkdirs();
        // ImageIO writes a real 8x8 JPEG so the photo has a nonzero length, which addPhoto records
        // along with sight 3.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        data.addPhoto(data.getSight(3), "", "photo1.jpg", photo.length());

        Tour walk = new Tour();
        walk.setTourName("My Walk");
        // List.of is wrapped in an ArrayList so the tour gets a modifiable list of sights 1 and 4;
        // the restore test counts these two tour_sights rows.
        walk.setTourSights(new ArrayList<>(List.of(data.getSight(1), data.getSight(4))));
        data.saveTour(walk);

        Tour track = new Tour();
        track.setTrackName("Morning Track");
        // The route is stored as a JSON string holding a two-point path.
        track.setTrackRoute("{\"path\":[[11.9000,48.2000],[11.9010,48.2010]]}");
        track.setTrackSights("[]");
        data.saveTrack(track, 0);

        CustomAnnotation place = new CustomAnnotation(0);
        place.mName = "My Bench";
        place.setLocation(new SKCoordinate(48.1990, 11.9020));
        // Set before the edit screen is built, so the screen has this place to save when its save
        // button is tapped.
        CsLocEditActivity.pendingAnnotation = place;
        CsLocEditActivity edit = Robolectric.buildActivity(CsLocEditActivity.class).setup().get();
        edit.findViewById(R.id.saveButton).performClick();
        // A successful save finishes the edit screen.
        assertTrue(edit.isFinishing());
    }

    static int count(String db, String sql) {
        // Opens the named database file through BackupManager's static context.
        DatabaseHelper helper = new DatabaseHelper(BackupManager.context, db);
        SQLiteDatabase database = helper.openDataBase();
        // Returns the number of rows the query yields; the SQL runs as given with no arguments,
        // the cursor closes through try-with-resources and the database in the finally block, also
        // when the query throws.
        try (Cursor cursor = database.rawQuery(sql, null)) {
            return cursor.getCount();
        } finally {
            database.close();
        }
    }
}
