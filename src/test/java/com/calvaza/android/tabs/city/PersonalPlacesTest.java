/*
 * Exercises personal places and photos end to end under Robolectric. The tests create a place from
 * the map with a long press and a photo, refuse a blank or taken name, then list, view, stamp,
 * bookmark, edit and delete places, and add and delete photos on both sights and places. takePhoto
 * plays the camera: it goes through CameraActivity's permission request and capture intent, writes
 * a JPEG with a chosen EXIF orientation to the uri it was given, and hands the result back to the
 * screen that asked. Data is seeded and checked directly in two SQLite files through
 * DatabaseHelper: iWTData.sqlite holds the sights table and collection.sqlite the photoes table.
 * NATIVE graphics mode makes bitmaps really encode and decode, so stored photo sizes can be
 * checked.
 */
package com.calvaza.android.tabs.city;

import static com.calvaza.android.tabs.city.CityMapRun.fix;
import static com.calvaza.android.tabs.city.CityMapRun.idle;
import static com.calvaza.android.tabs.city.CityMapRun.longPressAt;
import static com.calvaza.android.tabs.city.CityMapRun.openCityMap;
import static com.calvaza.android.tabs.city.CityMapRun.startToWalksTab;
import static com.calvaza.android.tabs.city.CityMapRun.tapAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.tabs.main.custom_walk.CsLocEditActivity;
import com.calvaza.android.tabs.main.custom_walk.CsLocManageActivity;
import com.calvaza.android.tabs.main.custom_walk.CsLocViewActivity;
import com.calvaza.android.tabs.main.helpers.CameraActivity;
import com.calvaza.android.tabs.main.self_guided.SfgAllaTixViewActivity;
import com.calvaza.android.tabs.main.self_guided.SfgMapViewActivity;
import com.calvaza.android.tabs.upgrade.UpgradeActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.util.Constants;
import com.calvaza.android.util.Iab.IabHelper;
import com.calvaza.android.util.Utils;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnnotation;

import app.database.BackupManager;
import app.database.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs: add a personal place, manage personal places, add and delete photos (issue 13). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalPlacesTest {

    @After
    public void reset() throws Exception {
        // Static flags and pending state on several activities survive between tests in one JVM.
        // Each is put back to its starting value so one test's leftovers, such as a pending
        // annotation or a refresh request, cannot steer the next.
        AppCompatActivityLocationBase.locationFound = false;
        IabHelper.setTestPurchase(null);
        Utils.setFullVersionApp(false);
        CsLocEditActivity.pendingAnnotation = null;
        CsLocManageActivity.refreshRequested = false;
        CsLocViewActivity.refreshRequested = false;
        CityOsmMapActivity.needsRefresh = false;
        CityOsmMapActivity.PoiState.initAction = 0;
        CityOsmMapActivity.PoiState.deletedIds.clear();
        CameraActivity.takingPhoto = false;
        // FileProvider keeps the folders of the first app it served; each test's app has its own
        Field pathCache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map, so it is opened by reflection and read with a null
        // instance.
        pathCache.setAccessible(true);
        ((Map<?, ?>) pathCache.get(null)).clear();
    }

    @Test
    public void placeMadeFromTheMapIsSavedWithItsPhotoAndFocused() throws Exception {
        ActivityController<CityOsmMapActivity> controller = openCityMap(startToWalksTab().get());
        CityOsmMapActivity map = controller.get();

        // "add" then "locate me" puts the pin where the device is; a long press moves it
        fix(map, 48.2040, 11.8930);
        map.findViewById(R.id.addPoiButt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.locateme).performClick();
        assertEquals(48.2040, map.dummyAnnotation.getLocation().getLatitude(), 1e-6);
        // The long press moves the pin and opens its popup. The latitude is only checked to 1e-4
        // because the point passes through screen pixels on its way back to a coordinate.
        longPressAt(map.mapSurfaceView, new SKCoordinate(48.1990, 11.9040));
        assertEquals(View.VISIBLE, map.popupLayout.getVisibility());
        assertEquals(48.1990, map.dummyAnnotation.getLocation().getLatitude(), 1e-4);

        CsLocEditActivity edit = openEditFromPopup(controller);
        edit.nameEditTextBox.setText("My Bench");
        edit.descriptionEditTextBox.setText("Shade in the afternoon.");
        edit.findViewById(R.id.cameraButton).performClick();
        // This writes an 800×600 photo. The edit screen must show it before saving, and saving
        // must finish the screen.
        takePhoto(edit, 800, 600, ExifInterface.ORIENTATION_NORMAL);
        assertNotNull(edit.photoImageView.getDrawable());
        edit.findViewById(R.id.saveButton).performClick();
        assertTrue(edit.isFinishing());

        int sightId;
        try (SQLiteDatabase db = database("iWTData.sqlite");
                Cursor row = db.rawQuery("SELECT sightId, sightDescription, soundFilePath, locationLat FROM sights"
                        + " WHERE sightName = ?", new String[] {"My Bench"})) {
            assertTrue(row.moveToFirst());
            sightId = row.getInt(0);
            assertEquals("Shade in the afternoon.", row.getString(1));
            // A place saved without sound is expected to store "-1" as its soundFilePath.
            assertEquals("-1", row.getString(2));
            assertEquals(48.1990, row.getDouble(3), 1e-4);
        }
        // The photo row is linked to the place by locationId, equal to the new sightId. Its
        // photo_file is a name relative to Utils.BaseImagesPath, and that file must exist.
        try (SQLiteDatabase db = database("collection.sqlite");
                Cursor photo = db.rawQuery("SELECT photo_file FROM photoes WHERE locationId = ?",
                        new String[] {String.valueOf(sightId)})) {
            assertTrue(photo.moveToFirst());
            assertTrue(new File(Utils.BaseImagesPath + photo.getString(0)).isFile());
        }

        // back on the map, the new place is the selected pin
        controller.restart().resume();
        idle();
        assertEquals(sightId, (int) map.selectedAnnotation.mId);
        assertEquals("My Bench", popupName(map));
    }

    @Test
    public void emptyOrUsedNameIsRefused() throws Exception {
        ActivityController<CityOsmMapActivity> controller = openCityMap(startToWalksTab().get());
        longPressAt(controller.get().mapSurfaceView, new SKCoordinate(48.1990, 11.9040));
        CsLocEditActivity edit = openEditFromPopup(controller);

        // A blank name gives a toast. " Stone Bridge " matches an existing sight once its spaces
        // are trimmed, so it is refused with the duplicate-name alert.
        edit.findViewById(R.id.saveButton).performClick();
        assertEquals("Please define location name", ShadowToast.getTextOfLatestToast());
        edit.nameEditTextBox.setText(" Stone Bridge ");
        edit.findViewById(R.id.saveButton).performClick();
        assertEquals(edit.getString(R.string.cs_location_duplicate_name), alertMessage());

        // Neither refusal closes the screen or writes a place.
        assertFalse(edit.isFinishing());
        assertEquals(0, BackupManager.getInstance(edit).getCsSights().size());
    }

    @Test
    public void placesAreListedViewedEditedStampedBookmarkedAndDeleted() throws Exception {
        Activity walksTab = startToWalksTab().get();
        savePlace(walksTab, 101, "Bench", "By the river.", 48.1990, 11.8990);
        savePlace(walksTab, 102, "Kiosk", "", 48.2100, 11.9100);
        ActivityController<CityOsmMapActivity> controller = openCityMap(walksTab);
        CityOsmMapActivity map = controller.get();
        // This location makes the distances checkable. Bench is 0.0005° of latitude away, about
        // 0.06 km, shown as 0.1 km. Kiosk is about 1.17 km north and 0.82 km east, about 1.43 km
        // in all, shown as 1.4 km.
        fix(map, 48.1995, 11.8990);
        map.findViewById(R.id.showPoiButt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.show_saved_sights).performClick();
        idle();
        assertEquals(2, map.poiAnnotations.size());

        map.findViewById(R.id.managePoiButt).performClick();
        // The map is stopped before the next screen is built, so its later restart and resume act
        // as a return.
        controller.pause().stop();
        ActivityController<CsLocManageActivity> manageController = CityMapRun.follow(map, CsLocManageActivity.class);
        CsLocManageActivity manage = manageController.get();
        assertEquals("Bench 0.1 km away|Kiosk 1.4 km away", rows(manage));

        // edit mode: delete the kiosk from the list
        manage.findViewById(R.id.editButt).performClick();
        View kiosk = row(manage, 1);
        // In edit mode a row's delete area shows its delete button, and the second click removes
        // the row from the list.
        kiosk.findViewById(R.id.deleteContainer).performClick();
        kiosk.findViewById(R.id.locationDeleteButton).performClick();
        assertEquals("Bench 0.1 km away", rows(manage));
        manage.findViewById(R.id.doneButt).performClick();

        // the bench's own screen and its options
        manage.listView.performItemClick(row(manage, 0), 0, 0);
        manageController.pause().stop();
        ActivityController<CsLocViewActivity> viewController = CityMapRun.follow(manage, CsLocViewActivity.class);
        CsLocViewActivity view = viewController.get();
        idle();
        assertEquals("Bench", text(view, R.id.tvSightName));
        assertEquals("By the river.", text(view, R.id.tvSightDescription));
        assertEquals("0.1 km away", text(view, R.id.sight_distance));

        option(view, R.id.stampThisSightButt);
        assertEquals("Stamp successful.", alertMessage());
        option(view, R.id.bookmarkSightButt);
        option(view, R.id.increaseTextContainer);
        // The larger-text option should make the description 21sp. The expected size is converted
        // to pixels with the screen's display metrics because getTextSize returns pixels.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 21, view.getResources().getDisplayMetrics()),
                ((TextView) view.findViewById(R.id.tvSightDescription)).getTextSize(), 0.01);
        option(view, R.id.getDirections);
        // In the free version, directions open the upgrade screen.
        assertEquals(UpgradeActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        IabHelper.setTestPurchase(Constants.InAppPurchaseForUpgrade);
        // Only a fresh launch turns the test purchase into the full version. After that, the same
        // option opens the route map for sightId 101.
        startToWalksTab(); // the launcher restores the purchase
        option(view, R.id.getDirections);
        Intent directions = shadowOf(view).getNextStartedActivity();
        assertEquals(SfgMapViewActivity.class.getName(), directions.getComponent().getClassName());
        assertEquals(101, directions.getIntExtra("sightId", 0));
        // The stamp and bookmark must be stored in the database, not only shown on screen.
        Sight bench = BackupManager.getInstance(view).getSight(101);
        assertTrue(bench.isStamped());
        assertTrue(bench.isBookMarked());

        option(view, R.id.editButt);
        viewController.pause().stop();
        Intent editIntent = shadowOf(view).getNextStartedActivity();
        assertEquals(101, editIntent.getIntExtra("sightId", 0));
        // The edit screen is built from the intent the place screen started, and it opens with the
        // current name.
        CsLocEditActivity edit = Robolectric.buildActivity(CsLocEditActivity.class, editIntent).setup().get();
        assertEquals("Bench", edit.nameEditTextBox.getText().toString());
        edit.nameEditTextBox.setText("River Bench");
        edit.findViewById(R.id.saveButton).performClick();
        // Resuming the place screen must reread the place and show the new name.
        viewController.restart().resume();
        idle();
        assertEquals("River Bench", text(view, R.id.tvSightName));

        option(view, R.id.deleteButt);
        assertTrue(view.isFinishing());
        // Deleting finishes the place screen and removes the row. The manage list, then the map,
        // must both drop it once they resume, and a tap where the pin stood must no longer open a
        // popup.
        assertNull(BackupManager.getInstance(view).getSight(101));
        manageController.restart().resume();
        assertEquals("", rows(manage));
        manage.findViewById(R.id.saveLocBackButton).performClick();
        controller.restart().resume();
        idle();
        assertEquals(0, map.poiAnnotations.size());
        tapAt(map.mapSurfaceView, new SKCoordinate(48.1990, 11.8990));
        assertEquals(View.GONE, map.popupLayout.getVisibility());
    }

    @Test
    public void photoTakenForASightOrAPlaceShowsInItsPagerUntilDeleted() throws Exception {
        Activity walksTab = startToWalksTab().get();
        savePlace(walksTab, 101, "Bench", "", 48.1990, 11.8990);
        ActivityController<CityOsmMapActivity> controller = openCityMap(walksTab);
        CityOsmMapActivity map = controller.get();
        map.findViewById(R.id.showPoiButt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.show_all_sights).performClick();
        idle();

        // a sight, opened from its pin's popup
        tapAt(map.mapSurfaceView, new SKCoordinate(48.1975, 11.8960));
        map.findViewById(R.id.sightImageView).performClick();
        SfgAllaTixViewActivity sight = CityMapRun.follow(map, SfgAllaTixViewActivity.class).get();
        idle();
        // The page count before the new photo is kept: the new photo must be added as one more
        // page, at index pages, and be the page shown.
        int pages = sight.viewPager.getAdapter().getCount();
        option(sight, R.id.addPhotoButt);
        // The 2400×1800 shot is tagged ROTATE_90. It is expected stored upright and reduced, here
        // as 1440×1920, that is 1800×2400 scaled by 0.8.
        takePhoto(sight, 2400, 1800, ExifInterface.ORIENTATION_ROTATE_90); // taken upright
        assertEquals(pages + 1, sight.viewPager.getAdapter().getCount());
        assertEquals(pages, sight.viewPager.getCurrentItem());
        String stored = sight.imagePaths.get(pages);
        Bitmap resized = BitmapFactory.decodeFile(new File(Utils.BaseImagesPath, stored).getPath());
        assertEquals(1440, resized.getWidth());
        assertEquals(1920, resized.getHeight());
        assertEquals(1, photoRows("attrId", 4));
        // Deleting the photo must restore the page count and remove both its row and its stored
        // file.
        deleteShownPhoto(sight.viewPager);
        assertEquals(pages, sight.viewPager.getAdapter().getCount());
        assertEquals(0, photoRows("attrId", 4));
        assertFalse(new File(Utils.BaseImagesPath, stored).exists());

        // a personal place
        tapAt(map.mapSurfaceView, new SKCoordinate(48.1990, 11.8990));
        map.findViewById(R.id.sightImageView).performClick();
        CsLocViewActivity place = CityMapRun.follow(map, CsLocViewActivity.class).get();
        idle();
        // A new place starts with no pages. Its photos are keyed by locationId 101 instead of
        // attrId.
        assertEquals(0, place.viewPager.getAdapter().getCount());
        option(place, R.id.addPhotoButt);
        takePhoto(place, 600, 800, ExifInterface.ORIENTATION_NORMAL);
        assertEquals(1, place.viewPager.getAdapter().getCount());
        assertEquals(1, photoRows("locationId", 101));
        deleteShownPhoto(place.viewPager);
        assertEquals(0, place.viewPager.getAdapter().getCount());
        assertEquals(0, photoRows("locationId", 101));

        // deleted from the screen its pin's popup opened, the place's pin is gone from the map
        controller.pause().stop();
        option(place, R.id.deleteButt);
        assertTrue(place.isFinishing());
        controller.restart().resume();
        idle();
        for (SKAnnotation pin : map.mapSurfaceView.getAnnotations()) {
            assertNotEquals(101, ((CustomAnnotation) pin).mId);
        }
    }

    @Test
    public void eachPhotoPageShowsAndDeletesItsOwnPhoto() throws Exception {
        Activity walksTab = startToWalksTab().get();
        // a sight with no image of its own and a photo row that has no file: its first page is its photo
        try (SQLiteDatabase db = database("iWTData.sqlite")) {
            db.execSQL("UPDATE sights SET image2 = NULL WHERE sightId = 4");
        }
        // The images folder may not exist yet in a fresh test app, and the JPEG written next needs
        // it.
        new File(Utils.BaseImagesPath).mkdirs();
        try (OutputStream out = new FileOutputStream(new File(Utils.BaseImagesPath, "p4.jpg"))) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Row 1 has no file and row 3 points at p4.jpg. The first page must still show an image,
        // so the fileless row is not shown as a page.
        addPhotoRow(1, "attrId", 4, null);
        addPhotoRow(3, "attrId", 4, "p4.jpg");
        SfgAllaTixViewActivity sight = Robolectric.buildActivity(SfgAllaTixViewActivity.class,
                new Intent(walksTab, SfgAllaTixViewActivity.class).putExtra("sightId", 4)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a layout pass first
        assertNotNull(((ImageView) sight.viewPager.getChildAt(0).findViewById(R.id.sight_image)).getDrawable());
        deleteShownPhoto(sight.viewPager);
        assertFalse(new File(Utils.BaseImagesPath, "p4.jpg").exists());

        // a place with a photo row that has no file, listed first
        savePlace(walksTab, 101, "Bench", "", 48.1990, 11.8990);
        // A place photo row with no file, id 2, is listed before the photo that will be taken.
        addPhotoRow(2, "locationId", 101, null);
        Intent intent = new Intent(walksTab, CsLocViewActivity.class).putExtra("sightId", 101);
        CsLocViewActivity place = Robolectric.buildActivity(CsLocViewActivity.class, intent).setup().get();
        idle();
        option(place, R.id.addPhotoButt);
        // the screen is recreated while the camera is open; the photo comes back before its pager is set up
        ActivityController<CsLocViewActivity> recreated = Robolectric.buildActivity(CsLocViewActivity.class, intent).create().start();
        // The result goes to the recreated screen, which is only created and started, not yet
        // resumed. Resuming it must still show the photo.
        takePhoto(place, recreated.get(), 600, 800, ExifInterface.ORIENTATION_NORMAL);
        place = recreated.resume().visible().get();
        idle();
        assertEquals(1, place.viewPager.getAdapter().getCount());
        String stored = place.photoPaths.get(0);
        deleteShownPhoto(place.viewPager);
        assertFalse(new File(Utils.BaseImagesPath, stored).exists());
        // Only the taken photo was shown and deleted, so the fileless row is still in the table.
        assertEquals(1, photoRows("locationId", 101));
    }

    // --- screens

    private static CsLocEditActivity openEditFromPopup(ActivityController<CityOsmMapActivity> controller) {
        CityOsmMapActivity map = controller.get();
        map.findViewById(R.id.sightImageView).performClick();
        // The map is stopped after the popup click, so a later restart and resume of the
        // controller acts as a return from the edit screen.
        controller.pause().stop();
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(CsLocEditActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CsLocEditActivity.class, intent).setup().get();
    }

    /** Opens the screen's options menu and taps one of its rows. */
    private static void option(Activity screen, int rowId) {
        screen.findViewById(R.id.iv_options).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(rowId).performClick();
        // Lets the work posted by the chosen option run before the caller checks its result.
        idle();
    }

    private static View row(CsLocManageActivity manage, int position) {
        // Asks the adapter for the view at this position, passing no view to reuse.
        return manage.listView.getAdapter().getView(position, null, manage.listView);
    }

    private static String rows(CsLocManageActivity manage) {
        // Each row becomes "name distance", rows are joined with "|", and an empty list gives "".
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < manage.listView.getAdapter().getCount(); i++) {
            View row = row(manage, i);
            rows.append(i > 0 ? "|" : "").append(((TextView) row.findViewById(R.id.customLocationName)).getText())
                    .append(' ').append(((TextView) row.findViewById(R.id.tvdist)).getText());
        }
        return rows.toString();
    }

    /** The photo shown in the pager: its delete icon, then "Delete" in the confirmation. */
    private static void deleteShownPhoto(ViewPager pager) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a layout pass first
        View shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page whose left edge equals the current item times the pager width is the one on
            // screen. For example, item 1 in a 1080-pixel pager sits at left 1080. If no page
            // matches, shown stays null.
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                shown = page;
            }
        }
        shown.findViewById(R.id.deleteSightImg).performClick();
        // In this confirmation dialog the negative button is the one that deletes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    // --- the camera

    /**
     * What the user and the camera app do once the screen asked for a photo: CameraActivity opens,
     * the user allows the camera when asked (storage permissions are never granted on SDK 33 and
     * later), the camera app writes a JPEG (with that EXIF orientation) to the uri it was given and
     * answers OK, and the result goes back to the screen.
     */
    private static void takePhoto(Activity screen, int width, int height, int orientation) throws Exception {
        // The photo result goes back to the same screen that asked for it.
        takePhoto(screen, screen, width, height, orientation);
    }

    /** As above, with the result going to receiver, the screen recreated from the one that asked. */
    private static void takePhoto(Activity screen, Activity receiver, int width, int height, int orientation) throws Exception {
        // Declares a camera so CameraActivity finds one on the device.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ShadowActivity.IntentForResult cameraScreen = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), cameraScreen.intent.getComponent().getClassName());
        // 18 is the request code the screens are expected to use for CameraActivity.
        assertEquals(18, cameraScreen.requestCode);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraScreen.intent).setup().get();

        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(capture.intent.getAction())) {
            String[] asked = capture.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            int[] results = new int[asked.length];
            // A new int array is all zeros, and zero is PERMISSION_GRANTED. Camera entries
            // therefore report granted, and every other permission is set to denied.
            for (int i = 0; i < asked.length; i++) {
                if (asked[i].equals(Manifest.permission.CAMERA)) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked[i]);
                } else {
                    results[i] = PackageManager.PERMISSION_DENIED;
                }
            }
            camera.onRequestPermissionsResult(capture.requestCode, asked, results);
            // After the permission answer, CameraActivity is expected to start the capture intent.
            capture = shadowOf(camera).getNextStartedActivityForResult();
        }
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The shot is first written to a temporary file because ExifInterface saves its attributes
        // to a file path. It is then copied to the uri CameraActivity gave.
        File shot = File.createTempFile("shot", ".jpg");
        try (OutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(shot.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        try (OutputStream out = camera.getContentResolver().openOutputStream(output)) {
            Files.copy(shot.toPath(), out);
        }
        // The camera app answers OK with no data. CameraActivity must then finish with a result of
        // its own.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());

        // The result is forwarded under the intent CameraActivity was started with, so the
        // receiver can match it to the request.
        shadowOf(receiver).receiveResult(cameraScreen.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idle();
    }

    // --- data

    private static void savePlace(Activity screen, int sightId, String name, String description,
            double latitude, double longitude) {
        // Builds a personal place (a custom sight) with the given id, so tests can look it up
        // again. Its coordinates are stored as floats.
        Sight place = new Sight();
        place.setSightId(sightId);
        place.setName(name);
        place.setSightDesc(description);
        place.setLocationLat((float) latitude);
        place.setLocationLon((float) longitude);
        place.setCustomSight(true);
        try (SQLiteDatabase db = database("iWTData.sqlite")) {
            BackupManager.getInstance(screen).saveSight(place, db);
        }
    }

    private static void addPhotoRow(int id, String column, int sightId, String file) {
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put(column, sightId);
        row.put("photo_file", file);
        // The row is tagged with the current city id as its guideId, alongside the given sight or
        // place column.
        row.put("guideId", BackupManager.getInstance().getCurrentCityId());
        try (SQLiteDatabase db = database("collection.sqlite")) {
            db.insert("photoes", null, row);
        }
    }

    private static int photoRows(String column, int id) {
        try (SQLiteDatabase db = database("collection.sqlite");
                Cursor rows = db.rawQuery("SELECT id FROM photoes WHERE " + column + " = ?",
                        new String[] {String.valueOf(id)})) {
            // Counts the rows whose given column, attrId for sights or locationId for places,
            // equals the id.
            return rows.getCount();
        }
    }

    private static SQLiteDatabase database(String name) {
        // Opens a new helper on each call. Callers close the database with try-with-resources.
        return new DatabaseHelper(BackupManager.context, name).openDataBase();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String popupName(CityOsmMapActivity map) {
        // Fails here if the popup is hidden, so stale text from an earlier popup is never
        // returned.
        assertEquals(View.VISIBLE, map.popupLayout.getVisibility());
        return ((TextView) map.findViewById(R.id.sightNameTextView)).getText().toString();
    }

    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
