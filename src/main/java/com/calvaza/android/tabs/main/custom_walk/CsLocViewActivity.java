/*
 * Shows one sight, looked up in BackupManager by the "sightId" intent extra, with its name,
 * description, distance, a swipeable photo pager and a map with a single marker. loadSight fills
 * two lists, photoPaths and photos, that are kept index for index so that pager position, delete
 * target and gallery index all agree. The options button opens a CustomActionsMenuDialog whose
 * rows are wired to listeners built with this activity. A camera result with request code 18
 * stores the new photo, appends it to both lists and sets static refresh flags for
 * CsLocManageActivity and QuadeLorViewBaseActivity. The map is set up in onSurfaceCreated, which
 * relies on sight already being loaded.
 */
package com.calvaza.android.tabs.main.custom_walk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Photo;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.tabs.main.helpers.CameraActivity;
import com.calvaza.android.tabs.main.helpers.GalleryViewActivity;
import com.calvaza.android.tabs.main.helpers.QuadeLorViewBaseActivity;
import com.calvaza.android.tabs.main.self_guided.SfgMapViewActivity;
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
import app.database.PrefsStore;
import app.listeners.customwalk.AddPhotoClickListener;
import app.listeners.customwalk.ApplyDescriptionTextSizeListener;
import app.listeners.customwalk.CancelDialogListener;
import app.listeners.customwalk.DeletePhotoListener;
import app.listeners.customwalk.EnableButtonOnDismissListener;
import app.listeners.customwalk.ShowAttractionOnMapListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CsLocViewActivity extends AppCompatActivityLocationBase implements
        SKMapSurfaceCreatedListener {

    /**
     * Set by code outside this class. When true, onResume clears it and calls loadSight again.
     */
    public static boolean refreshRequested;

    public SKMapViewHolder mapViewHolder;
    public SKMapSurfaceView mapSurfaceView;
    /**
     * Holds file names only. It is kept in step with photos, so index i in one matches index i in
     * the other.
     */
    public List<String> photoPaths = new ArrayList<>();
    public List<Photo> photos = new ArrayList<>();
    public int sightId;
    public ImageView optionsButton;
    public boolean descriptionLarge = false;
    public PrefsStore prefs;
    public Sight sight;
    public GeoUtils geoUtils;
    public ViewPager viewPager;
    public TextView positionText;
    public SightPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_loc_info);
        // If the extra is missing the id is 0. loadSight then shows a toast and finishes if no
        // sight has that id.
        sightId = getIntent().getIntExtra("sightId", 0);
        Utils.printMsg("sightId# " + sightId);
        // With flagHideMenu set, the options icon and map hint are hidden and tapping the map does
        // nothing. The back button is wired either way.
        boolean hideMenu = getIntent().getBooleanExtra("flagHideMenu", false);

        TextView sightName = (TextView) findViewById(R.id.tvSightName);
        sightName.setTypeface(Utils.Roboto_Medium);

        TextView descriptionTextView = (TextView) findViewById(R.id.tvSightDescription);
        descriptionTextView.setTypeface(Utils.Iowan_Old_Roman);

        TextView categoryTextView = (TextView) findViewById(R.id.tvSightCategory);
        categoryTextView.setTypeface(Utils.Iowan_Old_Italic);

        TextView distanceTextView = (TextView) findViewById(R.id.sight_distance);
        distanceTextView.setTypeface(Utils.Roboto_Regular);

        positionText = (TextView) findViewById(R.id.tvindex);
        positionText.setTypeface(Utils.Roboto_Bold);

        // Menu Options
        optionsButton = ((ImageView) findViewById(R.id.iv_options));
        if (hideMenu) {
            optionsButton.setVisibility(View.GONE);
            findViewById(R.id.map_hint).setVisibility(View.GONE);
            findViewById(R.id.mapUpperLayout).setOnClickListener(null);
        } else {
            optionsButton.setOnClickListener(menuClickListener);
            findViewById(R.id.mapUpperLayout).setOnClickListener(menuClickListener);
        }

        findViewById(R.id.ivback).setOnClickListener(menuClickListener);

        mapViewHolder = (SKMapViewHolder) this.findViewById(R.id.map_surface_holder);
        prefs = new PrefsStore(this);
        // from db
        loadSight();
        mapViewHolder.setMapSurfaceCreatedListener(this);
        geoUtils = new GeoUtils();
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        if (geoUtils.isLocationMoved(location)) {
            updateDistance(location);
        }
    }

    /**
     * With toggle true it flips the size and saves it synchronously under "isTextSizeLarge". With
     * toggle false it only reads the saved value. Either way the description is set to 21sp when
     * large and 18sp otherwise.
     */
    public final void applyDescriptionTextSize(boolean toggle) {

        if (toggle) {
            descriptionLarge = !descriptionLarge;
            prefs.editor.putBoolean("isTextSizeLarge", descriptionLarge).commit();
        } else {
            descriptionLarge = prefs.prefs.getBoolean("isTextSizeLarge", false);
        }

        TextView descriptionTextView = (TextView) findViewById(R.id.tvSightDescription);
        descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, descriptionLarge ? 21 : 18);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The map view holder is passed the activity's pause and resume so the map view follows
        // the activity's lifecycle.
        mapViewHolder.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapViewHolder.onResume();
        // Apply Saved DescriptionTextT Size
        applyDescriptionTextSize(false);
        Location loc = Utils.getCurrentLocation();
        // Refreshes the distance from the last known location without waiting for a location
        // update.
        if (loc != null) {
            updateDistance(loc);
        }
        if (refreshRequested) {
            Utils.showToastDebug(getLocalClassName() + ".forceRefresh");
            refreshRequested = false;

            loadSight();
        }
    }

    public final View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ivback) {
                onBackPressed();
            } else if (v.getId() == R.id.mapUpperLayout) {
                showAttractionOnMap();
            } else if (v.getId() == R.id.iv_options) {
                // The button is disabled while the dialog is open, and a dismiss listener is
                // attached further down.
                optionsButton.setEnabled(false);
                final CustomActionsMenuDialog optionsDialog =
                        new CustomActionsMenuDialog(CsLocViewActivity.this, sight,
                                R.layout.custom_loc_actions_menu);
                if (!optionsDialog.isShowing())
                    optionsDialog.show();

                TableRow incrDecrContainer = (TableRow) optionsDialog
                        .findViewById(R.id.increaseTextContainer);
                // The text-size row is offered only when the sight has a description to resize.
                if (CsLocViewActivity.this.sight.getSightDesc().length() != 0) {
                    optionsDialog.showDescriptionTextIcon(descriptionLarge);
                    incrDecrContainer.setOnClickListener(new ApplyDescriptionTextSizeListener(CsLocViewActivity.this, optionsDialog));
                    incrDecrContainer.setVisibility(View.VISIBLE);
                } else
                    incrDecrContainer.setVisibility(View.GONE);
                optionsDialog.findViewById(R.id.getDirections)
                        .setOnClickListener(new ShowAttractionOnMapListener(CsLocViewActivity.this, optionsDialog));

                optionsDialog.findViewById(R.id.addPhotoButt).setVisibility(View.VISIBLE);
                optionsDialog.findViewById(R.id.addPhotoButt).setOnClickListener(new AddPhotoClickListener(CsLocViewActivity.this, optionsDialog));
                optionsDialog.setOnDismissListener(new EnableButtonOnDismissListener(CsLocViewActivity.this));
            }
        }
    };

    /**
     * Uses the location passed in. The placeholder "__.__" is shown until a location is assigned
     * and a sight is loaded.
     */
    public final void updateDistance(Location loc) {
        String distance = "__.__";
        if (Utils.isLocationAssigned() && sight != null) {
            double distKm = GeoUtils.distanceKm(
                    loc.getLatitude(), loc.getLongitude(), sight.getLocationLat(),
                    sight.getLocationLon());

            distance = Utils.formatDistanceAwayString(distKm);
        }
        ((TextView) findViewById(R.id.sight_distance)).setText(distance);
    }

    public final void loadSight() {

        // photoPaths gets a new list here, while photos is replaced below by loadPhotos.
        photoPaths = new ArrayList<>();
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        sight = BackupManager.getInstance(this).getSight(sightId);
        if (sight == null) {
            Utils.showToast(this, R.string.not_found);
            finish();
            return;
        }

        // sight name
        ((TextView) findViewById(R.id.tvSightName)).setText(sight.getName());
        // sight description
        TextView tvSightDescription = (TextView) findViewById(R.id.tvSightDescription);
        if (sight.getSightDesc().length() > 0) {
            tvSightDescription.setText(sight.getSightDesc());
            tvSightDescription.setVisibility(View.VISIBLE);
        } else {
            tvSightDescription.setVisibility(View.GONE);
        }

        // photos
        photos = sight.loadPhotos();
        for (int i = 0; i < photos.size(); i++) {
            String photoName = photos.get(i).getPhoto_file();
            // Photos with no file name are left out of both lists, so a page's index is also its
            // photo's index.
            if (photoName != null) {
                photoPaths.add(photoName);
            } else {
                // The i-- undoes the loop's increment after a removal. For example, with [a, null,
                // c], index 1 is removed, i goes back to 0, then moves to 1 and checks c.
                photos.remove(i--);
            }
        }

        // Posted to the view's queue so the adapter is built after layout, when the width and
        // height read by its fields are normally measured.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                pagerAdapter = new SightPagerAdapter();
                viewPager.setAdapter(pagerAdapter);
                try {
                    viewPager.setCurrentItem(0);
                    togglePosition();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Any page change updates the position label.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                togglePosition();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    public class SightPagerAdapter extends PagerAdapter {

        public LayoutInflater inflater = (LayoutInflater) viewPager.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        /**
         * The size is captured once when the adapter is built and used to crop every photo to the
         * page.
         */
        public int pageWidth = viewPager.getWidth();
        public int pageHeight = viewPager.getHeight();

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's object is its own frame view.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            Utils.printMsg("instantiateItem@:" + position
                    + " mImages.get(position):"
                    + photoPaths.get(position));

            // The frame is inflated without a parent and then added to the container below.
            View frame = inflater.inflate(R.layout.sight_images_frame_view,
                    null);
            ImageView deleteSightImg = (ImageView) frame
                    .findViewById(R.id.deleteSightImg);
            final ImageView image = (ImageView) frame.findViewById(R.id.sight_image);
            deleteSightImg.setVisibility(View.VISIBLE);
            deleteSightImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    try {
                        // Uses position to pick the matching Photo. A stale position that no
                        // longer exists is caught and ignored.
                        showDeletePhotoDialog(null, "Are you sure to remove this photo?", "Cancel", "Delete", photos.get(position));
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            });

            String photo = photoPaths.get(position);
            Bitmap bitmap = Utils.getBitmapFromFile(photo, CsLocViewActivity.this);

            // If the file cannot be decoded, the page is left without an image.
            if (bitmap != null) {
                Bitmap newBitMap = Utils.modifyBitmapCrop(bitmap,
                        pageWidth,
                        pageHeight);
                image.setImageBitmap(newBitMap);
            }

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery gets the path list through a static field, with its extras
                    // cleared, and the tapped page's index as an extra.
                    GalleryViewActivity.imagePaths = photoPaths;
                    GalleryViewActivity.imageExtras.clear();
                    Intent galleryIntent = new Intent(v.getContext(), GalleryViewActivity.class);
                    galleryIntent.putExtra("index", position);
                    startActivity(galleryIntent);
                }
            });

            container.addView(frame, 0);
            return frame;
        }


        @Override
        public int getCount() {
            return photoPaths.size();
        }


        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so added
            // or removed photos show and positions stay current.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Shows a 1-based label such as "2 / 5" for the second of five photos. With zero or one photo
     * the label is hidden.
     */
    public void togglePosition() {
        int position = viewPager.getCurrentItem();
        int count = photoPaths.size();
        if (count > 1) {
            positionText.setText((1 + position) + " / " + count);
            positionText.setVisibility(View.VISIBLE);
        } else
            positionText.setVisibility(View.GONE);
    }

    public final void showDeletePhotoDialog(String title, String message, String positiveButtonLabel,
                                            String negativeButtonLabel, Photo photo) {
        // The dialog cannot be cancelled, so the user must choose. The positive slot carries the
        // cancel action and the negative slot carries the delete.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(positiveButtonLabel, new CancelDialogListener(this))
                .setNegativeButton(negativeButtonLabel, new DeletePhotoListener(this, photo));
        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 18) {
            // Only when CameraActivity.imageUriProcess returns true is the image stored, using the
            // file length of resImagePath as its size.
            if (CameraActivity.imageUriProcess(this)) {
                // Add photo to attraction in DB
                final int photoId = (int) BackupManager.getInstance(this)
                        .addPhoto(
                                sight,
                                "",
                                CameraActivity.resImageName,
                                new File(CameraActivity.resImagePath)
                                        .length());

                // Only a positive id counts as stored. The new photo is then appended to both
                // lists so they stay aligned.
                if (photoId > 0) {
                    String imagePath = CameraActivity.resImageName;
                    photoPaths.add(imagePath);
                    Photo photo = new Photo();
                    photo.setId(photoId);
                    photo.setPhoto_file(imagePath);
                    photos.add(photo);
                    // A recreated screen sets its adapter up later, from these same lists.
                    if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();
                    // Selects the newest page. With 3 photos this is index 2. With 1 photo both
                    // branches give 0.
                    int lastPosition = photoPaths.size() > 1 ? (photoPaths
                            .size() - 1) : 0;
                    viewPager.setCurrentItem(lastPosition);
                    togglePosition();
                    // These flags make CsLocManageActivity and the QuadeLor view reload when they
                    // next resume.
                    CsLocManageActivity.refreshRequested = true;
                    QuadeLorViewBaseActivity.forceRefresh = true;
                }
            }
        }
    }

    @Override
    public void onSurfaceCreated(SKMapViewHolder mapHolder) {
        // Map setup can throw, for example when sight was never loaded. The exception is printed
        // and the map is left as it is.
        mapSurfaceView = MapUtils.initMapSurfaceView(mapHolder);
        try {
            if (mapViewHolder == null) {
                mapViewHolder = (SKMapViewHolder) this.findViewById(R.id.map_surface_holder);
                mapViewHolder.setMapSurfaceCreatedListener(this);
            } else {
                // Apply settings
                MapUtils.applySettingsOnMapSimple(mapSurfaceView);
            }

            SKCoordinate attractionCoordinate = new SKCoordinate(sight.getLocationLat(), sight.getLocationLon());
            // Centers on the sight at zoom 17 in the full version and 16 otherwise, with no
            // animation.
            mapSurfaceView.changeMapVisibleRegion(new SKCoordinateRegion(attractionCoordinate,
                    Utils.isFullVersionApp() ? 17 : 16), false);
            initMarkers();

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public final void initMarkers() {
        // The list holds just this sight, so one annotation is added and then fitted on screen.
        ArrayList<Sight> sights = new ArrayList<>();
        sights.add(sight);

        // markers
        ArrayList<CustomAnnotation> annots = new ArrayList<>();

        for (Sight sight : sights) {
            CustomAnnotation annot = CustomAnnotation.createAnnot(sight);
            ImageView markerView = MapUtils.createImageViewForAnnotSmall(this);
            markerView.setImageDrawable(MapUtils.getMarkerDrawable(this, annot));
            annot.setImageView(markerView);
            mapSurfaceView.addAnnotation(annot, SKAnimationSettings.ANIMATION_NONE);
            annots.add(annot);
        }
        MapUtils.fitAllPointsInScreen(mapSurfaceView, annots);
    }

    public void showAttractionOnMap() {
        if (Utils.isFullVersionApp()) {
            final Intent intent = new Intent(this, SfgMapViewActivity.class);
            intent.putExtra("sightId", sightId);
            startActivity(intent);
        } else {
            // Outside the full version, the upgrade screen opens instead of the map.
            Utils.openUpgradeActivity(this, true);
        }
    }
}
