/*
 * Runs the walks jobs on the sample guide under Robolectric: the groups of the walks tab and what
 * each row opens, then the tour screen, then the sight screen, then progress that must persist
 * (walked, stamp, bookmark). walksTab launches the app through StartRun and follows it to
 * MainActivity. Rows are reached by group sortOrder through groupOf, not by list position. fix
 * feeds a GPS location through the LocationManager shadow, and idle drains the main looper. Static
 * state that the app and these tests change is reset after each test.
 */
package com.calvaza.android.tabs.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.tabs.main.discovery.DscQuadeLorViewActivity;
import com.calvaza.android.tabs.main.helpers.QuadeLorViewBaseActivity;
import com.calvaza.android.tabs.main.self_guided.SfgAllaTixViewActivity;
import com.calvaza.android.tabs.main.self_guided.SfgQuadeLorViewActivity;
import com.calvaza.android.tabs.main.tracks.TrackMapViewActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.u31.StartRun;
import com.calvaza.android.util.Constants;
import com.calvaza.android.util.Iab.IabHelper;
import com.calvaza.android.util.Utils;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKPolyline;

import app.database.BackupManager;
import app.database.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Issue 10: browse the walks, view a self-guided tour, view a sight, keep progress (walked,
 * stamp, bookmark), on the sample guide.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkJobsTest {

    @After
    public void resetStatics() {
        // what these jobs change in static state, back to a fresh start
        Utils.setCurrentCity(null, null);
        // Location, city and full-version flags live in Utils statics and would carry over into
        // the next test.
        Utils.setCurrentLocation(null);
        Utils.setFullVersionApp(false);
        IabHelper.setTestPurchase(null);
        AppCompatActivityLocationBase.locationFound = false;
        MainActivity.needsRefresh = false;
        QuadeLorViewBaseActivity.forceRefresh = false;
    }

    @Test
    public void walksTabOpensEachKindOfWalk() throws Exception {
        // A track row is written straight to the database with a known trackId, so that tapping it
        // can be checked against 77.
        ContentValues track = new ContentValues();
        track.put("trackId", 77);
        track.put("trackName", "Evening track");
        track.put("trackDuration", "1200");
        track.put("trackSights", "[]");
        track.put("trackRoute", "[]");
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "iWTData.sqlite");
        db.openDataBase().insert("tracks", null, track);
        db.close();

        // The walks tab is built after the insert so that its list includes the row.
        MainActivity main = walksTab().get();
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < main.menuAdapter.getGroupCount(); i++) {
            groups.add(((TextView) main.menuAdapter.getGroupView(i, false, null, main.menuListView)
                    .findViewById(R.id.tourCategoryName)).getText().toString());
        }
        assertEquals(List.of("Self-guided walks", "Discovery walks", "My walks", "My tracks"), groups);

        // Kind 0 is sortOrder 0, the self-guided group; its second row (index 1) opens tour 11.
        Intent intent = tapWalk(main, 0, 1);
        assertEquals(SfgQuadeLorViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(11, intent.getIntExtra("tourId", 0));
        intent = tapWalk(main, 1, 0);
        assertEquals(DscQuadeLorViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(20, intent.getIntExtra("tourId", 0));
        // sortOrder 3 is the tracks group; its only row is the track inserted above.
        intent = tapWalk(main, 3, 0);
        assertEquals(TrackMapViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(77, intent.getIntExtra("trackId", 0));

        // opening and closing "My walks" only shows and hides its rows
        ExpandableListView list = main.menuListView;
        // A group is clicked by its flat position; the first click expands it and the second
        // collapses it.
        int myWalks = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupOf(main, 2)));
        list.performItemClick(null, myWalks, 0);
        assertTrue(list.isGroupExpanded(groupOf(main, 2)));
        list.performItemClick(null, myWalks, 0);
        assertFalse(list.isGroupExpanded(groupOf(main, 2)));
        // Toggling a group must not start any activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void tourShowsDescriptionSightsWithDistancesAndItsRouteOnTheMap() throws Exception {
        // Permission is granted before the activity is built, so its setup already sees it.
        grantLocation();
        SfgQuadeLorViewActivity tour = Robolectric.buildActivity(SfgQuadeLorViewActivity.class,
                new Intent().putExtra("tourId", 10)).setup().get();
        idle();

        assertEquals("Old Town Walk", text(tour, R.id.tvtour_name));
        // the stored stats, not recomputed for a self-guided tour
        assertEquals("3 sights / 15 min / 0.6 km", text(tour, R.id.tvtour_duration));

        // read more, then read less
        TextView description = tour.descriptionView;
        // The text is passed as the assertion message so that a failure shows what the description
        // held.
        assertTrue(description.getText().toString(), description.getText().toString().endsWith("Read more"));
        tapLink(description);
        idle();
        assertTrue(description.getText().toString(), description.getText().toString()
                .startsWith("A short walk from the church past the museum to the market square."));
        assertTrue(description.getText().toString().endsWith("Read less"));

        // text size, from the options menu, kept in the settings
        tour.findViewById(R.id.iv_options).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.increaseTextContainer).performClick();
        // getTextSize is in pixels; dividing by scaledDensity gives sp, and 21 sp is the larger
        // size.
        assertEquals(21f, description.getTextSize() / tour.getResources().getDisplayMetrics().scaledDensity, 0.01);
        assertTrue(tour.settings.prefs.getBoolean("isTextSizeLarge", false));

        // numbered sights; no distance before a location is known, then distances
        assertEquals(List.of("1 St. Anne's Church __.__", "2 Town Museum __.__", "3 Market Square __.__"), sightRows(tour));
        // Distances are shown in km with one decimal: 0.0 at the church, then 0.2 and 0.4 km.
        fix(48.2012, 11.8985); // at St. Anne's Church
        assertEquals(List.of("1 St. Anne's Church 0.0 km away", "2 Town Museum 0.2 km away",
                "3 Market Square 0.4 km away"), sightRows(tour));

        // the map preview: the tour's stored route
        List<String> route = new ArrayList<>();
        for (SKPolyline line : tour.mapViewHolder.getMapSurfaceView().getPolylines()) {
            for (SKCoordinate node : line.getNodes()) {
                // Locale.US keeps a dot as the decimal separator whatever the default locale is;
                // the nodes of all polylines are joined in order.
                route.add(String.format(Locale.US, "%.4f,%.4f", node.getLatitude(), node.getLongitude()));
            }
        }
        assertEquals(List.of("48.2012,11.8985", "48.2019,11.8996", "48.2025,11.9010", "48.2016,11.9022",
                "48.2008,11.9032"), route);
    }

    @Test
    public void sightShowsItsImagesAndPhotosAShortDescriptionAndTranslations() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app is started first; the image folders below are then read from Utils.
        walksTab();
        writeImage(new File(Utils.getAppRootFolder(), "attr/0001b.jpg"));
        writeImage(new File(Utils.BaseImagesPath, "my_photo.jpg"));
        Sight church = BackupManager.getInstance(app).getSight(1);
        // addPhoto returns a value above 0 on success; with the file written above, the sight has
        // two images.
        assertTrue(BackupManager.getInstance(app).addPhoto(church, "", "my_photo.jpg", 100) > 0);

        // as the tour's sight list opens it
        SfgAllaTixViewActivity sight = openSight(1);
        // Two pages: the image under the attr folder and the added photo.
        assertEquals(2, sight.viewPager.getAdapter().getCount());
        assertEquals("1 / 2", text(sight, R.id.tvindex));
        // Only pages the pager has created as children are checked; each must have loaded its
        // drawable.
        for (int i = 0; i < sight.viewPager.getChildCount(); i++) {
            ImageView image = sight.viewPager.getChildAt(i).findViewById(R.id.sight_image);
            assertNotNull(image.getDrawable());
        }
        assertEquals("St. Anne's Church", text(sight, R.id.tvSightName));
        // the lite version leaves out the address
        assertEquals("The oldest church in town, with a tall brick tower you can climb on weekends.",
                text(sight, R.id.tvSightDescription));

        sight.findViewById(R.id.iv_options).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.translateButt).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        // Only languages the sight has text in are offered: German is visible, French is gone.
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.german_language).getVisibility());
        assertEquals(View.GONE, chooser.findViewById(R.id.french_language).getVisibility());
        chooser.findViewById(R.id.german_language).performClick();
        assertEquals("St.-Anna-Kirche", text(sight, R.id.tvSightName));
        assertEquals("Die älteste Kirche der Stadt, mit einem hohen Backsteinturm.", text(sight, R.id.tvSightDescription));
        // English is chosen again before the full-version part of the test.
        chooser.findViewById(R.id.english_language).performClick();

        // the full version, restored at start from the store's purchase, shows it all
        IabHelper.setTestPurchase(Constants.InAppPurchaseForUpgrade);
        walksTab();
        assertTrue(Utils.isFullVersionApp());
        assertEquals("The oldest church in town, with a tall brick tower you can climb on weekends. Address: Church Lane 1",
                text(openSight(1), R.id.tvSightDescription));
    }

    @Test
    public void walkedTourStampedAndBookmarkedSightAreKept() throws Exception {
        grantLocation();
        ActivityController<MainActivity> walks = walksTab();
        MainActivity main = walks.get();
        // Before any progress the "walked" mark on the first self-guided row is hidden.
        assertEquals(View.GONE, walkRow(main, 0).findViewById(R.id.tourIsWalked).getVisibility());

        walks.pause().stop();
        Intent intent = tapWalk(main, 0, 0);
        SfgQuadeLorViewActivity tour = Robolectric.buildActivity(SfgQuadeLorViewActivity.class, intent).setup().get();
        idle();
        tour.findViewById(R.id.iv_options).performClick();
        // Marks the tour as walked; tour 10 is read back below.
        ShadowDialog.getLatestDialog().findViewById(R.id.markedAsWalkedContainer).performClick();

        // a sight of the tour: stamp it there, bookmark it
        tour.articleListView.performItemClick(null, 1, 0);
        SfgAllaTixViewActivity sight = Robolectric.buildActivity(SfgAllaTixViewActivity.class,
                shadowOf(tour).getNextStartedActivity()).setup().get();
        idle();
        // About 90 m away, near enough for the stamp to be accepted.
        fix(48.2020, 11.8985); // 90 m from St. Anne's Church
        sight.findViewById(R.id.iv_options).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.stampThisSightButt).performClick();
        assertEquals("Stamp successful.", message(ShadowDialog.getLatestDialog()));
        sight.findViewById(R.id.iv_options).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bookmarkSightButt).performClick();

        // Progress is read back from the database, not from the screens.
        Sight stored = BackupManager.getInstance().getSight(1);
        assertTrue(stored.isStamped());
        assertTrue(stored.isBookMarked());
        assertTrue(BackupManager.getInstance().getTour(10).isWalked());

        // back on the walks tab
        tour.findViewById(R.id.ivback).performClick();
        assertTrue(tour.isFinishing());
        // The resumed walks tab redraws the row, and now the walked mark shows.
        walks.restart().resume();
        assertEquals(View.VISIBLE, walkRow(main, 0).findViewById(R.id.tourIsWalked).getVisibility());
    }

    @Test
    public void stampIsRefusedFarFromTheSight() throws Exception {
        grantLocation();
        SfgAllaTixViewActivity sight = openSight(1);
        // 0.0100 of latitude north is about 1.1 km, too far, so the stamp is refused with the
        // distance message.
        fix(48.2112, 11.8985); // 1.1 km north of St. Anne's Church

        sight.findViewById(R.id.iv_options).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.stampThisSightButt).performClick();

        assertEquals(sight.getString(R.string.stamp_sight_message_km), message(ShadowDialog.getLatestDialog()));
        assertFalse(BackupManager.getInstance().getSight(1).isStamped());
    }

    // --- the walks tab

    /** The launcher, followed to the walks tab. */
    private static ActivityController<MainActivity> walksTab() throws Exception {
        // The launcher starts the walks tab only after its own work, so the loop polls for up to
        // 15 s, running the main looper and sleeping between tries; the test fails if the time
        // runs out.
        Activity launcher = StartRun.launch();
        long deadline = System.currentTimeMillis() + 15_000;
        Intent next;
        while ((next = shadowOf(launcher).getNextStartedActivity()) == null) {
            assertTrue("no walks tab", System.currentTimeMillis() < deadline);
            idle();
            Thread.sleep(50);
        }
        // setup() takes MainActivity through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** Expands the group of that kind (sortOrder) if needed, taps its row and returns what it starts. */
    private static Intent tapWalk(MainActivity main, int kind, int row) {
        ExpandableListView list = main.menuListView;
        int group = groupOf(main, kind);
        // Clicking an already expanded group would collapse it, so the group is clicked only while
        // it is closed.
        if (!list.isGroupExpanded(group)) {
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
        }
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, row)), 0);
        // The intent of the activity the row started, or null if it started none.
        return shadowOf(main).getNextStartedActivity();
    }

    private static View walkRow(MainActivity main, int row) {
        // Rows of the self-guided group (sortOrder 0), inflated fresh from the adapter.
        return main.menuListView.getExpandableListAdapter().getChildView(groupOf(main, 0), row, false, null, main.menuListView);
    }

    private static int groupOf(MainActivity main, int kind) {
        // Maps a sortOrder to a group position; if no group has it, an AssertionError fails the
        // test.
        for (int i = 0; i < main.menuGroups.size(); i++) {
            if (main.menuGroups.get(i).sortOrder == kind) {
                return i;
            }
        }
        throw new AssertionError("no group " + kind);
    }

    // --- tour and sight screens

    private static SfgAllaTixViewActivity openSight(int sightId) throws Exception {
        SfgAllaTixViewActivity sight = Robolectric.buildActivity(SfgAllaTixViewActivity.class,
                new Intent().putExtra("sightId", sightId)).setup().get();
        // Lets work posted during setup run before the caller reads the screen.
        idle();
        return sight;
    }

    private static List<String> sightRows(SfgQuadeLorViewActivity tour) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < tour.sightAdapter.getCount(); i++) {
            // Each row is built fresh and shown as "index name distance", for example "1 St.
            // Anne's Church __.__".
            View row = tour.sightAdapter.getView(i, null, tour.articleListView);
            rows.add(((TextView) row.findViewById(R.id.sightIndex)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tvSightName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tvDistance)).getText());
        }
        return rows;
    }

    private static void tapLink(TextView view) {
        Spanned text = (Spanned) view.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The collapsed or expanded text must hold exactly one link, "Read more" or "Read less",
        // which is clicked directly.
        assertEquals(1, links.length);
        links[0].onClick(view);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String message(Dialog dialog) {
        // The message of these dialogs sits in the platform's android.R.id.message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    // --- location, files

    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The shadow hands the location to the registered listeners; the time is set to now so it
        // reads as a fresh fix, and idle() lets the screens update.
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    private static void writeImage(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 x 30 bitmap compressed as JPEG at quality 90; the parent folders are created
            // first.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static void idle() {
        // Ten rounds, because handling one message can post more.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
