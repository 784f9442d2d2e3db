/*
 * Shows one discovery tour: its name, description, a paged photo strip built from the tour's
 * gallery annotations, and a small map with a marker per annotation and the tour route. onCreate
 * loads the tour and annotations by the "tourId" extra, fills the text views and prepares the
 * image paths. The map is filled later, once onSurfaceCreated is called back. The options button
 * opens an actions dialog whose handlers call back into this activity, for example to toggle the
 * description text size. The full map screen is gated on the full version of the app.
 */
package com.calvaza.android.tabs.main.discovery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.calvaza.android.entity.DiscoveryAnnotation;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.tabs.main.helpers.GalleryViewActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.ui.CustomActionsMenuDialog;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.maplistener.SKMapSurfaceCreatedListener;

import app.database.BackupManager;
import app.database.PrefsStore;
import app.discovery.listeners.EnableButtonOnDismissListener;
import app.discovery.listeners.InitPagerRunnable;
import app.discovery.listeners.PageChangeListener;
import app.discovery.listeners.ShowTourOnMapListener;
import app.discovery.listeners.TextSizeClickListener;

import java.util.ArrayList;
import java.util.List;

public class DscQuadeLorViewActivity extends AppCompatActivityLocationBase implements
        SKMapSurfaceCreatedListener {

    public SKMapSurfaceView mapSurfaceView;
    /**
     * Used when the launching intent carries no "tourId" extra.
     */
    public static final int DEFAULT_TOUR_ID = 0;
    public int tourId;

    public ImagePagerAdapter pagerAdapter;
    /**
     * Holds one path per gallery annotation, in annotation order, so a pager position is also an
     * index into discoveryAnnotations.
     */
    public List<String> imagePaths = new ArrayList<String>();
    public ViewPager photoPager;
    public TextView descriptionText;
    public TextView nameText;
    public TextView indexText;
    public TextView mapHintText;

    public List<DiscoveryAnnotation> discoveryAnnotations;
    public ImageView optionsButton;
    public Tour tour;


    public PrefsStore prefsStore;

    public SKMapViewHolder mapViewHolder;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discovery_walk_info);

        Intent intent = getIntent();
        // A missing extra yields DEFAULT_TOUR_ID (0), which is then looked up like any other id.
        tourId = intent.getIntExtra("tourId", DEFAULT_TOUR_ID);
        Utils.printMsg("tourId#" + tourId);


        optionsButton = (ImageView) findViewById(R.id.iv_options);
        optionsButton.setOnClickListener(clickListener);
        findViewById(R.id.ivback).setOnClickListener(clickListener);
        findViewById(R.id.mapUpperLayout).setOnClickListener(clickListener);

        descriptionText = (TextView) findViewById(R.id.dsc_info);
        descriptionText.setTypeface(Utils.Iowan_Old_Roman);
        nameText = (TextView) findViewById(R.id.dsc_name);
        nameText.setTypeface(Utils.Roboto_Bold) ;
        mapHintText = (TextView) findViewById(R.id.map_hint);
        mapHintText.setTypeface(Utils.Roboto_Bold) ;
        indexText = (TextView) findViewById(R.id.tvindex);
        indexText.setTypeface(Utils.Roboto_Bold) ;

        mapViewHolder = (SKMapViewHolder) findViewById(R.id.map_surface_holder);
        mapViewHolder.setOnClickListener(clickListener);
        prefsStore = new PrefsStore(this);

        imagePaths = new ArrayList<String>();
        photoPager = (ViewPager) findViewById(R.id.view_pager);
        tour = BackupManager.getInstance(this).loadDiscoveryTour(tourId);
        discoveryAnnotations = BackupManager.getInstance(this).getDiscoveryWalkGallery(tourId) ;
        // An unknown id ends the screen with a toast, but the map listener below is still
        // registered before finish takes effect.
        if (tour == null) {
            Utils.showToast(this, R.string.not_found);
            finish();
        } else {

            descriptionText.setText(tour.getTourDescription());
            nameText.setText(tour.getTourName());
            // With no annotations the pager is left without an adapter or page listener, so no
            // photo or index text is shown.
            if(discoveryAnnotations.size() >= 1){
                for(DiscoveryAnnotation discoveryAnnotation: discoveryAnnotations) {
                    imagePaths.add(discoveryAnnotation.getG_img_file());
                }
                // Pager setup is posted to the pager's queue so it runs after onCreate returns
                // rather than inside it.
                photoPager.post(new InitPagerRunnable(this));
                photoPager.addOnPageChangeListener(new PageChangeListener(this));
            }
        }

        mapViewHolder.setMapSurfaceCreatedListener(this);


    }

    @Override
    public void onPause() {
        super.onPause();
        // The map holder has its own pause and resume calls and must follow the activity's
        // lifecycle.
        mapViewHolder.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapViewHolder.onResume();
        // Re-reads the stored preference on every resume, so a size changed elsewhere takes effect
        // when returning here.
        applyDescriptionTextSize(false);
    }

    /**
     * Mirrors the "isTextSizeLarge" preference and is passed to the options dialog so it can show
     * the matching icon.
     */
    public boolean textSizeLarge = false;
    /**
     * With toggle true the current value is flipped and persisted; with toggle false it is only
     * loaded from preferences. Either way the description is then set to 21sp when large, else
     * 18sp.
     */
    public final void applyDescriptionTextSize(boolean toggle) {
        if(toggle){
            textSizeLarge = !textSizeLarge ;
            prefsStore.editor.putBoolean("isTextSizeLarge", textSizeLarge).commit();
        }else{
            textSizeLarge = prefsStore.prefs.getBoolean("isTextSizeLarge", false);
        }
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeLarge ? 21 : 18 );

    }


    /**
     * Supplies one page per entry in imagePaths, each a cropped photo that opens the full gallery
     * when tapped.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        public LayoutInflater inflater;
        /**
         * Captured once when the adapter is built and used as the crop size for every page; both
         * are 0 if the pager has not been laid out yet.
         */
        public int viewWidth, viewHeight;

        public ImagePagerAdapter() {
            inflater = (LayoutInflater) photoPager.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // viewWidth is always 0 at this point, so the pager size is always read here.
            if (viewWidth == 0) {
                viewWidth = photoPager.getWidth();
                viewHeight = photoPager.getHeight();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @SuppressLint("InflateParams")
        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            final View imageLayout = inflater.inflate(R.layout.sight_images_frame_view, null);
            ImageView deleteImgBtn = (ImageView) imageLayout.findViewById(R.id.deleteSightImg);
            deleteImgBtn.setVisibility(View.GONE);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.sight_image);
            // The placeholder is set first so it stays visible if loading or cropping the photo
            // throws below.
            imageView.setImageDrawable(Utils.getDrawable(getResources(), R.drawable.img_no_photo_wide));
            try {
                imageView.setImageBitmap(Utils.modifyBitmapCrop(
                        Utils.getBitmapFromSDCard(Uri.parse(imagePaths.get(position))),
                                viewWidth, viewHeight));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Click listeners
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goto gallery
                    GalleryViewActivity.setDiscoveryList(discoveryAnnotations);
                    Intent intent = new Intent(v.getContext(), GalleryViewActivity.class);
                    intent.putExtra("index", position);
                    startActivity(intent);
                }
            });
            // The page view itself is the key object returned, which is why isViewFromObject
            // compares by identity.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Shows a 1-based position, e.g. current item 1 of 5 images gives "2 / 5"; with zero or one
     * image the label is hidden.
     */
    public void togglePosition() {
        int currentPosition = photoPager.getCurrentItem() ;
        int numberOfImages = imagePaths.size();
        if(numberOfImages > 1){
            indexText.setText((currentPosition + 1) + " / " + numberOfImages);
            indexText.setVisibility(View.VISIBLE);
        }else{
            indexText.setVisibility(View.GONE);
        }

    }

    public final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Options, back and the upper map area share this one listener and are told apart by
            // view id.
            if (v.getId() == R.id.iv_options) {

                // Disabling button just after clicking
                optionsButton.setEnabled(false);

                CustomActionsMenuDialog tourActionsMenu = new CustomActionsMenuDialog(
                        DscQuadeLorViewActivity.this, tour, R.layout.tour_actions_menu);
                if (!tourActionsMenu.isShowing()) {
                    tourActionsMenu.show();

                }
                tourActionsMenu.showDescriptionTextIcon(textSizeLarge);
                // Views are looked up on the dialog after show() so its content exists before the
                // handlers are attached.
                tourActionsMenu.findViewById(R.id.increaseTextContainer)
                        .setOnClickListener(new TextSizeClickListener(DscQuadeLorViewActivity.this, tourActionsMenu));

                tourActionsMenu.findViewById(R.id.getDirections).setOnClickListener(
                        new ShowTourOnMapListener(DscQuadeLorViewActivity.this, tourActionsMenu));

                // Re-enabling options button when the options dialog is closed
                tourActionsMenu.setOnDismissListener(new EnableButtonOnDismissListener(
                        DscQuadeLorViewActivity.this));

            } else if (v.getId() == R.id.ivback) {
                onBackPressed();
            } else if(v.getId() == R.id.mapUpperLayout){
                showTourOnMap();
            }
        }
    };

    @Override
    public void onSurfaceCreated(SKMapViewHolder mapHolder) {

        // Runs when the map surface is ready; the surface view must exist before markers or the
        // route are added.
        mapSurfaceView = MapUtils.initMapSurfaceView(mapHolder);
        try {
            // If the holder field is unset, it is looked up and the listener registered again
            // instead of applying the map settings.
            if (mapViewHolder == null) {
                mapViewHolder = (SKMapViewHolder) findViewById(R.id.map_surface_holder);
                mapViewHolder.setMapSurfaceCreatedListener(this);
            } else {
                MapUtils.applySettingsOnMapSimple(mapSurfaceView);
            }
            // Any exception from marker or route setup, including one from a missing tour, is
            // printed and the map is left as far as it got.
            initMarkers();
            MapUtils.drawRoute(mapSurfaceView, tour.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives each annotation a small default marker image and adds it to the map without animation,
     * then fits the view so all markers are on screen. Nothing is added when the annotation list
     * is null.
     */
    public final void initMarkers() {

        if (discoveryAnnotations != null) {
            ArrayList<DiscoveryAnnotation> markers = new ArrayList<DiscoveryAnnotation>();
            for (DiscoveryAnnotation discoveryAnnotation : discoveryAnnotations) {

                ImageView imageView = MapUtils.createImageViewForAnnotSmall(this);
                imageView.setImageDrawable(MapUtils.getMarkerDrawableDefault(this));
                discoveryAnnotation.setImageView(imageView);

                markers.add(discoveryAnnotation);
                mapSurfaceView.addAnnotation(discoveryAnnotation,
                        SKAnimationSettings.ANIMATION_NONE);
            }

             MapUtils.fitAllPointsInScreenDsc(mapSurfaceView, markers);
        }
    }

    public void showTourOnMap() {
        // Only the full version opens the map screen with the same tour id; otherwise the upgrade
        // screen is shown.
        if(Utils.isFullVersionApp()){
        // Goto map screen
        Intent intent = new Intent(this, DscMapViewActivity.class);
        intent.putExtra("tourId", tourId);
        startActivity(intent);
        }else{
            Utils.openUpgradeActivity(this, true);
        }
    }
}
