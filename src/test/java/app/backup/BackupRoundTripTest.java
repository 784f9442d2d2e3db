/*
 * Seeds the guide database with one of each kind of user item, snapshots the affected tables as
 * text, and runs BackupTask against a local HTTP server. It then deletes the database and images
 * and restores them with BackupManager.retrieveItems from the zip the task left behind, and
 * compares the snapshots. The second test checks that items are not duplicated across two selected
 * cities, and that a failed json.txt write produces no zip. The server URL property, the current
 * city and the BackupManager singleton are process-wide, so tearDown resets all three after every
 * test.
 */
package app.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvaza.android.account.backup.BackupActivity;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.entity.TrackSight;
import com.calvaza.android.u31.R;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.core.WebService;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.skobbler.ngx.SKCoordinate;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.BackupManager;
import app.database.DatabaseHelper;
import app.database.PrefsStore;

/**
 * The user data a backup collects (BackupTask: custom location, custom walk, stamps, bookmark,
 * walked tour, photo, track) comes back into the same rows when BackupManager.retrieveItems reads
 * the backup's zip on a freshly installed guide database. The upload goes to a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRoundTripTest {

    /**
     * Rows are ordered by id, so snapshots taken before and after the restore compare line by line
     * whatever the insert order.
     */
    private static final String SIGHTS = "SELECT sightId, sightName, sightDescription, locationLat, locationLon,"
            + " soundFilePath, mustSee, sightType, visited, stamped, bookmarked, dateTime FROM sights ORDER BY sightId";
    private static final String TOURS = "SELECT tourId, tourName, tourDescription, customTour, taken, dateTime FROM tours ORDER BY tourId";
    private static final String TOUR_SIGHTS = "SELECT tourId, sightId, localIndex FROM tour_sights ORDER BY tourId, localIndex";
    private static final String TRACKS = "SELECT trackId, trackName, dateTime FROM tracks";
    /**
     * The route is compared after the restore through parseTrackRoute and floats, not as raw text.
     */
    private static final String ROUTE = "{\"path\":[[11.8985,48.2012],[11.901,48.2025],[11.9032,48.2008]]}";

    /**
     * Only the first test starts a server; the second test points at port 1 instead, so tearDown
     * checks for null.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        System.clearProperty(WebService.SERVER_URL_PROPERTY);
        Utils.setCurrentCity(null, null);
        BackupManager.instance = null;
    }

    @Test
    public void backedUpItemsAreRetrievedIntoTheSameRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the screen's start sets the current city, runs the first-run step and makes the backup folders
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        BackupManager bm = BackupManager.getInstance(app);

        // The returned id is the Unix time that addCustomLocation used as the sightId.
        int csId = addCustomLocation("Our cafe", "Best cake", 48.2031f, 11.8977f);
        // Stamps on the custom location and on two shipped sights, a bookmark on sight 3 and the
        // walked flag on tour 10 fill the stamp, bookmark and taken-visit sections.
        bm.getSight(csId).persistStamped(true);
        bm.getSight(2).persistStamped(true);
        bm.getSight(1).persistStamped(true); // a must-see sight: the restored stamp keeps that
        bm.getSight(3).persistBookMarked(true);
        for (Tour tour : bm.getTours()) {
            if (tour.getTourId() == 10) {
                tour.persistWalked(true);
            }
        }
        // A custom walk that mixes the new custom location with shipped sight 4, so the
        // tour_sights rows point at both kinds of sight.
        Tour walk = new Tour();
        walk.setCustomTour(true);
        walk.setTourName("My walk");
        walk.setTourDescription("Cafe and bridge");
        walk.setTourSights(new ArrayList<>(Arrays.asList(bm.getSight(csId), bm.getSight(4))));
        walk.setCenterLatLon();
        bm.saveTour(walk);
        // The photo is written into BaseImagesPath before addPhoto. Its length is passed as the
        // size, and the same bytes are checked after the images folder is deleted and restored.
        byte[] photo = "photo bytes".getBytes(StandardCharsets.UTF_8);
        FileUtils.writeByteArrayToFile(new File(Utils.BaseImagesPath, "p1.jpg"), photo);
        bm.addPhoto(bm.getSight(5), "the park", "p1.jpg", photo.length);
        // A track with one image; the image size 2048 is also passed to saveTrack.
        Tour track = new Tour();
        track.setTrackName("Evening");
        track.setDurationInMinutes(321.5);
        track.setTrackRoute(ROUTE);
        track.setTrackSights(new Gson().toJson(Arrays.asList(
                new TrackSight("t1.jpg", new SKCoordinate(48.2012, 11.8985), 2048))));
        bm.saveTrack(track, 2048);

        // Snapshots are taken after all edits and before the upload, and the restored database
        // must match them exactly.
        String sights = rows(SIGHTS);
        String tours = rows(TOURS);
        String tourSights = rows(TOUR_SIGHTS);
        String tracks = rows(TRACKS);

        // Port 0 lets the system pick a free port. The handler drains the request body and always
        // answers with status 1, which BackUpResponse reads as a successful upload.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            IOUtils.toByteArray(exchange.getRequestBody());
            byte[] reply = "{\"status\":1,\"bk_unix_date\":\"1700000000\",\"msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // From here on, every WebService URL is rerouted to this server, and each request keeps
        // its path and query.
        System.setProperty(WebService.SERVER_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        new PrefsStore(app).persistSid("sid-1");
        List<City> selected = new ArrayList<>(bm.getBackUpItems().getCities());
        // Only the guide's own city has items to back up here.
        assertEquals(1, selected.size());

        // doInBackground runs directly on the test thread, so the upload has finished before the
        // assertions run. Its return value is the success message.
        assertEquals(app.getString(R.string.backup_sucessfull),
                new BackupTask(activity, new ProgressDialog(activity), new ArrayList<>(selected)).doInBackground());

        // json.txt gets one key per kind of item, seven in all, matching the seven kinds seeded
        // above.
        assertEquals(new HashSet<>(Arrays.asList("post_cs_locations", "post_cs_tours", "post_stamp_visits", "post_bookmarks",
                        "post_taken_visits", "post_personal_photos", "post_user_tracks")),
                JsonParser.parseString(FileUtils.readFileToString(new File(Utils.BaseBackupPath, "json.txt"), "UTF-8"))
                        .getAsJsonObject().keySet());

        // a new install: the guide database as shipped and no images, then the backup downloaded
        FileUtils.copyFile(new File(Utils.getAppRootFolder(), "zipFile.zip"), new File(Utils.RetrieveItemZipPath));
        // Deleting the database makes the next helper open copy the shipped file again. The
        // assertion below proves that the snapshot no longer matches, so the restore has real work
        // to do.
        app.deleteDatabase("iWTData.sqlite");
        FileUtils.deleteDirectory(new File(Utils.BaseImagesPath));
        assertNotEquals(sights, rows(SIGHTS));

        // retrieveItems reads the zip that was copied to RetrieveItemZipPath.
        bm.retrieveItems(app);

        // Equal text means the restore brought back the same ids, names, float coordinates, flags
        // and dateTime values, including the stamp on must-see sight 1.
        assertEquals(sights, rows(SIGHTS));
        assertEquals(tours, rows(TOURS));
        assertEquals(tourSights, rows(TOUR_SIGHTS));
        assertEquals(tracks, rows(TRACKS));
        // rows ends each row with "|\n", and stripping it leaves the bare column value. The routes
        // are compared as float coordinates from parseTrackRoute.
        String route = rows("SELECT trackRoute FROM tracks").replace("|\n", "");
        assertEquals(floats(BackupManager.parseTrackRoute(ROUTE)), floats(BackupManager.parseTrackRoute(route)));
        List<TrackSight> images = Utils.parseTrackSights(rows("SELECT trackSights FROM tracks").replace("|\n", ""));
        assertEquals("t1.jpg", images.get(0).getImgName());
        // The image coordinate comes back in the same latitude and longitude order it was saved
        // with.
        assertEquals("[48.2012,11.8985]", images.get(0).getSkCoordinate().toString());
        assertArrayEquals(photo, FileUtils.readFileToByteArray(new File(Utils.BaseImagesPath, "p1.jpg")));
    }

    /**
     * With a second city selected, each item still goes in once and under the guide's city; when
     * json.txt cannot be written, nothing is zipped or uploaded.
     */
    @Test
    public void itemsGoInOnceUnderTheGuidesCityAndNotAfterAFailedWrite() throws Exception {
        // Seeds six kinds of item and no track, which is why exactly six sections are expected
        // below.
        Application app = RuntimeEnvironment.getApplication();
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        BackupManager bm = BackupManager.getInstance(app);
        addCustomLocation("Our cafe", "Best cake", 48.2031f, 11.8977f);
        bm.getSight(2).persistStamped(true);
        bm.getSight(3).persistBookMarked(true);
        bm.getTour(10).persistWalked(true);
        Tour walk = new Tour();
        walk.setTourName("My walk");
        walk.setTourSights(new ArrayList<>(Arrays.asList(bm.getSight(1), bm.getSight(4))));
        bm.saveTour(walk);
        FileUtils.writeStringToFile(new File(Utils.BaseImagesPath, "p1.jpg"), "photo", "UTF-8");
        bm.addPhoto(bm.getSight(5), "the park", "p1.jpg", 5);
        // A second city, with cityId 21 and locationId 200, that has no items of its own.
        City other = new City();
        other.setCityId(21);
        other.setLocationId(200);
        ArrayList<City> selected = new ArrayList<>(Arrays.asList(bm.getBackUpItems().getCities().get(0), other));
        // With no server on port 1, the upload fails, but json.txt has already been written by
        // then.
        System.setProperty(WebService.SERVER_URL_PROPERTY, "http://127.0.0.1:1"); // the upload fails

        new BackupTask(activity, new ProgressDialog(activity), selected).doInBackground();
        File jsonTxt = new File(Utils.BaseBackupPath, "json.txt");
        JsonObject json = JsonParser.parseString(FileUtils.readFileToString(jsonTxt, "UTF-8")).getAsJsonObject();
        // Each of the six sections holds one item, so selecting the second city did not add the
        // items a second time.
        assertEquals(6, json.size());
        for (String section : json.keySet()) {
            JsonArray items = json.getAsJsonArray(section);
            assertEquals(section, 1, items.size());
            // A pack_id of "200" would mean the item was filed under the second city's locationId.
            assertNotEquals(section, "200", items.get(0).getAsJsonObject().get("pack_id").getAsString());
        }

        // The old zip and json.txt are removed first, so any zip found afterwards could only come
        // from the second run.
        File zip = new File(Utils.getAppRootFolder(), "zipFile.zip");
        zip.delete();
        jsonTxt.delete();
        // Putting a file inside a folder named json.txt makes json.txt a directory, so writing it
        // as a file fails.
        FileUtils.writeStringToFile(new File(jsonTxt, "old.txt"), "{}", "UTF-8"); // a folder: the write fails
        new BackupTask(activity, new ProgressDialog(activity), selected).doInBackground();
        // No zip means the task stopped right after the failed write, before zipping or uploading.
        assertFalse(zip.exists());
    }

    /**
     * Each coordinate is cast to float, the same precision that rows uses for REAL columns, so the
     * seeded and restored routes compare equal.
     */
    private static String floats(List<SKCoordinate> path) {
        StringBuilder text = new StringBuilder();
        for (SKCoordinate c : path) {
            text.append((float) c.getLatitude()).append(',').append((float) c.getLongitude()).append(';');
        }
        return text.toString();
    }

    /** CsLocEditActivity's insert of a new custom location. */
    private static int addCustomLocation(String name, String description, float lat, float lon) {
        // BackupManager.context is set by the earlier getInstance(app), so this helper can only be
        // used after BackupManager exists.
        DatabaseHelper helper = new DatabaseHelper(BackupManager.context, "iWTData.sqlite");
        SQLiteDatabase db = helper.openDataBase();
        long unixTime = BackupManager.getUnixTime();
        ContentValues values = new ContentValues();
        // sightId and dateTime share one Unix time. The int cast on return keeps it whole while
        // Unix seconds fit in an int.
        values.put("sightId", unixTime);
        values.put("sightName", name);
        values.put("sightDescription", description);
        values.put("locationLat", lat);
        values.put("locationLon", lon);
        values.put("soundFilePath", "-1");
        values.put("dateTime", unixTime);
        values.put("isBackedUp", 1);
        db.insert("sights", "", values);
        helper.close();
        // Besides the row's isBackedUp flag, the city's backed-up status is set to 1 after the
        // insert.
        BackupManager.getInstance().markCityBackedUpStatus(1);
        return (int) unixTime;
    }

    /** One line per row; REAL columns compared as the app's floats. */
    private static String rows(String sql) {
        DatabaseHelper helper = new DatabaseHelper(BackupManager.context, "iWTData.sqlite");
        StringBuilder text = new StringBuilder();
        try (Cursor c = helper.openDataBase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // REAL cells are read with getFloat, so 48.2031 prints as the float 48.2031 on
                    // both sides. Other cells go through getString, and a null cell appends
                    // "null".
                    text.append(c.getType(i) == Cursor.FIELD_TYPE_FLOAT ? String.valueOf(c.getFloat(i)) : c.getString(i))
                            .append('|');
                }
                text.append('\n');
            }
        } finally {
            helper.close();
        }
        return text.toString();
    }
}
