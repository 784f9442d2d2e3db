/*
 * Builds databases in an old shape or at an old version and reopens them through DatabaseHelper,
 * so the helper's first-run copy or onUpgrade runs; the converted rows are then checked as text.
 * The third test checks readyToBackupPhotos on photos of the current city. tearDown clears the
 * current city and the BackupManager singleton so that state does not leak between tests.
 */
package app.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvaza.android.util.Utils;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An installed guide's data carried over by onUpgrade, and readied for the next backup. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Utils.setCurrentCity(null, null);
        BackupManager.instance = null;
    }

    @Test
    public void upgradedPhotoTakesTheSecondOfItsId() {
        // A version-50 collection.sqlite with one photo: its id is Unix seconds and its dateTime
        // is a text date.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("collection.sqlite"), null);
        old.execSQL("CREATE TABLE photoes (id INTEGER PRIMARY KEY, photo_file VARCHAR, dateTime VARCHAR,"
                + " guideId INTEGER DEFAULT 0, isBackedUp INTEGER DEFAULT 0, size REAL DEFAULT 0)");
        old.execSQL("INSERT INTO photoes (id, photo_file, dateTime) VALUES (1700000000, 'p.jpg', 'Nov 14, 2023')");
        old.setVersion(50);
        old.close();

        // After the upgrade, dateTime holds the id value 1700000000, and the old text date moves
        // to dateTimeOld.
        assertEquals("1700000000|Nov 14, 2023|\n", rows("collection.sqlite", "SELECT dateTime, dateTimeOld FROM photoes"));
    }

    @Test
    public void upgradeMovesACustomLocationWithoutInfo() {
        // Opening the file through rows copies the shipped iWTLocation.sqlite before the custom
        // row is added.
        rows("iWTLocation.sqlite", "SELECT 1"); // the shipped files, as an installed version left them
        SQLiteDatabase locations = SQLiteDatabase.openDatabase(app.getDatabasePath("iWTLocation.sqlite").getPath(), null, 0);
        // A NULL additInfo is the case under test.
        locations.execSQL("INSERT INTO locations (id, name, type, lat, long, additInfo)"
                + " VALUES (1700000001, 'Our cafe', 'Custom', '48.2', '11.9', NULL)");
        locations.close();
        rows("iWTData.sqlite", "SELECT 1");
        SQLiteDatabase data = SQLiteDatabase.openDatabase(app.getDatabasePath("iWTData.sqlite").getPath(), null, 0);
        // Version 47 makes the next helper open run onUpgrade on iWTData.sqlite, which moves the
        // custom location into sights.
        data.setVersion(47);
        data.close();

        // The moved sight gets an empty description rather than null, and a soundFilePath of "-1".
        assertEquals("Our cafe||-1|\n", rows("iWTData.sqlite",
                "SELECT sightName, sightDescription, soundFilePath FROM sights WHERE sightId = 1700000001"));
    }

    @Test
    public void readyingPhotosForBackupKeepsEachPhotosSize() throws Exception {
        // The app settings and the current city are set first, so that BaseImagesPath and cityId
        // refer to the installed guide.
        Utils.initAppSettings(app);
        BackupManager bm = BackupManager.getInstance(app);
        int cityId = bm.getCurrentCityId();
        Utils.setCurrentCity(bm.loadCity(), app);
        FileUtils.writeByteArrayToFile(new File(Utils.BaseImagesPath, "a.jpg"), new byte[100]);
        FileUtils.writeByteArrayToFile(new File(Utils.BaseImagesPath, "b.jpg"), new byte[300]);
        DatabaseHelper helper = new DatabaseHelper(app, "collection.sqlite");
        // Both photos belong to the current city, and their size is left at the column default.
        helper.openDataBase().execSQL("INSERT INTO photoes (id, photo_file, guideId) VALUES (1, 'a.jpg', ?), (2, 'b.jpg', ?)",
                new Object[]{cityId, cityId});
        helper.close();

        bm.readyToBackupPhotos(cityId);

        // Sizes 100 and 300 come from the byte lengths of a.jpg and b.jpg, and both rows are
        // marked as backed up.
        assertEquals("1|100|1|\n2|300|1|\n", rows("collection.sqlite", "SELECT id, CAST(size AS INTEGER), isBackedUp FROM photoes ORDER BY id"));
    }

    /** Opens the file through the app's helper, so a missing one is copied and an old one upgraded. */
    private String rows(String dbName, String sql) {
        DatabaseHelper helper = new DatabaseHelper(app, dbName);
        StringBuilder text = new StringBuilder();
        try (Cursor c = helper.openDataBase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    text.append(c.getString(i)).append('|');
                }
                text.append('\n');
            }
        } finally {
            helper.close();
        }
        return text.toString();
    }
}
