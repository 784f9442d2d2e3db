/*
 * Copies a bundled SQLite asset into the app's database directory when no file exists there, then
 * opens it once so SQLiteOpenHelper runs onCreate or onUpgrade against schema version 51.
 * onUpgrade tells the files apart by path and runs that file's migration blocks. For
 * iWTData.sqlite these refresh tours, tour links and sights from a cache-directory copy of the
 * same asset while keeping user columns. prepareExistingDataForBackup, reached from
 * upgrade.sqlite's onCreate and onUpgrade, opens further helpers on catalog.sqlite and
 * iWTData.sqlite to record the current city and flag items as backed up. openDataBase keeps a
 * direct handle in the shared database field, which close releases along with the helper's own
 * connection.
 */
package app.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.calvaza.android.entity.City;
import com.calvaza.android.entity.CsSight;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.util.PreferenceUtils;
import com.calvaza.android.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Each instance is bound to one database name, and several instances may be alive at once:
 * prepareExistingDataForBackup builds new helpers for catalog.sqlite and iWTData.sqlite while the
 * helper that called it is still inside onCreate or onUpgrade.
 */
@SuppressWarnings("Convert2Diamond")
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String TAG = DatabaseHelper.class.getSimpleName();

    /**
     * Used for asset access, the cache directory and the database directory, and kept for the
     * helper's whole life.
     */
    public final Context context;
    /**
     * Name of the asset copied in the constructor; it is the same string as the database name.
     */
    public final String assetName;
    /**
     * Direct read-write handle set by openDataBase, separate from the connection SQLiteOpenHelper
     * keeps itself; close releases both. It stays null until openDataBase succeeds.
     */
    public SQLiteDatabase database;
    /**
     * Absolute path of this helper's file in the database directory, fixed in the constructor and
     * used both by the asset copy and by openDataBase.
     */
    public final String dbPath;

    /**
     * Passes version 51 to SQLiteOpenHelper, so opening a file whose stored user version is lower
     * runs onUpgrade, and a file at version 0 runs onCreate. The asset copy must happen before
     * getReadableDatabase, or the helper would create an empty database at the path instead.
     */
    @SuppressWarnings("JavadocReference")
    public DatabaseHelper(Context context, String dbName) {
        super(context, dbName, null, 51);
        this.assetName = dbName;
        this.context = context;

        // Computed only after context is assigned, because getDbPath reads that field.
        dbPath = getDbPath(dbName);

        Utils.printMsg("DatabaseHelper() constructor: " + dbPath);

        //check db location
        File mapDbfile = new File(dbPath);
        // The asset is copied only when no file exists at the path; an existing file, even one
        // with an older schema, is kept and left to onUpgrade.
        if (!mapDbfile.exists()) {
            Log.e(TAG, "!mapDbfile.exists(), copying: " + dbPath);
            //copy from assets

            mapDbfile.getParentFile().mkdirs();
            try (InputStream mapIs = context.getAssets().open(dbName);
                 OutputStream mapOs = new FileOutputStream(dbPath)) {

                // Copies in 1024-byte chunks; read returns -1 at the end of the stream, which ends
                // the loop because only positive counts are written.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = mapIs.read(buffer)) > 0) {
                    mapOs.write(buffer, 0, length);
                }
            } catch (IOException e) {
                Log.e(TAG, "!mapDbfile.exists(), failed to copy");
                // A partial file would be opened as the database and never copied again, so it is
                // removed and the failure rethrown: the next helper copies the asset anew.
                mapDbfile.delete();
                throw new RuntimeException(e);
            }
        }
        // Opening forces the version check now, so any onCreate or onUpgrade work runs inside the
        // constructor. close then drops that connection, leaving callers to reopen the file with
        // openDataBase.
        getReadableDatabase();
        close();
    }

    /**
     * Creates ctw_tours and ctw_gallery only when sqlite_master lists no table of that name, and
     * fills each newly created table from the cached asset copy, so an existing table and its rows
     * are left untouched. Each table has its own cursor and catch, so a failure on the tours side
     * does not stop the gallery side.
     */
    public final void createCtwTables(SQLiteDatabase myDataBase) {
        String s = "SELECT count(*) FROM sqlite_master WHERE type= 'table' AND name='ctw_tours'";
        Cursor cursorCtw = myDataBase.rawQuery(s, null);
        try {
            // count(*) without GROUP BY yields exactly one row, and the create runs only when that
            // count is 0. The new table already has voted and taken, so the later ALTER statements
            // in onUpgrade that add them raise a duplicate-column error, which their catch
            // absorbs.
            if (cursorCtw.moveToFirst() && (cursorCtw.getInt(0) == 0)) {
                String sqlCreateToursTable = "CREATE TABLE ctw_tours (Id INTEGER PRIMARY KEY AUTOINCREMENT, tourId INTEGER NOT NULL, tourName VARCHAR NOT NULL, tourDescription VARCHAR NOT NULL, distanceInMeters INTEGER NOT NULL, image1 VARCHAR NOT NULL, image2 VARCHAR NOT NULL, centerLon FLOAT NOT NULL, centerLat FLOAT NOT NULL, json_data TEXT NOT NULL, voted INTEGER DEFAULT 0, taken INTEGER DEFAULT 0)";
                myDataBase.execSQL(sqlCreateToursTable);
                // The copy runs right after the create, so the table is filled once; on later
                // upgrades the table exists and copyToursTable is not reached from here.
                copyToursTable(myDataBase);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursorCtw != null) cursorCtw.close();
        }

        String sGallery = "SELECT count(*) FROM sqlite_master WHERE type= 'table' AND name='ctw_gallery'";
        Cursor cursorGallery = myDataBase.rawQuery(sGallery, null);
        try {
            if (cursorGallery.moveToFirst() && (cursorGallery.getInt(0) == 0)) {
                String sqlCreateToursTable = "CREATE TABLE ctw_gallery (Id INTEGER PRIMARY KEY AUTOINCREMENT, tourId INTEGER NOT NULL, g_name VARCHAR NOT NULL, g_direction INTEGER NOT NULL, g_flag BOOLEAN NOT NULL, g_lat FLOAT NOT NULL, g_lon FLOAT NOT NULL, g_img_file VARCHAR NOT NULL, g_img_author VARCHAR NOT NULL)";
                myDataBase.execSQL(sqlCreateToursTable);
                copyGalleryTable(myDataBase);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursorGallery != null) cursorGallery.close();
        }
    }

    /**
     * Creates an empty tracks table when none exists. Unlike createCtwTables it copies no rows,
     * and it catches every Exception rather than only SQLException.
     */
    public void createTrackTable(SQLiteDatabase myDataBase) {
        String s = "SELECT count(*) FROM sqlite_master WHERE type= 'table' AND name='tracks'";
        Cursor cursorTrackTable = myDataBase.rawQuery(s, null);
        try {
            if (cursorTrackTable.moveToFirst()) {
                int count = cursorTrackTable.getInt(0);
                Utils.printMsg("createTrackTable.count@ " + count);
                // With a count of 1 the existing table and its rows are kept as they are.
                if (count == 0) {
                    String sqlCreateToursTable = ("CREATE TABLE tracks (Id INTEGER PRIMARY KEY AUTOINCREMENT, trackId INTEGER DEFAULT 0, trackName VARCHAR NOT NULL, trackDuration VARCHAR NOT NULL, trackSights VARCHAR NOT NULL, trackRoute VARCHAR NOT NULL)");
                    myDataBase.execSQL(sqlCreateToursTable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursorTrackTable != null) cursorTrackTable.close();
        }
    }

    /**
     * Reads every ctw_gallery row of the cached asset database and inserts it into myDataBase.
     * Columns are read by position 1 to 8, skipping position 0, so the asset table must list its
     * columns in the same order as the created table; each inserted row gets a fresh Id from
     * AUTOINCREMENT.
     */
    public final void copyGalleryTable(SQLiteDatabase myDataBase) {

        // The cached copy comes from getCachedDbPath, which writes it from the asset on first
        // call. The handle is opened before the try, so if opening fails the exception leaves the
        // method instead of being printed.
        SQLiteDatabase sqLiteDatabaseAssets = SQLiteDatabase.openDatabase(getCachedDbPath(), null, SQLiteDatabase.OPEN_READWRITE);
        Cursor cursorAssets = null;

        try {
            cursorAssets = sqLiteDatabaseAssets.query("ctw_gallery", null, null, null, null, null, null);
            if (cursorAssets.getCount() > 0) {

                while (cursorAssets.moveToNext()) {
                    // A failing row is printed and skipped, and the remaining rows are still
                    // inserted.
                    try {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("tourId", cursorAssets.getInt(1));
                        contentValues.put("g_name", cursorAssets.getString(2));
                        contentValues.put("g_direction", cursorAssets.getInt(3));
                        // g_flag is read as an int; the BOOLEAN column has numeric affinity, so 0
                        // and 1 are stored as numbers.
                        contentValues.put("g_flag", cursorAssets.getInt(4));
                        contentValues.put("g_lat", cursorAssets.getFloat(5));
                        contentValues.put("g_lon", cursorAssets.getFloat(6));
                        contentValues.put("g_img_file", cursorAssets.getString(7));
                        contentValues.put("g_img_author", cursorAssets.getString(8));
                        // This is a plain insert with no existing-row check, so it expects an
                        // empty target table, as created just before in createCtwTables.
                        myDataBase.insert("ctw_gallery", null, contentValues);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursorAssets != null) {
                cursorAssets.close();
            }
            if (sqLiteDatabaseAssets != null) {
                sqLiteDatabaseAssets.close();
            }
        }
    }

    /**
     * Closes the handle from openDataBase before the helper's own connection, so callers that used
     * openDataBase release both through this one method. Synchronized, like the base class method
     * it overrides.
     */
    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }

    /**
     * Same pattern as copyGalleryTable, for ctw_tours: positions 1 to 9 map onto tourId through
     * json_data, while voted and taken keep their default of 0.
     */
    public final void copyToursTable(SQLiteDatabase myDataBase) {

        SQLiteDatabase sqLiteDatabaseAssets = SQLiteDatabase.openDatabase(getCachedDbPath(), null, SQLiteDatabase.OPEN_READWRITE);
        Cursor cursorAssets = null;

        try {
            cursorAssets = sqLiteDatabaseAssets.query("ctw_tours", null, null, null, null, null, null);
            if (cursorAssets.getCount() > 0) {

                while (cursorAssets.moveToNext()) {

                    try {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("tourId", cursorAssets.getInt(1));
                        contentValues.put("tourName", cursorAssets.getString(2));
                        contentValues.put("tourDescription", cursorAssets.getString(3));
                        contentValues.put("distanceInMeters", cursorAssets.getInt(4));
                        contentValues.put("image1", cursorAssets.getString(5));
                        contentValues.put("image2", cursorAssets.getString(6));
                        contentValues.put("centerLon", cursorAssets.getFloat(7));
                        contentValues.put("centerLat", cursorAssets.getFloat(8));
                        contentValues.put("json_data", cursorAssets.getString(9));
                        myDataBase.insert("ctw_tours", null, contentValues);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursorAssets != null) {
                cursorAssets.close();
            }
            if (sqLiteDatabaseAssets != null) {
                sqLiteDatabaseAssets.close();
            }
        }
    }

    /**
     * Returns the path of a cache-directory copy of the iWTData.sqlite asset, written only when
     * that file is absent; later calls reuse the file as it is. The copy and removal methods read
     * guide data from it while the live iWTData.sqlite in the database directory is upgraded, so
     * the reference data and the live data are separate files.
     */
    public final String getCachedDbPath() {
        File file = new File(context.getCacheDir() + "/db3.map");

        if (!file.exists()) {
            try (InputStream is = context.getAssets().open("iWTData.sqlite");
                 FileOutputStream fos = new FileOutputStream(file)) {
                Utils.copyStream(is, fos);
            } catch (Exception e) {
                // A partial copy is removed before rethrowing, so the next call copies the asset
                // again instead of opening a truncated file.
                file.delete();
                throw new RuntimeException(e);
            }

        }
        return file.getPath();
    }

    /**
     * Runs in stages: record the current city in catalog.sqlite, then flag sights, tours, custom
     * locations, tracks and photos for backup. Each database stage has its own helpers, cursor and
     * catch, so a failure inside one is printed and the following stages still run.
     */
    public final void prepareExistingDataForBackup() {

        /************ Prepare city *************/
        Utils.printMsg("prepareExistingDataForBackup()");
        // The city is loaded and set as current first, so that later stages can read its id back
        // through Utils.getCurrentCity.
        City currCity = BackupManager.getInstance(context).loadCity();
        Utils.setCurrentCity(currCity, context);

        BackupManager backupManager = BackupManager.getInstance(context);

        DatabaseHelper myDbHelper = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            // Builds a second helper on catalog.sqlite; its constructor copies the asset when
            // absent and runs that file's own version check before openDataBase returns a direct
            // handle.
            myDbHelper = new DatabaseHelper(BackupManager.context, "catalog.sqlite");
            database = myDbHelper.openDataBase();

            // If currCity is null this throws inside the try, so the catalog stage is skipped and
            // only the printed stack trace records it.
            int cityId = currCity.getCityId();

            ContentValues values = new ContentValues();
            values.put("id", cityId);
            values.put("app_name", currCity.getCityName());
            values.put("image_file", currCity.getImage());
            values.put("version", Utils.APP_VERSION_NAME);
            values.put("lite", "");
            values.put("downloaded", 1);
            values.put("app_location", currCity.getCityName());
            values.put("lastDownloadDate", BackupManager.getUnixTime());
            values.put("lat", currCity.getCenterLat());
            values.put("lon", currCity.getCenterLon());
            values.put("hasMapUpgrade", 0);

            // The row is looked up by id, passed as a string argument; an existing row is
            // overwritten with the values above, and a missing one is inserted.
            cursor = database.query("catalog", null, "id = ?", new String[]{"" + cityId}, null, null, null);
            if (cursor.getCount() > 0) {
                database.update("catalog", values, "id = ?", new String[]{"" + cityId});
            } else {
                // insert returns -1 on failure. Only a newly inserted row leads to upgradeGuideDB
                // and saveCityInfo, so updating an existing catalog row does neither.
                long insertId = database.insert("catalog", null, values);
                if (insertId != -1) {
                    // successfully added new //
                    // upgrade versions //
                    backupManager.upgradeGuideDB();

                    myDbHelper.close();
                    backupManager.saveCityInfo(cityId + "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (myDbHelper != null) {
                myDbHelper.close();
            }
            if (database != null) {
                database.close();
            }
        }
        /************** Move City ready for backup ****************/
        int cityId = Utils.getCurrentCity().getCityId();
        /***************** Sights ********************************/
        BackupManager sightsManager = BackupManager.getInstance();
        // Matching sights are first gathered into memory and the cursor and helper closed; each
        // update then opens its own helper, so no read cursor is held open across the writes.
        ArrayList<Sight> stampedOrVisitedOrBookMarked = new ArrayList<Sight>();
        myDbHelper = null;
        database = null;
        cursor = null;
        try {
            myDbHelper = new DatabaseHelper(BackupManager.context, "iWTData.sqlite");
            database = myDbHelper.openDataBase();

            // Selects a sight when any of the three flags is 1. A row with only visited set is
            // gathered but matches neither update below.
            cursor = database.query("sights", null, "stamped = ? OR visited = ? OR bookmarked = ? ",
                    new String[]{"1", "1", "1"}, null, null, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    stampedOrVisitedOrBookMarked.add(sightsManager.cursorToSight(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (myDbHelper != null) {
                myDbHelper.close();
            }
            if (database != null) {
                database.close();
            }
        }
        for (Sight currSight : stampedOrVisitedOrBookMarked) {
            // A stamped sight is also marked visited. Both updates below set isBackedUp to 1 and
            // refresh dateTime.
            if (currSight.isStamped()) {
                myDbHelper = null;
                database = null;
                try {
                    myDbHelper = new DatabaseHelper(BackupManager.context, "iWTData.sqlite");
                    database = myDbHelper.openDataBase();

                    ContentValues values = new ContentValues();
                    values.put("dateTime", BackupManager.getUnixTime());
                    values.put("stamped", 1);
                    values.put("visited", 1);
                    values.put("isBackedUp", 1);
                    // Updates by sightId; if that row no longer exists, update changes nothing and
                    // raises no error.
                    database.update("sights", values, "sightId = ?", new String[]{"" + currSight.getSightId()});

                    // markCityBackedUpStatus(1) follows each update and is skipped when the update
                    // throws.
                    sightsManager.markCityBackedUpStatus(1);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (myDbHelper != null) {
                        myDbHelper.close();
                    }
                    if (database != null) {
                        database.close();
                    }
                }
            }
            // Checked independently of the stamped branch, so a sight that is both stamped and
            // bookmarked is updated twice and keeps the later dateTime.
            if (currSight.isBookMarked()) {
                myDbHelper = null;
                database = null;
                try {
                    myDbHelper = new DatabaseHelper(BackupManager.context, "iWTData.sqlite");
                    database = myDbHelper.openDataBase();

                    ContentValues values = new ContentValues();
                    values.put("dateTime", BackupManager.getUnixTime());
                    values.put("bookmarked", 1);
                    values.put("isBackedUp", 1);
                    database.update("sights", values, "sightId = ?",
                            new String[]{"" + currSight.getSightId()});

                    sightsManager.markCityBackedUpStatus(1);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (myDbHelper != null) {
                        myDbHelper.close();
                    }
                    if (database != null) {
                        database.close();
                    }
                }
            }
        }
        /******************* Tours ******************************/
        BackupManager toursManager = BackupManager.getInstance();
        // Every tour row is loaded with no filter; the walked and custom checks are made on the
        // built Tour objects.
        ArrayList<Tour> allTours = new ArrayList<Tour>();
        myDbHelper = null;
        database = null;
        cursor = null;
        try {
            myDbHelper = new DatabaseHelper(BackupManager.context, "iWTData.sqlite");
            database = myDbHelper.openDataBase();

            cursor = database.query("tours", null, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // getTourByCursor receives the open helper and handle along with the cursor
                    // for the current row.
                    allTours.add(toursManager.getTourByCursor(cursor, myDbHelper, database));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (myDbHelper != null) {
                myDbHelper.close();
            }
            if (database != null) {
                database.close();
            }
        }
        for (Tour currTour : allTours) {
            // A walked tour gets taken set to 1, plus the backup flag and time.
            if (currTour.isWalked()) {
                myDbHelper = null;
                database = null;
                try {
                    myDbHelper = new DatabaseHelper(BackupManager.context, "iWTData.sqlite");
                    database = myDbHelper.openDataBase();

                    ContentValues values = new ContentValues();
                    values.put("taken", 1);
                    values.put("dateTime", BackupManager.getUnixTime());
                    values.put("isBackedUp", 1);
                    database.update("tours", values, "tourId = ?",
                            new String[]{"" + currTour.getTourId()});

                    toursManager.markCityBackedUpStatus(1);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (myDbHelper != null) {
                        myDbHelper.close();
                    }
                    if (database != null) {
                        database.close();
                    }
                }
            }
            // A custom tour is tied to the current city by writing cityId into guideId; a tour
            // that is both walked and custom gets both updates.
            if (currTour.isCustomTour()) {
                myDbHelper = null;
                database = null;
                try {
                    myDbHelper = new DatabaseHelper(BackupManager.context, "iWTData.sqlite");
                    database = myDbHelper.openDataBase();

                    ContentValues values = new ContentValues();
                    values.put("guideId", cityId);
                    values.put("dateTime", BackupManager.getUnixTime());
                    values.put("isBackedUp", 1);
                    database.update("tours", values, "tourId = ?",
                            new String[]{"" + currTour.getTourId()});

                    toursManager.markCityBackedUpStatus(1);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (myDbHelper != null) {
                        myDbHelper.close();
                    }
                    if (database != null) {
                        database.close();
                    }
                }
            }
        }
        /************ Custom locations ready for backup ************/
        BackupManager customLocationsManager = BackupManager.getInstance();
        // Called with false. The list only decides whether to set the city's backed-up status, so
        // an empty list leaves that status as the earlier stages left it.
        List<CsSight> customLocations = customLocationsManager.getCustomLocationsReadyForBackup(false);
        if (customLocations.size() > 0) {
            customLocationsManager.markCityBackedUpStatus(1);
        }
        /************ Tracks ready for backup ****************/
        BackupManager.getInstance().readyToBackupTracks(cityId);
        /************* Photos ready for backup ***************/
        BackupManager.getInstance().readyToBackupPhotos(cityId);
    }

    /**
     * Deletes from myDataBase each sight whose sightId is absent from the cached asset copy and
     * whose sightType is above 0, so rows of type 0 and rows still in the asset survive. It runs
     * one asset lookup for each local row.
     */
    @SuppressLint("Range")
    public final void removeStaleSights(SQLiteDatabase myDataBase) {
        SQLiteDatabase sqLiteDatabaseAssets = SQLiteDatabase.openDatabase(getCachedDbPath(), null, SQLiteDatabase.OPEN_READWRITE);
        Cursor cursor = null;
        Cursor cSight = null;
        try {
            cursor = myDataBase.query("sights", null, null, null, null, null, null);

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    try {
                        int sightId = BackupManager.getColumnInt(cursor, "sightId");
                        int sightType = BackupManager.getColumnInt(cursor, "sightType");

                        // sightId comes from an int column, so the concatenated selection holds
                        // only digits.
                        cSight = sqLiteDatabaseAssets.query("sights", null, "sightId=" + sightId, null, null, null, null);
                        // Example: a local sight 42 with sightType 2 that the asset no longer
                        // lists is deleted; the same sight with sightType 0 is kept.
                        if ((cSight.getCount() == 0) && (sightType > 0)) {
                            myDataBase.delete("sights", "sightId=" + sightId, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Closed after every row, so at most one lookup cursor is open at a time.
                        if (cSight != null) cSight.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (sqLiteDatabaseAssets != null) sqLiteDatabaseAssets.close();
        }
    }

    /**
     * Joins the parent of the platform's database path with the name, giving the same path the
     * helper opens; onUpgrade compares db.getPath() with this value to tell which file it is
     * upgrading.
     */
    public String getDbPath(String dbName) {
        return context.getDatabasePath(dbName).getParent() + File.separator + dbName;
    }

    /**
     * Deletes non-custom tours that the cached asset no longer lists, and deletes the tour_sights
     * rows of every non-custom tour, listed or not. Tours with customTour other than 0 keep both
     * their row and their tour_sights rows.
     */
    @SuppressLint("Range")
    public final void removeStaleTours(SQLiteDatabase myDataBase) {
        SQLiteDatabase sqLiteDatabaseAssets = SQLiteDatabase.openDatabase(getCachedDbPath(), null, SQLiteDatabase.OPEN_READWRITE);
        Cursor cursor = null;
        try {
            cursor = myDataBase.query("tours", null, null, null, null, null, null);

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Cursor cursorTours = null;
                    try {
                        int tourId = BackupManager.getColumnInt(cursor, "tourId");
                        int isCustomTour = BackupManager.getColumnInt(cursor, "customTour");

                        cursorTours = sqLiteDatabaseAssets.query("tours", null, "tourId=" + tourId, null, null, null, null);
                        if ((cursorTours.getCount() == 0) && (isCustomTour == 0)) {
                            myDataBase.delete("tours", "tourId=" + tourId, null);
                        }
                        // Links are removed even for tours that stay, because copyTourSights only
                        // inserts and would otherwise add a second copy of each link. Example:
                        // tour 7, non-custom and still in the asset, keeps its row for copyTours
                        // to update, while its links are deleted and then re-inserted.
                        if (isCustomTour == 0) {
                            myDataBase.delete("tour_sights", "tourId=" + tourId, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursorTours != null) cursorTours.close();
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteDatabaseAssets != null) {
                sqLiteDatabaseAssets.close();
            }
        }
    }

    /**
     * Upserts every asset sight into myDataBase keyed by sightId: update first, and insert only
     * when no row changed. Only guide columns are written, so user columns such as stamped,
     * visited, bookmarked and isBackedUp keep their values on existing rows and take their
     * defaults on new ones.
     */
    @SuppressLint("Range")
    public final void copySights(SQLiteDatabase myDataBase) {
        SQLiteDatabase sqLiteDatabaseAssets = SQLiteDatabase.openDatabase(getCachedDbPath(), null, SQLiteDatabase.OPEN_READWRITE);
        Cursor cursorAssets = null;
        try {
            cursorAssets = sqLiteDatabaseAssets.query("sights", null, null, null, null, null, null);

            if (cursorAssets.getCount() > 0) {
                while (cursorAssets.moveToNext()) {
                    try {
                        ContentValues contentValues = new ContentValues();

                        int sightId = BackupManager.getColumnInt(cursorAssets, "sightId");
                        contentValues.put("sightId", sightId);
                        contentValues.put("sightName", cursorAssets.getString(cursorAssets.getColumnIndex("sightName")));
                        contentValues.put("sightDescription", cursorAssets.getString(cursorAssets.getColumnIndex(
                                "sightDescription")));
                        contentValues.put("locationLon", BackupManager.getColumnFloat(cursorAssets, "locationLon"));
                        contentValues.put("locationLat", BackupManager.getColumnFloat(cursorAssets, "locationLat"));
                        contentValues.put("image1", cursorAssets.getString(cursorAssets.getColumnIndex("image1")));
                        contentValues.put("image2", cursorAssets.getString(cursorAssets.getColumnIndex("image2")));

                        contentValues.put("imageCopyright", cursorAssets.getString(cursorAssets.getColumnIndex("imageCopyright")));
                        contentValues.put("soundFilePath", cursorAssets.getString(cursorAssets.getColumnIndex("soundFilePath")));
                        contentValues.put("mustSee", BackupManager.getColumnInt(cursorAssets, "mustSee"));
                        contentValues.put("sightType", BackupManager.getColumnInt(cursorAssets, "sightType"));

                        try {
                            // update returns the number of rows changed, and 0 means the sightId
                            // is new locally. Example: sight 15 already present gives 1 and no
                            // insert; sight 99 missing gives 0 and one insert.
                            int isUpdated = myDataBase.update("sights", contentValues, "sightId= ?", new String[]{"" + sightId});
                            if (isUpdated == 0) {
                                myDataBase.insert("sights", null, contentValues);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursorAssets != null) {
                cursorAssets.close();
            }
            if (sqLiteDatabaseAssets != null) {
                sqLiteDatabaseAssets.close();
            }
        }

    }

    /**
     * Inserts every asset tour_sights row with no existence check, relying on removeStaleTours
     * having cleared the non-custom links first.
     */
    @SuppressLint("Range")
    public final void copyTourSights(SQLiteDatabase myDataBase) {
        SQLiteDatabase sqLiteDatabaseAssets = SQLiteDatabase.openDatabase(getCachedDbPath(), null, SQLiteDatabase.OPEN_READWRITE);
        Cursor cursorAssets = null;
        try {
            cursorAssets = sqLiteDatabaseAssets.query("tour_sights", null, null, null, null, null, null);

            if (cursorAssets.getCount() > 0) {
                while (cursorAssets.moveToNext()) {
                    try {
                        ContentValues contentValues = new ContentValues();

                        contentValues.put("tourId", BackupManager.getColumnInt(cursorAssets, "tourId"));
                        // sightId and localIndex are read as strings and stored under the target
                        // columns' affinity.
                        contentValues.put("sightId", cursorAssets.getString(cursorAssets.getColumnIndex("sightId")));
                        contentValues.put("localIndex", cursorAssets.getString(cursorAssets.getColumnIndex("localIndex")));
                        myDataBase.insert("tour_sights", null, contentValues);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursorAssets != null) {
                cursorAssets.close();
            }
            if (sqLiteDatabaseAssets != null) {
                sqLiteDatabaseAssets.close();
            }
        }
    }

    /**
     * Upserts asset tours keyed by tourId in the same update-then-insert way as copySights, so
     * columns not listed here keep their values on existing rows.
     */
    @SuppressLint("Range")
    public final void copyTours(SQLiteDatabase myDataBase) {
        SQLiteDatabase sqLiteDatabaseAssets = SQLiteDatabase.openDatabase(getCachedDbPath(), null, SQLiteDatabase.OPEN_READWRITE);
        Cursor cursorAssets = null;
        try {
            cursorAssets = sqLiteDatabaseAssets.query("tours", null, null, null, null, null, null);

            if (cursorAssets.getCount() > 0) {
                while (cursorAssets.moveToNext()) {
                    try {
                        ContentValues contentValues = new ContentValues();

                        int tourId = BackupManager.getColumnInt(cursorAssets, "tourId");
                        contentValues.put("tourId", tourId);
                        contentValues.put("tourName", cursorAssets.getString(cursorAssets.getColumnIndex("tourName")));
                        contentValues.put("tourDescription", cursorAssets.getString(cursorAssets.getColumnIndex("tourDescription")));
                        // Duration and distance are read as doubles; the centre coordinates and
                        // customTour are read as text and converted by column affinity when
                        // stored.
                        contentValues.put("durationInMinutes", BackupManager.getColumnDouble(cursorAssets, "durationInMinutes"));
                        contentValues.put("distanceInMeters", BackupManager.getColumnDouble(cursorAssets, "distanceInMeters"));
                        contentValues.put("image", cursorAssets.getString(cursorAssets.getColumnIndex("image")));
                        contentValues.put("centerLon", cursorAssets.getString(cursorAssets.getColumnIndex("centerLon")));
                        contentValues.put("centerLat", cursorAssets.getString(cursorAssets.getColumnIndex("centerLat")));
                        contentValues.put("customTour", cursorAssets.getString(cursorAssets.getColumnIndex("customTour")));
                        try {
                            int isUpdated = myDataBase.update("tours", contentValues, "tourId= ?", new String[]{"" + tourId});
                            if (isUpdated == 0) {
                                myDataBase.insert("tours", null, contentValues);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursorAssets != null) {
                cursorAssets.close();
            }
            if (sqLiteDatabaseAssets != null) {
                sqLiteDatabaseAssets.close();
            }
        }
    }


    /**
     * Adds backup and state columns to tracks, sights, ctw_tours and tours, with each ALTER in its
     * own try. When a column already exists, SQLite raises a duplicate-column error that is
     * printed, and the next ALTER still runs, so a repeated call adds nothing.
     */
    public void addMissingColumns(SQLiteDatabase db) {

        try {
            db.execSQL("ALTER TABLE 'tracks' ADD COLUMN 'guideId' INTEGER DEFAULT 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE 'tracks' ADD COLUMN 'dateTime' INTEGER DEFAULT 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE 'tracks' ADD COLUMN 'isBackedUp' INTEGER DEFAULT 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE 'tracks' ADD COLUMN 'trackImagesSize' REAL DEFAULT 0");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            db.execSQL("ALTER TABLE 'sights' ADD COLUMN 'visited' INTEGER DEFAULT 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE 'sights' ADD COLUMN 'bookmarked' INTEGER DEFAULT 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE 'sights' ADD COLUMN 'voted' INTEGER DEFAULT 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE 'sights' ADD COLUMN 'stamped' INTEGER DEFAULT 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE 'sights' ADD COLUMN 'isBackedUp' INTEGER DEFAULT 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE 'sights' ADD COLUMN 'dateTime' INTEGER DEFAULT 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //ctw_tours
        try {
            db.execSQL("ALTER TABLE 'ctw_tours' ADD COLUMN 'voted' INTEGER DEFAULT 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE 'ctw_tours' ADD COLUMN 'taken' INTEGER DEFAULT 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE 'tours' ADD COLUMN 'voted' INTEGER DEFAULT 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE 'tours' ADD COLUMN 'taken' INTEGER DEFAULT 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE 'tours' ADD COLUMN 'guideId' INTEGER DEFAULT 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE 'tours' ADD COLUMN 'dateTime' INTEGER DEFAULT 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE 'tours' ADD COLUMN 'isBackedUp' INTEGER DEFAULT 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SQLiteOpenHelper calls this only when the opened file reports user version 0; for files
     * copied from assets that is the asset's stored version. Only upgrade.sqlite does any work
     * here.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void onCreate(SQLiteDatabase db) {
        Utils.printMsg("onCreate() // The database: " + db.getPath() + " is created now, version:" + 51);
        // getDatabaseName is the name given to the constructor, compared here without regard to
        // case.
        if (getDatabaseName().equalsIgnoreCase("upgrade.sqlite")) {
            prepareExistingDataForBackup();
        }
    }

    /**
     * Runs on every open through the helper, after any create or upgrade; turning write-ahead
     * logging off keeps the file in rollback-journal mode.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.disableWriteAheadLogging();
    }

    /**
     * SQLiteOpenHelper calls this only with oldVersion below 51, so every below-51 block for the
     * matching file runs on each upgrade. Files are told apart by path, and each file's blocks run
     * in the order written. The method ends by calling onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Utils.printMsg("onUpgrade() // The database: " + db.getPath() + " old version:" +
                oldVersion + " new version:" + newVersion + " curr is: " + 51);

        /************ for upgrade.sqlite ****************/
        if (db.getPath().equals(getDbPath("upgrade.sqlite"))) {
            // Creates the verified table only when sqlite_master has none, so a file that already
            // holds it is left as it is.
            if (oldVersion < 51) {
                Cursor cursor = null;
                try {
                    String s = "SELECT count(*) FROM sqlite_master WHERE type= 'table' AND name='verified'";
                    cursor = db.rawQuery(s, null);
                    if (cursor.moveToFirst() && (cursor.getInt(0) == 0)) {
                        // UPDATE1 start //
                        String sql1 = "CREATE TABLE verified (id INTEGER PRIMARY KEY AUTOINCREMENT, is_app_verified INTEGER NOT NULL)";
                        db.execSQL(sql1);
                        // UPDATE1 end //
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) cursor.close();
                }
            }

            // Always true here, since onUpgrade only sees versions below 51. A failure is logged
            // without the exception.
            if (oldVersion <= 51) {
                try {
                    prepareExistingDataForBackup();
                } catch (Exception e) {
                    Log.e(TAG, "prepareExistingDataForBackup() failed");
                }
            }
        }

        /************ for iWTData.sqlite ****************/
        if (db.getPath().equals(getDbPath("iWTData.sqlite"))) {
            // Removal runs before copying in both pairs: stale tours and their links are dropped
            // before copyTours and copyTourSights refill them, and stale sights before copySights.
            // All steps share one catch, so an exception escaping one step skips the ones after
            // it.
            if (oldVersion < 51) {
                try {
                    // create tour tables //
                    createCtwTables(db);
                    // copy tours from guide database //
                    removeStaleTours(db);
                    copyTours(db);
                    copyTourSights(db);
                    // copy sights from guide database //
                    removeStaleSights(db);
                    copySights(db);
                    // create track table //
                    createTrackTable(db);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Files older than 48 have the Custom rows of the locations table in
            // iWTLocation.sqlite moved into sights.
            if (oldVersion < 48) {
                Utils.printMsg("NEW DB UPD 48 for IWT_DATA_DB_NAME");

                Cursor mLocationCursor = null;
                // Opened before the try, so if iWTLocation.sqlite cannot be opened the exception
                // leaves onUpgrade and the later blocks do not run.
                SQLiteDatabase mLocationDatabase = SQLiteDatabase.openDatabase(getDbPath("iWTLocation.sqlite"), null, SQLiteDatabase.OPEN_READWRITE);
                try {
                    String sql = "SELECT * FROM locations WHERE type = ?";
                    mLocationCursor = mLocationDatabase.rawQuery(sql, new String[]{"Custom"});

                    if (mLocationCursor.getCount() > 0) {
                        while (mLocationCursor.moveToNext()) {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("sightId", BackupManager.getColumnInt(mLocationCursor, "id"));
                                // A null name or additInfo is copied as an empty text, so the
                                // location is not lost when the source rows are deleted below.
                                String name = mLocationCursor.getString(mLocationCursor.getColumnIndex("name"));
                                String additInfo = mLocationCursor.getString(mLocationCursor.getColumnIndex("additInfo"));
                                values.put("sightName", name == null ? "" : name.trim());
                                values.put("sightDescription", additInfo == null ? "" : additInfo.trim());
                                values.put("locationLat", BackupManager.getColumnFloat(mLocationCursor, "lat"));
                                values.put("locationLon", BackupManager.getColumnFloat(mLocationCursor, "long"));
                                values.put("soundFilePath", "-1");
                                values.put("stamped", BackupManager.getColumnInt(mLocationCursor, "stamped"));
                                values.put("bookmarked", BackupManager.getColumnInt(mLocationCursor, "bookmarked"));
                                values.put("dateTime", mLocationCursor.getString(mLocationCursor.getColumnIndex("dateTime")));
                                values.put("isBackedUp", BackupManager.getColumnInt(mLocationCursor, "isBackedUp"));
                                // replace inserts the row; where a row conflicts on a unique or
                                // primary key, that row is deleted first and the new one inserted
                                // instead of failing.
                                db.replace("sights", null, values);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The Custom rows are deleted only after the loop, and only when some
                        // existed.
                        mLocationDatabase.delete("locations", "type = ?", new String[]{"Custom"});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (mLocationCursor != null) mLocationCursor.close();
                    if (mLocationDatabase != null) mLocationDatabase.close();
                }
            }

            // Runs after createCtwTables; if that call just created ctw_tours, voted already
            // exists, so the first ALTER fails and the shared catch also skips the taken ALTER.
            if (oldVersion < 51) {
                // UPDATE1
                try {
                    String sql1 = "ALTER TABLE 'ctw_tours' ADD COLUMN 'voted' INTEGER DEFAULT 0";
                    db.execSQL(sql1);
                    String sql2 = "ALTER TABLE 'ctw_tours' ADD COLUMN 'taken' INTEGER DEFAULT 0";
                    db.execSQL(sql2);
                    // UPDATE1 end //
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // UPDATE2 start //
                try {
                    // remove broken //
                    String sql5 = "DELETE FROM tours WHERE tourId = 1001";
                    db.execSQL(sql5);
                    String sql6 = "DELETE FROM tour_sights WHERE tourId = 1001";
                    db.execSQL(sql6);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                // Copies account values from PreferenceUtils into the CalvaZaApp preferences,
                // opened with mode 0 (private). Each put is followed by a synchronous commit, so
                // values written before a failing step are already saved.
                PreferenceUtils preferenceUtils = new PreferenceUtils(context);
                SharedPreferences.Editor editor = context.getSharedPreferences("CalvaZaApp", 0).edit();
                editor.putString("USER_NAME", preferenceUtils.getUserName());
                editor.commit();

                editor.putString("USER_PASSWORD", preferenceUtils.getUserPassword());
                editor.commit();

                editor.putInt("USER_PREMIUM", preferenceUtils.getUserPremium());
                editor.commit();

                String premiumExpiryDateMillis = preferenceUtils.getUserPremiumExpDate();
                // "unlimited", in any case, is stored as 0. Any other value goes through
                // Integer.parseInt, and this block has no catch, so text that is not an int throws
                // out of onUpgrade.
                editor.putInt("USER_PREMIUM_EXP_DATE", Integer.parseInt(premiumExpiryDateMillis.equalsIgnoreCase("unlimited") ? "0" : premiumExpiryDateMillis));
                editor.commit();

                // Only the exact text "true" gives 1; anything else, including "True", gives 0.
                int userLoggedIn = preferenceUtils.getUserLoggedIn().equals("true") ? 1 : 0;
                editor.putInt("USER_LOGGED_IN", userLoggedIn);
                editor.commit();
                // UPDATE2 end //
            }
        }

        /************ for collection.sqlite ****************/
        if (db.getPath().equals(getDbPath("collection.sqlite"))) {
            // Files older than 28 get the size column; together with the below-51 block that
            // follows, a file at version 27 runs both steps.
            if (oldVersion < 28) {
                // UPDATE1
                try {
                    String sql = "ALTER TABLE photoes ADD COLUMN 'size' REAL DEFAULT 0";
                    db.execSQL(sql);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (oldVersion < 51) {
                // UPDATE1
                try {

                    // Old dateTime values are kept under dateTimeOld. The new INTEGER dateTime
                    // column takes the first ten digits of each id, its Unix second. If the rename
                    // fails, the catch skips the remaining statements.
                    String sql = "ALTER TABLE photoes RENAME COLUMN 'dateTime' TO 'dateTimeOld'";
                    db.execSQL(sql);

                    String sql1 = "ALTER TABLE photoes ADD COLUMN 'dateTime' INTEGER DEFAULT 0";
                    db.execSQL(sql1);

                    // Example: an id beginning 1234567890123 gives the text "1234567890", which
                    // the INTEGER column stores as the number 1234567890.
                    String sql5 = "UPDATE photoes SET dateTime = substr(id, 1, 10)";
                    db.execSQL(sql5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /************ for catalog.sqlite ****************/
        if (db.getPath().equals(getDbPath("catalog.sqlite"))) {
            // Creates the auto_backup, restore and retrieve tables when missing, each behind its
            // own existence check and catch, then resets the auto-backup time even if one of the
            // creates failed.
            if (oldVersion < 29) {
                try {
                    Cursor cursorAutoBackupTable = null;
                    String autoBackupTableSql = "SELECT count(*) FROM sqlite_master WHERE type= 'table' AND name='auto_backup'";
                    cursorAutoBackupTable = db.rawQuery(autoBackupTableSql, null);
                    try {
                        if (cursorAutoBackupTable.moveToFirst() && (cursorAutoBackupTable.getInt(0) == 0)) {
                            String sqlCreateAutoBackupTable = "CREATE TABLE auto_backup (id INTEGER PRIMARY KEY AUTOINCREMENT, last_autobackup_time VARCHAR NOT NULL)";
                            db.execSQL(sqlCreateAutoBackupTable);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursorAutoBackupTable != null) {
                            cursorAutoBackupTable.close();
                        }
                    }

                    //add tables to track restored items in backup
                    Cursor cursorCatalogTable = null;
                    String query = "SELECT count(*) FROM sqlite_master WHERE type= 'table' AND name='restore'";
                    cursorCatalogTable = db.rawQuery(query, null);
                    try {
                        if (cursorCatalogTable.moveToFirst() && (cursorCatalogTable.getInt(0) == 0)) {
                            String sqlCreateCatalogTable = "CREATE TABLE restore (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                    " guide_id INTEGER NOT NULL, restore_item_json VARCHAR, restore_status VARCHAR NOT NULL," +
                                    " json_type VARCHAR NOT NULL)";
                            db.execSQL(sqlCreateCatalogTable);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursorCatalogTable != null) {
                            cursorCatalogTable.close();
                        }
                    }
                    //table to track retrieved items in backup
                    Cursor cursorRetrieveTable = null;
                    String retrieveTableQuery = "SELECT count(*) FROM sqlite_master WHERE type= 'table' AND name='retrieve'";
                    cursorRetrieveTable = db.rawQuery(retrieveTableQuery, null);
                    try {
                        if (cursorRetrieveTable.moveToFirst() && (cursorRetrieveTable.getInt(0) == 0)) {
                            String sqlCreateRetrieveTable = "CREATE TABLE retrieve (location_id INTEGER NOT NULL, location_name VARCHAR, last_retrieved_time VARCHAR NOT NULL)";
                            db.execSQL(sqlCreateRetrieveTable);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursorRetrieveTable != null) {
                            cursorRetrieveTable.close();
                        }
                    }
                    BackupManager.getInstance().resetAutoBackupTime();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Exception in altering catalog database  ", e);
                }
            }
        }
        // Runs onCreate at the end of every upgrade; for upgrade.sqlite that calls
        // prepareExistingDataForBackup again after the call in its version block, this time
        // without the surrounding catch.
        onCreate(db);
    }

    /**
     * Opens dbPath read-write directly, outside SQLiteOpenHelper's own connection, and stores the
     * handle in database. On failure the exception is printed and the previous field value is
     * returned, which is null if no earlier open succeeded, so callers must handle null.
     */
    public SQLiteDatabase openDataBase() {
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return database;
    }

}
