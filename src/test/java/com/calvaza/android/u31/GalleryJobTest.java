/*
 * Opens the full-screen gallery from four callers: a sight, a discovery walk, a personal place and
 * a saved track. For each it checks which page the gallery opens at and how many pages it has.
 * Photos are written as image files into Utils.BaseImagesPath with different widths (40, 30, 20,
 * 24). The width of the bitmap shown is enough to tell which file the gallery displays. tapPhoto
 * clicks the photo on the caller's current page, checks the index extra it sends, and builds the
 * gallery from that intent with open.
 */
package com.calvaza.android.u31;

import static com.calvaza.android.u31.FullMapJobTest.idle;
import static com.calvaza.android.u31.FullMapJobTest.started;
import static com.calvaza.android.u31.FullMapJobTest.tapMapAt;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.entity.TrackSight;
import com.calvaza.android.tabs.main.custom_walk.CsLocViewActivity;
import com.calvaza.android.tabs.main.discovery.DscQuadeLorViewActivity;
import com.calvaza.android.tabs.main.helpers.GalleryViewActivity;
import com.calvaza.android.tabs.main.self_guided.SfgAllaTixViewActivity;
import com.calvaza.android.tabs.main.tracks.TrackMapViewActivity;
import com.calvaza.android.util.Utils;
import com.google.gson.Gson;
import com.skobbler.ngx.SKCoordinate;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.database.BackupManager;
import app.database.DatabaseHelper;

/**
 * Job 9: the full-screen gallery, opened from each of its callers at the photo tapped there.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobTest {

    @Test
    public void galleryOpensAtTheTappedPhotoAndPagesThroughItsCallersList() throws Exception {
        Activity main = StartRun.followTo(StartRun.launch(), 15_000);
        BackupManager data = BackupManager.getInstance(main);

        // a sight's pager: the guide's picture (not shipped), then the user's photo
        writePhoto("sight.jpg", 40);
        data.addPhoto(data.getSight(1), "", "sight.jpg", 1);
        SfgAllaTixViewActivity sight = Robolectric.buildActivity(SfgAllaTixViewActivity.class,
                new Intent(main, SfgAllaTixViewActivity.class).putExtra("sightId", 1)).setup().get();
        // Page 1 is the user's photo; page 0 holds the guide's picture.
        GalleryViewActivity gallery = tapPhoto(sight, sight.viewPager, 1);
        assertEquals(2, gallery.viewPager.getAdapter().getCount());
        // Width 40 is the file written above, so the user's photo is the one shown.
        assertEquals(40, photoWidth(gallery.viewPager));

        // a discovery walk's pager, with the points' names
        DscQuadeLorViewActivity walk = Robolectric.buildActivity(DscQuadeLorViewActivity.class,
                new Intent(main, DscQuadeLorViewActivity.class).putExtra("tourId", 20)).setup().get();
        idle();
        gallery = tapPhoto(walk, walk.photoPager, 2);
        assertEquals(3, gallery.viewPager.getAdapter().getCount());
        assertEquals("Lookout tower", gallery.captionView.getText().toString());
        // Moved without smooth scrolling, so the caption changes at once.
        gallery.viewPager.setCurrentItem(0, false);
        assertEquals("View over the roofs", gallery.captionView.getText().toString());

        // a personal place's pager, without captions
        Sight place = personalPlace(main, 900, "Our bench");
        Thread.sleep(1000); // photo ids are unix seconds
        writePhoto("place.jpg", 30);
        data.addPhoto(place, "", "place.jpg", 1);
        CsLocViewActivity placeView = Robolectric.buildActivity(CsLocViewActivity.class,
                new Intent(main, CsLocViewActivity.class).putExtra("sightId", 900)).setup().get();
        idle();
        gallery = tapPhoto(placeView, placeView.viewPager, 0);
        assertEquals(1, gallery.viewPager.getAdapter().getCount());
        assertEquals(30, photoWidth(gallery.viewPager));
        // The gallery hides its caption view for a personal place.
        assertEquals(View.GONE, gallery.captionView.getVisibility());

        // a saved track's photo pin
        writePhoto("track1.jpg", 20);
        writePhoto("track2.jpg", 24);
        Tour track = new Tour();
        track.setTrackName("Evening walk");
        // The path pairs put longitude first, unlike the SKCoordinate calls below, which take
        // latitude first.
        track.setTrackRoute("{\"path\":[[11.8990,48.2010],[11.9010,48.2020],[11.9030,48.2030]]}");
        track.setTrackSights(new Gson().toJson(Arrays.asList(
                new TrackSight("track1.jpg", new SKCoordinate(48.2010, 11.8990)),
                new TrackSight("track2.jpg", new SKCoordinate(48.2030, 11.9030)))));
        data.saveTrack(track, 0);
        TrackMapViewActivity trackMap = Robolectric.buildActivity(TrackMapViewActivity.class,
                new Intent(main, TrackMapViewActivity.class).putExtra("trackId", track.getTrackId())).setup().get();
        idle();
        // Taps the second pin, so the gallery is expected at index 1 and shows the 24-pixel-wide
        // photo.
        tapMapAt(trackMap.mapSurfaceView, 48.2030, 11.9030);
        gallery = open(started(trackMap, GalleryViewActivity.class));
        assertEquals(2, gallery.viewPager.getAdapter().getCount());
        assertEquals(1, gallery.viewPager.getCurrentItem());
        assertEquals(24, photoWidth(gallery.viewPager));
    }

    /** Swipes the caller's pager to the page, taps its photo and opens the gallery it starts. */
    private static GalleryViewActivity tapPhoto(Activity caller, ViewPager pager, int page) {
        // Moved without animation, so the pager has already scrolled to the page when it is read.
        pager.setCurrentItem(page, false);
        idle();
        // currentPage is used because the pager also keeps neighbouring pages as children, and
        // child order does not follow page order.
        currentPage(pager).findViewById(R.id.sight_image).performClick();
        Intent intent = started(caller, GalleryViewActivity.class);
        assertEquals(page, intent.getIntExtra("index", -1));
        GalleryViewActivity gallery = open(intent);
        assertEquals(page, gallery.viewPager.getCurrentItem());
        return gallery;
    }

    private static GalleryViewActivity open(Intent intent) {
        GalleryViewActivity gallery = Robolectric.buildActivity(GalleryViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    /** The page the pager shows: the child laid out where it has scrolled to. */
    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page shown is the one laid out at the pager's scroll offset; if no child starts
            // there, the test fails with that offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page at " + pager.getScrollX());
    }

    /** The width of the picture on the current page. */
    private static int photoWidth(ViewPager pager) {
        // The casts hold only when the page is an ImageView showing a bitmap; anything else
        // throws.
        return ((BitmapDrawable) ((ImageView) currentPage(pager)).getDrawable()).getBitmap().getWidth();
    }

    /** A photo as the camera screen leaves it: a file in the photo folder. */
    private static void writePhoto(String name, int width) throws Exception {
        File file = new File(Utils.BaseImagesPath, name);
        // Creates the photo folder if it is missing; the image is always 10 pixels high, so only
        // its width sets one photo apart from another.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, 10, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    /** A personal place as the place editor stores it. */
    private static Sight personalPlace(Activity activity, int sightId, String name) {
        // The row goes straight into the "sights" table of this database; the helper is closed in
        // finally even if the insert throws.
        DatabaseHelper helper = new DatabaseHelper(activity, "iWTData.sqlite");
        try {
            ContentValues values = new ContentValues();
            values.put("sightId", sightId);
            values.put("sightName", name);
            values.put("sightDescription", "");
            values.put("locationLat", 48.2001);
            values.put("locationLon", 11.9001);
            values.put("soundFilePath", "-1");
            helper.openDataBase().insert("sights", "", values);
        } finally {
            helper.close();
        }
        // Read back through BackupManager, so the caller gets the place as the app loads it.
        return BackupManager.getInstance(activity).getSight(sightId);
    }
}
