/*
 * Shows the custom tour's sights and walking route on a map. Once the map surface exists, it
 * centres on the current city, adds one numbered pin per tour sight and passes the tour's
 * via-points to MapUtils.ShowOfflineRoute. When a route calculation completes, the header text
 * shows distance and duration, and both are written back into the shared customTour inherited from
 * CWActivity. Tapping a pin fills one reusable callout bubble, and a single tap on the map hides
 * it. Pause and resume are forwarded to the map holder and the compass.
 */
package com.calvaza.android.tabs.main.custom_walk;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.u31.R;
import com.calvaza.android.ui.compass.Compass;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKAnnotationView;
import com.skobbler.ngx.map.SKCalloutView;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKScreenPoint;
import com.skobbler.ngx.map.maplistener.SKAnnotationListener;
import com.skobbler.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.skobbler.ngx.map.maplistener.SKMapTapListener;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteJsonAnswer;
import com.skobbler.ngx.routing.SKRouteListener;
import com.skobbler.ngx.routing.SKViaPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Custom walk - view route map
 */
public class CWViewWalkRouteActivity extends CWActivity implements SKMapSurfaceCreatedListener, SKRouteListener, SKAnnotationListener, SKMapTapListener {

	public SKMapViewHolder mapViewHolder;
	/**
	 * Stays null until onSurfaceCreated runs, so map calls belong in callbacks that follow surface
	 * creation.
	 */
	public SKMapSurfaceView mapSurfaceView;
	public Compass compass;

	/**
	 * One bubble serves every pin; only its text views are refilled on each selection.
	 */
	public SKCalloutView calloutView;

	public TextView nameTextView;
	public TextView categoryTextView;
	public TextView distanceTextView;
	public TextView routeDetailsTextView;
	/**
	 * Pin whose callout is open, or null once a map tap hides it; selecting the same pin again is
	 * ignored while it is set.
	 */
	public SKAnnotation selectedAnnotation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//set header title
		super.title.setText("View Walk Route");
		super.nextButton.setVisibility(View.INVISIBLE);
		// Inflated into the base activity's container with attachToRoot true, so the lookups below
		// search this inflated tree.
		View v = this.getLayoutInflater().inflate(R.layout.custom_tour_view_walk_route, layout, true);
		mapViewHolder = (SKMapViewHolder) v.findViewById(R.id.mapViewHolder);
		mapViewHolder.setMapSurfaceCreatedListener(this);
		mapViewHolder.setMapAnnotationListener(this);
		mapViewHolder.setMapTapListener(this);
		routeDetailsTextView = (TextView)v.findViewById(R.id.routeDetailsTextView);
		routeDetailsTextView.setTypeface(Utils.Iowan_Old_Roman);
		compass = new Compass(this);
		compass.needle = v.findViewById(R.id.needle);
		calloutView = mapViewHolder.getCalloutView();
		// Inflated without a parent because it becomes the callout's custom view below rather than
		// part of the screen layout.
		View bubble_v= getLayoutInflater().inflate(R.layout.custom_tour_bubble, null, false);

		distanceTextView = (TextView) bubble_v.findViewById(R.id.distance);
		nameTextView = (TextView) bubble_v.findViewById(R.id.name);
		categoryTextView = (TextView) bubble_v.findViewById(R.id.category);
		CheckBox checkBox = (CheckBox) bubble_v.findViewById(R.id.checkbox);
		// The bubble layout's checkbox is hidden here, so only name, category and distance show.
		checkBox.setVisibility(View.GONE);

		// The selected state lets a marquee-ellipsized TextView scroll long names instead of
		// cutting them off.
		nameTextView.setSelected(true);
		categoryTextView.setSelected(true);
		calloutView.setVerticalOffset(+30);
		calloutView.setCustomView(bubble_v);

		Utils.printMsg("Tour name: " + customTour.getTourName() + "\nTour sights: " + customTour.getTourSights().size());
	}

	@Override
	public void onPause() {
		super.onPause();
		mapViewHolder.onPause();
		compass.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapViewHolder.onResume();
		compass.start();
	}

	@Override
	public void onSurfaceCreated(SKMapViewHolder mapViewHolder) {
		mapSurfaceView = MapUtils.initMapSurfaceView(mapViewHolder);
		compass.setMapView(mapSurfaceView);

		// Fallback when initMapSurfaceView gives null: the view is looked up by id and the
		// listeners are registered again; otherwise the shared map settings are applied.
		if (mapSurfaceView == null) {
			mapSurfaceView = (SKMapSurfaceView) findViewById(R.id.mapViewHolder);
			this.mapViewHolder.setMapSurfaceCreatedListener(this);
			this.mapViewHolder.setMapAnnotationListener(this);
			this.mapViewHolder.setMapTapListener(this);
		} else {
			MapUtils.applySettingsOnMapView(mapSurfaceView, false);
		}

		// Starts on the current city's centre at its configured zoom, with no animation.
		mapSurfaceView.changeMapVisibleRegion(new SKCoordinateRegion(Utils.getCurrentCity().getSKCoordinate(), Utils.getCurrentCity().getCenterZoom()), false);

		List<Sight> tourSights = customTour.getTourSights();

		// Pins are numbered from 1 in tour order, so the third sight gets numberOnPin 3; the
		// number is set before the drawable is built so the pin image can show it.
		for (int i =0; i< tourSights.size(); i++){
			CustomAnnotation sightPoint = CustomAnnotation.createAnnot(tourSights.get(i));
			sightPoint.entity = tourSights.get(i);
			sightPoint.numberOnPin = i+1;
			SKAnnotationView annotationView = new SKAnnotationView();
			ImageView imageView = MapUtils.createImageViewForAnnotSmall(this);
			imageView.setImageDrawable(MapUtils.createDrawableForAnnotSmall(this, sightPoint));
			annotationView.setView(imageView);
			sightPoint.setAnnotationView(annotationView);
			mapSurfaceView.addAnnotation(sightPoint, SKAnimationSettings.ANIMATION_NONE);
		}

		ArrayList<SKViaPoint> tourRoutes = customTour.getTourSightsViaPoints();

		MapUtils.ShowOfflineRoute(mapSurfaceView, tourRoutes, true);


	}

	@Override
	public void onAnnotationSelected(SKAnnotation annotation) {
		// Tapping the already-selected pin does nothing, which avoids rebuilding its view and
		// reopening the callout.
		if (selectedAnnotation == annotation)
			return;
		calloutView.showAtLocation(annotation.getLocation(), false);
		CustomAnnotation mAnnot = (CustomAnnotation) annotation;

		nameTextView.setText(mAnnot.mName);
		categoryTextView.setText(mAnnot.mCategory);
		// The first space becomes a line break, so "1.2 km" shows as "1.2" above "km"; "__.__" is
		// shown when no location is assigned.
		String dist = Utils.isLocationAssigned() ? mAnnot.getDistanceToCurrentLocation().replaceFirst(" ", "\n") : "__.__";
		distanceTextView.setText(dist);
		// Refresh the tapped annotation's view
		SKAnnotationView annotationView = new SKAnnotationView();
		ImageView imageView = MapUtils.createImageViewForAnnotSmall(this);
		imageView.setImageDrawable(MapUtils.createDrawableForAnnotSmall(this, mAnnot));
		annotationView.setView(imageView);
		mAnnot.setAnnotationView(annotationView);
		// Pushes the rebuilt image view to the map so the pin redraws.
		mapSurfaceView.updateAnnotation(mAnnot);

		selectedAnnotation = annotation;
	}

	@Override
	public void onDoubleTap(SKScreenPoint arg0) {
	}

	@Override
	public void onSingleTap(SKScreenPoint arg0) {
		// Clearing the selection lets a later tap on the same pin open its callout again.
		if (calloutView.isShown()) {
			calloutView.hide();
			selectedAnnotation = null;
		}
	}

	@Override
	public void onLongPress(SKScreenPoint arg0) {
	}


	@Override
	public void onAllRoutesCompleted() {
	}

	@Override
	public void onOnlineRouteComputationHanging(int arg0) {
	}

	@Override
	public void onRouteCalculationCompleted(SKRouteInfo skRouteInfo) {

		// Metres to kilometres, for example 2500 becomes 2.5.
		double dist = (skRouteInfo.getDistance() / (double) 1000);
		double walkDuration = Utils.getCustomWalkDurationHrs(skRouteInfo.getDistance(), customTour.getTourSights().size());

		// Locale.US keeps a dot as the decimal mark, so 2.5 km prints as "2.5 km" on every device.
		routeDetailsTextView.setText(String.format(Locale.US,"Walk Distance: %.1f km / %.1f miles\n" +
				"Walk Duration: %.1f hour(s)", dist, Utils.convertKmToMile(dist), walkDuration));

		customTour.setDistanceInMeters((double) skRouteInfo.getDistance());
		// Duration comes back in hours and is stored in minutes, for example 1.5 h becomes 90.
		customTour.setDurationInMinutes(walkDuration * 60);

	}

	/**
	 * Failures are ignored, so the header keeps whatever text it already had.
	 */
	@Override
	public void onRouteCalculationFailed(SKRoutingErrorCode skRoutingErrorCode) {
	}


	@Override
	public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer skRouteJsonAnswer) {
	}


}
