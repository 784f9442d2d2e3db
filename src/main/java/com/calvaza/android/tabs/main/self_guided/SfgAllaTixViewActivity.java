/*
 * Shows one sight from the local database: its name, category, description in a chosen language,
 * distance from the user, a swipeable photo strip and a small map centred on the sight. onCreate
 * loads the sight, the languages it is translated into and its photos, then builds two
 * index-aligned lists, photos and imagePaths, which the inner pager adapter, the camera result
 * handler and the page indicator all read. Language and text-size choices are stored in PrefsStore
 * and reapplied on resume. The map is set up only once the map surface reports it was created.
 */
package com.calvaza.android.tabs.main.self_guided;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Photo;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.tabs.main.helpers.CameraActivity;
import com.calvaza.android.tabs.main.helpers.GalleryViewActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.ui.CustomActionsMenuDialog;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.maplistener.SKMapSurfaceCreatedListener;

import app.database.BackupManager;
import app.database.DatabaseHelper;
import app.database.PrefsStore;
import app.allatix.listeners.AddPhotoClickListener;
import app.allatix.listeners.ButtonReenableListener;
import app.allatix.listeners.CancelDialogListener;
import app.allatix.listeners.DeletePhotoListener;
import app.allatix.listeners.PagerInitTask;
import app.allatix.listeners.PagerPageChangeListener;
import app.allatix.listeners.ShowSightOnMapListener;
import app.allatix.listeners.SightTextSizeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SfgAllaTixViewActivity extends AppCompatActivityLocationBase implements SKMapSurfaceCreatedListener {

    /**
     * Page shown after a photo is added when the strip holds at most one image.
     */
    public static final int DEFAULT_INDEX = 0;
    public TextView pageIndicator;
    public PhotoPagerAdapter photoPagerAdapter;
    public ViewPager viewPager;
    /**
     * File names or Uri strings, one per entry of photos at the same index; the pager, page
     * indicator and gallery all read this list.
     */
    public List<String> imagePaths = new ArrayList<String>();
    public List<Photo> photos = new ArrayList<Photo>();
    public Sight sight;
    public int sightId;
    public SKMapSurfaceView mapSurfaceView;
    public SKMapViewHolder mapViewHolder = null;
    public GeoUtils geoUtils;
    public PrefsStore prefs;
    public boolean textSizeLarge = false;
    public ImageView optionsButton;
    public List<String> languages;
    /**
     * Language id of the shown text; 0 means the sight's own text, any other value is looked up as
     * lngId in the sights_lng table.
     */
    public int lngCode = 0;

    /**
     * Static entry point that stores the choice under "LngCode" with a blocking commit, so the
     * next onCreate reads it back, then redraws the name and description.
     */
    public static void selectLanguage(SfgAllaTixViewActivity activity, int lngCode) {
        activity.lngCode = lngCode;
        activity.prefs.editor.putInt("LngCode", lngCode).commit();
        activity.loadSightInLanguage();
    }

    /**
     * Listener for events of clicking on the buttons
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Back always works; the map and options targets are only wired in onCreate when the
            // menu is not hidden.
            if (v.getId() == R.id.ivback) {
                onBackPressed();
            } else if (v.getId() == R.id.mapUpperLayout) {
                showAttractionOnMap();
            } else if (v.getId() == R.id.iv_options) {
                // The button is disabled before the menu opens, so another tap cannot open a
                // second menu while this one is showing.
                optionsButton.setEnabled(false);
                final CustomActionsMenuDialog dlg = new CustomActionsMenuDialog(SfgAllaTixViewActivity.this, sight, R.layout.sight_actions_menu);
                if (!dlg.isShowing()) {
                    dlg.show();
                }
                // The text-size icon is drawn from the current textSizeLarge state before its
                // click listener is attached.
                dlg.showDescriptionTextIcon(textSizeLarge);
                dlg.findViewById(R.id.increaseTextContainer).setOnClickListener(new SightTextSizeListener(SfgAllaTixViewActivity.this, dlg));
                // The translate button is shown only when onCreate found at least one translation
                // row for this sight.
                if (languages.size() != 0) {
                    dlg.findViewById(R.id.translateButt).setVisibility(View.VISIBLE);
                }
                dlg.findViewById(R.id.getDirections).setOnClickListener(new ShowSightOnMapListener(SfgAllaTixViewActivity.this, dlg));
                dlg.findViewById(R.id.addPhotoButt).setVisibility(View.VISIBLE);
                dlg.findViewById(R.id.addPhotoButt).setOnClickListener(new AddPhotoClickListener(SfgAllaTixViewActivity.this, dlg));
                dlg.setOnDismissListener(new ButtonReenableListener(SfgAllaTixViewActivity.this));
            }
        }

    };

    /**
     * A tap flips the flag and saves it; any other call just reads the saved flag, so onResume
     * restores the size without toggling. Base size is 18 sp and large adds 3, e.g. large gives 21
     * sp.
     */
    public final void applyDescriptionTextSize(boolean isIconTap) {
        if (isIconTap) {
            textSizeLarge = !textSizeLarge;
            prefs.editor.putBoolean("isTextSizeLarge", textSizeLarge).commit();
        } else
            textSizeLarge = prefs.prefs.getBoolean("isTextSizeLarge", false);

        int sightTextSize = 18;
        if (textSizeLarge) {
            sightTextSize += 3;

        }
        TextView descTextView = ((TextView) findViewById(R.id.tvSightDescription));
        descTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sightTextSize);
    }

    /**
     * Shows the placeholder "__.__" until a location has been assigned and the sight is loaded;
     * otherwise the distance in kilometres between location and the sight is formatted for
     * display.
     */
    public final void updateDistance(Location location) {


        String distance = "__.__";
        if (Utils.isLocationAssigned() && sight != null) {
            double distanceKm = GeoUtils.distanceKm(location.getLatitude(), location.getLongitude(), sight.getLocationLat(), sight.getLocationLon());
            distance = Utils.formatDistanceAwayString(distanceKm);
        }
        TextView distanceView = ((TextView) findViewById(R.id.sight_distance));
        distanceView.setText(distance);
    }

    /**
     * Picks the text to show: lngCode 0 uses the sight as loaded, any other code queries
     * sights_lng for that sight and language.
     */
    public final void loadSightInLanguage() {
        Utils.printMsg("LngCode#" + lngCode);

        Sight translatedSight;
        if (lngCode == 0)
            translatedSight = sight;
        else {
            BackupManager.getInstance(this);
            // read the translated name and description of the sight
            translatedSight = null;
            Cursor cursor = null;
            DatabaseHelper dbHelper = null;
            SQLiteDatabase database = null;
            try {
                Sight loadedSight = new Sight();
                dbHelper = new DatabaseHelper(BackupManager.context, "iWTData.sqlite");
                database = dbHelper.openDataBase();
                cursor = database.query("sights_lng", new String[]{"sightName", "sightDescription"},
                        "sightId = ? AND lngId = ?", new String[]{"" + sightId, "" + lngCode}, null, null, null);
                // If several rows match, the last one read wins; with no rows translatedSight
                // stays null.
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        loadedSight.setName(cursor.getString(cursor.getColumnIndex("sightName")));
                        loadedSight.setSightDesc(cursor.getString(cursor.getColumnIndex("sightDescription")));
                    }
                    translatedSight = loadedSight;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
                if (dbHelper != null)
                    dbHelper.close();
                if (database != null)
                    database.close();
            }
        }

        // Fallback for a missing translation or a failed query.
        if (translatedSight == null)
            translatedSight = sight;

        // The lite description is used only for the app's own language in a version that is not
        // full; translations always show their full description.
        String desc = ((!Utils.isFullVersionApp()) && lngCode == 0) ? translatedSight.getSightDescAsLite() : translatedSight.getSightDesc();

        ((TextView) findViewById(R.id.tvSightName)).setText(translatedSight.getName());
        ((TextView) findViewById(R.id.tvSightDescription)).setText(desc);
    }

    /**
     * The dialog cannot be dismissed by touching outside; the positive button, labelled with
     * cancel_message, gets the cancel listener, and the negative button, labelled with delete,
     * gets the listener that receives the photo.
     */
    public final void showConfirmDialog(String title, String msg, String cancel_message, String delete, Photo photo) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.DialogTheme);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(msg).setCancelable(false).setPositiveButton(cancel_message, new CancelDialogListener(SfgAllaTixViewActivity.this)).setNegativeButton(delete, new DeletePhotoListener(SfgAllaTixViewActivity.this, photo));
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }

    /**
     * Adds the sight marker and fits it on the screen
     */
    public final void initMarkers() {
        // The list holds only the current sight, so the map gets a single marker and the fit step
        // frames just that point.
        ArrayList<Sight> purePoints = new ArrayList<Sight>();
        purePoints.add(sight);

        ArrayList<CustomAnnotation> allAnnotations = new ArrayList<CustomAnnotation>();
        for (Sight currentStop : purePoints) {
            CustomAnnotation currentAnnot = CustomAnnotation.createAnnot(currentStop);
            ImageView iv = MapUtils.createImageViewForAnnotSmall(this);
            iv.setImageDrawable(MapUtils.getMarkerDrawable(this, currentAnnot));
            currentAnnot.setImageView(iv);
            mapSurfaceView.addAnnotation(currentAnnot, SKAnimationSettings.ANIMATION_NONE);
            allAnnotations.add(currentAnnot);
        }

        MapUtils.fitAllPointsInScreen(mapSurfaceView, allAnnotations);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results for request code 18 are handled; the file name and path are read from
        // static fields on CameraActivity after imageUriProcess succeeds.
        if (requestCode == 18) {
            boolean result = CameraActivity.imageUriProcess(this);
            if (result) {
                BackupManager backupMgr = BackupManager.getInstance(this);
                String imageResName = CameraActivity.resImageName;
                String imageResPath = CameraActivity.resImagePath;
                File file = new File(imageResPath);
                long fileSize = file.length();
                // The new photo's database id; the lists change only when it is above 0, so a
                // failed insert leaves the strip as it was.
                int dbId = (int) backupMgr.addPhoto(sight, "", imageResName, fileSize);
                if (dbId > 0) {
                    // The file name is appended to both lists together so photos and imagePaths
                    // stay index-aligned for the adapter.
                    imagePaths.add(CameraActivity.resImageName);
                    Photo photo = new Photo();
                    photo.setId(dbId);
                    photo.setPhoto_file(CameraActivity.resImageName);
                    this.photos.add(photo);
                    // A recreated screen sets its adapter up later, from these same lists.
                    if (photoPagerAdapter != null) photoPagerAdapter.notifyDataSetChanged();
                    // Jumps to the newly added last page, e.g. with four images it shows index 3,
                    // then refreshes the "n / total" indicator.
                    viewPager.setCurrentItem(imagePaths.size() > 1 ? imagePaths.size() - 1 : DEFAULT_INDEX);
                    togglePosition();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sight_info);

        // A missing extra gives sightId 0, which is then looked up like any other id.
        sightId = getIntent().getIntExtra("sightId", 0);
        Utils.printMsg("sightId# " + sightId);
        boolean hideMenu = getIntent().getBooleanExtra("flagHideMenu", false);

        TextView sightNameTxt = (TextView) findViewById(R.id.tvSightName);
        sightNameTxt.setTypeface(Utils.Roboto_Medium);

        TextView sightDescrTxt = (TextView) findViewById(R.id.tvSightDescription);
        sightDescrTxt.setTypeface(Utils.Iowan_Old_Roman);

        TextView category = (TextView) findViewById(R.id.tvSightCategory);
        category.setTypeface(Utils.Iowan_Old_Italic);

        TextView distance = (TextView) findViewById(R.id.sight_distance);
        distance.setTypeface(Utils.Roboto_Regular);

        pageIndicator = (TextView) findViewById(R.id.tvindex);
        pageIndicator.setTypeface(Utils.Roboto_Bold);

        optionsButton = (ImageView) findViewById(R.id.iv_options);
        // Hiding the menu also removes the map hint and the map tap, so this screen cannot open
        // the larger map.
        if (hideMenu) {
            optionsButton.setVisibility(View.GONE);
            findViewById(R.id.map_hint).setVisibility(View.GONE);
            findViewById(R.id.mapUpperLayout).setOnClickListener(null);
        } else {
            optionsButton.setOnClickListener(clickListener);
            findViewById(R.id.mapUpperLayout).setOnClickListener(clickListener);
        }
        findViewById(R.id.ivback).setOnClickListener(clickListener);
        mapViewHolder = (SKMapViewHolder) findViewById(R.id.map_surface_holder);

        prefs = new PrefsStore(this);
        // The last language chosen through selectLanguage, 0 if none was saved.
        lngCode = prefs.prefs.getInt("LngCode", 0);

        imagePaths = new ArrayList<String>();
        this.viewPager = (ViewPager) findViewById(R.id.view_pager);

        BackupManager backupMgr = BackupManager.getInstance(this);
        sight = backupMgr.getSight(sightId);

        // An unknown id shows a toast and finishes the activity; the map listener below is still
        // registered.
        if (sight == null) {
            Utils.showToast(this, R.string.not_found);
            finish();
        } else {
            // collect the languages the sight is translated into
            ArrayList<String> languageList = new ArrayList<String>();
            Cursor cursor = null;
            DatabaseHelper dbHelper = null;
            SQLiteDatabase database = null;
            try {
                dbHelper = new DatabaseHelper(BackupManager.context, "iWTData.sqlite");
                database = dbHelper.openDataBase();
                // Each row with this sightId gives one lngId, turned into a language entry through
                // BackupManager; an error leaves the list with whatever was read before it.
                cursor = database.query("sights_lng", new String[]{"lngId"},
                        "sightId = ? ", new String[]{"" + sightId}, null, null, null);
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        languageList.add(backupMgr.loadLanguagesById(cursor.getInt(0)));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
                if (dbHelper != null)
                    dbHelper.close();
                if (database != null)
                    database.close();
            }
            languages = languageList;
            ((TextView) findViewById(R.id.tvSightName)).setText(sight.getName());
            ((TextView) findViewById(R.id.tvSightCategory)).setText(sight.getType());
            // Overwrites the name just set with the translated one when lngCode selects a language
            // that has a row.
            loadSightInLanguage();

            photos.clear();
            // The sight's own image, if any, goes first with id 0; the adapter treats id 0 as the
            // built-in image that cannot be deleted and is loaded as a Uri.
            if (sight.getImage2() != null) {
                Photo defPhoto = new Photo();
                defPhoto.setId(0);
                defPhoto.setPhoto_file(sight.getImage2().toString());
                photos.add(defPhoto);
            }

            this.photos.addAll(sight.loadPhotos());

            // Photos with no file are dropped from photos, and i is stepped back so the next entry
            // is not skipped: for [A, null, B], removing at i=1 resets i to 0, and the next pass
            // reads B at index 1.
            for (int i = 0; i < photos.size(); i++) {
                String pfile = photos.get(i).getPhoto_file();
                Utils.printMsg("i:" + i + " pfile:" + pfile);
                if (pfile != null)
                    imagePaths.add(pfile);
                else
                    photos.remove(i--);
            }

            // Posted to the pager's message queue, so the task runs only after onCreate has
            // returned.
            this.viewPager.post(new PagerInitTask(this));

            this.viewPager.addOnPageChangeListener(new PagerPageChangeListener(this));
        }

        mapViewHolder.setMapSurfaceCreatedListener(this);
        geoUtils = new GeoUtils();
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        // The distance is redrawn only when GeoUtils reports the location has moved, not on every
        // update.
        if (geoUtils.isLocationMoved(location)) {
            updateDistance(location);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapViewHolder.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapViewHolder.onResume();
        // Passing false reapplies the saved text size without toggling it.
        applyDescriptionTextSize(false);
        Location currentLocation = Utils.getCurrentLocation();
        if (currentLocation != null) {
            updateDistance(currentLocation);
        }
    }

    @Override
    public void onSurfaceCreated(SKMapViewHolder mapViewHolder) {
        mapSurfaceView = MapUtils.initMapSurfaceView(mapViewHolder);

        try {
            if (this.mapViewHolder == null) {
                this.mapViewHolder = (SKMapViewHolder) findViewById(R.id.map_surface_holder);
                this.mapViewHolder.setMapSurfaceCreatedListener(this);
            } else {
                MapUtils.applySettingsOnMapSimple(mapSurfaceView);
            }
            SKCoordinate center = new SKCoordinate(sight.getLocationLat(), sight.getLocationLon());

            // The full version opens one zoom level closer (17) than the other builds (16).
            int zoom = Utils.isFullVersionApp() ? 17 : 16;

            SKCoordinateRegion newZoomRegion = new SKCoordinateRegion(center, zoom);
            this.mapSurfaceView.changeMapVisibleRegion(newZoomRegion, false);
            initMarkers();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In builds that are not full, the map tap opens the upgrade screen instead of the full map.
     */
    public void showAttractionOnMap() {
        if (Utils.isFullVersionApp()) {
            Intent intent = new Intent(this, SfgMapViewActivity.class);
            intent.putExtra("sightId", sightId);
            startActivity(intent);
        } else {
            Utils.openUpgradeActivity(this, true);
        }
    }

    /**
     * Shows "position / total" only with two or more images, e.g. "1 / 3" on the first of three
     * pages; one or none hides it.
     */
    public void togglePosition() {
        int currentItem = this.viewPager.getCurrentItem();
        int total_elements = imagePaths.size();
        if (total_elements > 1) {
            pageIndicator.setText((currentItem + 1) + " / " + imagePaths.size());
            pageIndicator.setVisibility(View.VISIBLE);
        } else
            pageIndicator.setVisibility(View.GONE);
    }

    /**
     * Pages are built from the activity's photos and imagePaths lists, so any change to them must
     * be followed by notifyDataSetChanged.
     */
    public class PhotoPagerAdapter extends PagerAdapter {

        public LayoutInflater inflater;
        public int pageWidth;
        public int pageHeight;

        /**
         * The pager's size is read once here and used to crop every bitmap; a ViewPager that has
         * not been laid out yet reports 0 for both.
         */
        public PhotoPagerAdapter() {
            this.inflater = (LayoutInflater) viewPager.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.pageWidth = viewPager.getWidth();
            this.pageHeight = viewPager.getHeight();
        }

        @Override
        public void destroyItem(ViewGroup container, final int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * POSITION_NONE makes the ViewPager destroy and rebuild every page after
         * notifyDataSetChanged, so added or deleted photos appear at once.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // photos and imagePaths are read with the same index; photos with no file are left out
            // of both.
            Utils.printMsg("instantiateItem@:" + position + " mImages.get(position):" + imagePaths.get(position));
            View view = this.inflater.inflate(R.layout.sight_images_frame_view, null);
            ImageView deleteSightImg = (ImageView) view.findViewById(R.id.deleteSightImg);

            ImageView photoView = (ImageView) view.findViewById(R.id.sight_image);

            // Only stored photos (nonzero id) get a delete icon; the sight's own image keeps it
            // hidden.
            if (photos.get(position).getId() != 0) {
                deleteSightImg.setVisibility(View.VISIBLE);
                deleteSightImg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Utils.printMsg("position@" + position);
                            // The position is captured when the page is built; if the list has
                            // shrunk since then, the index error is caught and the dialog is not
                            // shown.
                            showConfirmDialog(null, "Are you sure to remove this photo?", "Cancel", "Delete", photos.get(position));
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                deleteSightImg.setVisibility(View.GONE);
            }
            // The sight's own image (id 0) is read through a Uri; stored photos are read by file
            // name, and pages whose bitmap comes back null stay blank.
            if (photos.get(position).getId() == 0) {
                try {
                    photoView.setImageBitmap(Utils.modifyBitmapCrop(Utils.getBitmapFromSDCard(Uri.parse(imagePaths.get(position))), this.pageWidth, this.pageHeight));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Bitmap bitmap = Utils.getBitmapFromFile(imagePaths.get(position), SfgAllaTixViewActivity.this);
                if (bitmap != null)
                    photoView.setImageBitmap(Utils.modifyBitmapCrop(bitmap, this.pageWidth, this.pageHeight));
            }
            // Tapping a photo passes the activity's own list to GalleryViewActivity's static
            // field, clears its loaded images, and opens it at this page's index.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GalleryViewActivity.imagePaths = imagePaths;
                    GalleryViewActivity.loadedImages.clear();
                    Intent intent = new Intent(v.getContext(), GalleryViewActivity.class);
                    intent.putExtra("index", position);
                    startActivity(intent);
                }
            });
            // The page is inserted at child index 0 of the container; the returned view is the key
            // that isViewFromObject and destroyItem compare against.
            container.addView(view, 0);
            return view;
        }
    }
}
