/*
 * Lets the user pick which sights belong to a custom walk, using either a map of markers or a
 * sectioned list, with a ViewSwitcher toggling between the two. onCreate wraps every sight in one
 * annotation, sorted by name, and stores it in allAnnotations and in exactly one of
 * customAnnotations or sightAnnotations. The map is filled only once onSurfaceCreated delivers a
 * surface. After that, the search box, the two option dialogs and the filter routines each rebuild
 * the markers or the list rows from these shared lists. The selected flag on each Sight is the
 * state that both views read and change.
 */
package com.calvaza.android.tabs.main.custom_walk;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.u31.R;
import com.calvaza.android.ui.compass.Compass;
import com.calvaza.android.util.GeoUtils;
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
import com.skobbler.ngx.positioner.SKPositionerManager;

import app.listeners.customwalk.AnnotationCheckedListener;
import app.listeners.customwalk.AnnotationDistanceComparator;
import app.listeners.customwalk.AnnotationDistanceSorter;
import app.listeners.customwalk.AnnotationNameComparator;
import app.listeners.customwalk.AnnotationNameSorter;
import app.listeners.customwalk.AnnotationTypeComparator;
import app.listeners.customwalk.AnnotationTypeSorter;
import app.listeners.customwalk.ShowFilterDialogListener;
import app.listeners.customwalk.SightCheckedListener;
import app.listeners.customwalk.SightNameComparator;
import app.ui.tabs.main.customwalk.helpers.SightRowClickListener;
import app.listeners.customwalk.StartRouteClickListener;
import app.listeners.customwalk.ToggleMyLocationListener;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CWSelectAttractionsActivity extends CWActivity implements SKMapSurfaceCreatedListener, SKAnnotationListener, SKMapTapListener {

	/**
	 * Every annotation, in sight-name order; searches and map filters always start from this list.
	 */
	public final List<CustomAnnotation> allAnnotations = new ArrayList<CustomAnnotation>();

	/**
	 * Personal (custom) sights only; the adapter holds this same list object, so SightFilter
	 * refills it in place.
	 */
	public final List<CustomAnnotation> customAnnotations = new ArrayList<CustomAnnotation>();

	public final List<CustomAnnotation> sightAnnotations = new ArrayList<CustomAnnotation>();

	/**
	 * Annotation whose callout is open; onAnnotationSelected compares against it to ignore a
	 * repeat tap, and hiding the callout resets it to null.
	 */
	public SKAnnotation selectedAnnotation;

	public SKMapViewHolder mapViewHolder;

	/**
	 * Null until onSurfaceCreated runs, so map calls before that point would fail.
	 */
	public SKMapSurfaceView mapSurfaceView;
	public SKCalloutView calloutView;

	public SearchView searchView;
	public ViewSwitcher viewSwitcher;
	public PinnedSectionListView listView;
	/**
	 * List scroll position kept while the map is shown, restored when the list comes back.
	 */
	public int savedFirstPosition;
	public int savedTopOffset;
	public SightAdapter sightAdapter;
	public ImageButton findMeButton;
	public ImageButton toggleButton;

	/**
	 * Dialog holding the map display options; sortListDialog holds the list options.
	 */
	public Dialog sortMapDialog;
	public Dialog sortListDialog;
	public RadioButton displayAllRadio;
	public RadioButton displayMustSeeRadio;
	public RadioButton displayBookmarkedRadio;
	public RadioButton displayPersonalRadio;
	public RadioButton cancelMapRadio;
	public RadioButton showAllRadio;
	public RadioButton showMustSeeRadio;
	public RadioButton sortByNameRadio;
	public RadioButton sortByDistanceRadio;
	public RadioButton sortByCategoryRadio;
	public RadioButton cancelListRadio;

	public Compass compass;

	public boolean myLocationEnabled;

	public SKCoordinateRegion savedRegion;

	/**
	 * Current map display choice (0 all, 1 must-see, 2 bookmarked, 3 personal); filterAnnotations
	 * skips work when asked for this same value.
	 */
	public int filterMode = 0;
	public int sortMode = 0;

	public final View.OnClickListener sortClickListener = new ShowFilterDialogListener(this);

	public final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextChange(String newText) {
			// Any edit to the query resets the display filter to "all" and checks the matching
			// radios in both dialogs, so the new search is never narrowed by an earlier filter.
			filterMode = 0;
			displayAllRadio.setChecked(true);
			showAllRadio.setChecked(true);

			// The text is read from the view rather than from newText; both hold the same query
			// here.
			String query = searchView.getQuery().toString();
			dismissFocusAndCallout(false, true);
			// Markers are removed first because addAnnotationsMatching only adds and never clears.
			mapSurfaceView.deleteAllAnnotationsAndCustomPOIs();
			
			addAnnotationsMatching(query);
			// The list is filtered asynchronously through SightFilter, while the map above was
			// rebuilt at once.
			sightAdapter.getFilter().filter(searchView.getQuery().toString());

			return true;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			// Returning false leaves the default submit handling in place; only focus is dropped.
			searchView.clearFocus();
			return false;
		}
	};

	public final View.OnClickListener findMeClickListener = new ToggleMyLocationListener(this);

	public final View.OnClickListener toggleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			dismissFocusAndCallout(true, false);
			// If the next view is the list, the map is currently showing.
			if (viewSwitcher.getNextView() instanceof PinnedSectionListView) {
				// show list view
				viewSwitcher.showNext();
				// The adapter is attached only while the list is visible and detached when the map
				// is shown.
				listView.setAdapter(sightAdapter);
				toggleButton.setImageResource(R.drawable.tbmap);
				listView.setSelectionFromTop(savedFirstPosition, savedTopOffset);
			} else {
				// show map view
				viewSwitcher.showPrevious();
                // Saves the first visible row and its pixel offset. For example, a child top of 40
                // with top padding 10 gives savedTopOffset 30, which setSelectionFromTop later
                // restores exactly.
                savedFirstPosition = listView.getFirstVisiblePosition();
                View firstView = listView.getChildAt(0);
                // With no children (an empty list) the offset falls back to 0.
                savedTopOffset = firstView == null ? 0 : (firstView.getTop() - listView.getPaddingTop());
				listView.setAdapter(null);
				toggleButton.setImageResource(R.drawable.tb_list);
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sorting here fixes the name order of allAnnotations and of both sub-lists, which the
		// adapter and the filters keep.
		Collections.sort(allSights, SightNameComparator.instance);
		CustomAnnotation annot;
		int selectedCount = 0;
		for (Sight s : allSights) {
			// Sights already in the tour start out selected, so their markers and checkboxes
			// appear checked.
			if (customTour.getTourSights().contains(s))
				s.setSelected(true);
			annot = CustomAnnotation.createAnnot(s);
			annot.entity = s;
			allAnnotations.add(annot);

			// Each annotation lands in exactly one of the two section lists.
			if (annot.entity.isCustomSight())
				customAnnotations.add(annot);
			else
				sightAnnotations.add(annot);
		}

		View child = getLayoutInflater().inflate(R.layout.custom_tour_select_attractions, layout, true);
		
		title.setText("Select Attractions");
		nextButton.setOnClickListener(new StartRouteClickListener(this));

		mapViewHolder = (SKMapViewHolder) child.findViewById(R.id.mapViewHolder);

		// Sends the current position to the map positioner before the surface exists.
		SKPositionerManager.getInstance().reportNewGPSPosition(GeoUtils.getCurrentSKPosition());

		mapViewHolder.setMapSurfaceCreatedListener(this);
		mapViewHolder.setMapAnnotationListener(this);
		mapViewHolder.setMapTapListener(this);

		child.findViewById(R.id.sortButton).setOnClickListener(sortClickListener);
		toggleButton = (ImageButton) child.findViewById(R.id.toggleButton);
		toggleButton.setOnClickListener(toggleClickListener);

		viewSwitcher = (ViewSwitcher) child.findViewById(R.id.viewSwitcher);
		searchView = (SearchView) child.findViewById(R.id.searchView);
		searchView.setOnQueryTextListener(queryTextListener);
		listView = (PinnedSectionListView) child.findViewById(R.id.listView);
		// The adapter receives the activity's own section lists, not copies, so later filtering
		// changes them too.
		sightAdapter = new SightAdapter(this, R.layout.custom_tour_select_sight_row, customAnnotations, sightAnnotations);

		findMeButton = (ImageButton) child.findViewById(R.id.findMeButton);
		findMeButton.setOnClickListener(findMeClickListener);

		compass = new Compass(this);
		compass.needle = child.findViewById(R.id.needle);
		
		//create the dialog:
		sortMapDialog = new Dialog(this, R.style.CustomDialogTheme);
		sortMapDialog.setContentView(R.layout.custom_tour_select_attractions_sort_map_view);
		//set radioButtons:
		displayAllRadio = (RadioButton) sortMapDialog.findViewById(R.id.displayAllSights);
		displayMustSeeRadio = (RadioButton) sortMapDialog.findViewById(R.id.displayMustSee);
		displayBookmarkedRadio = (RadioButton) sortMapDialog.findViewById(R.id.displayBookmarked);
		displayPersonalRadio = (RadioButton) sortMapDialog.findViewById(R.id.displayPersonal);
		cancelMapRadio = (RadioButton) sortMapDialog.findViewById(R.id.cancel);

		//create the dialog:
		sortListDialog = new Dialog(this, R.style.CustomDialogTheme);
		sortListDialog.setContentView(R.layout.custom_tour_select_attractions_sort_list_view);
		//set radioButtons:
		showAllRadio = (RadioButton) sortListDialog.findViewById(R.id.showAllSights);
		showMustSeeRadio = (RadioButton) sortListDialog.findViewById(R.id.showMustSeeSights);
		sortByNameRadio = (RadioButton) sortListDialog.findViewById(R.id.sortByName);
		sortByDistanceRadio = (RadioButton) sortListDialog.findViewById(R.id.sortByDistance);
		sortByCategoryRadio = (RadioButton) sortListDialog.findViewById(R.id.sortByCategory);
		cancelListRadio = (RadioButton) sortListDialog.findViewById(R.id.cancel);

		// Counted only for the log message below.
		for (Sight s : allSights) {
			if (s.getSelected())
				selectedCount++;
		}
		
		Utils.printMsg("Tour name: " + customTour.getTourName() + "\nTotal sights: " + allSights.size() + "\nSelected sights: " + selectedCount);
	}

	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		SKPositionerManager.getInstance().reportNewGPSPosition(GeoUtils.getCurrentSKPosition());
	}

	@Override
	public void onPause() {
		super.onPause();
		// The surface may not have been created yet. In that case no region is saved and
		// onSurfaceCreated later falls back to the city centre.
		if (mapSurfaceView != null) {
			savedRegion = new SKCoordinateRegion(mapSurfaceView.getMapCenter(), mapSurfaceView.getZoomLevel());
			mapViewHolder.onPause();
		}	
		compass.stop();
		// Clears search focus when leaving; the callout is left alone.
		dismissFocusAndCallout(true, false);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		mapViewHolder.onResume();
		// Pairs with compass.stop() in onPause.
		compass.start();
	}

	/**
	 * Turns off the find-me state, its button image and the map's location display together.
	 */
	public void disableMyLocationOnMap() {
		myLocationEnabled = false;
		findMeButton.setImageResource(R.drawable.findme_off);
		MapUtils.disableLocationSettingsOnMap(mapSurfaceView);
	}

	/**
	 * Each flag acts independently. Hiding the callout also clears selectedAnnotation so the same
	 * marker can be opened again.
	 */
	public final void dismissFocusAndCallout(boolean dismissFocus, boolean dismissCallout) {
		if (dismissFocus && searchView.hasFocus()) {
			searchView.clearFocus();
		}
		if (dismissCallout && calloutView != null && calloutView.getVisibility() == View.VISIBLE) {
			calloutView.hide();
			selectedAnnotation = null;
		}
	}
	
	/**
	 * Builds a fresh marker view each time. Selection picks the checked or unchecked variant.
	 * Within that, must-see wins over personal, and personal wins over the default; for example, a
	 * selected must-see personal sight gets marker_red_checked.
	 */
	public final void applyMarkerImage(CustomAnnotation annot) {
        SKAnnotationView annotationView = new SKAnnotationView();
        
        ImageView imageView = MapUtils.createImageViewForAnnotSmall(this);
        if (annot.entity.getSelected())
	        if (annot.mustSee == true)
	        	imageView.setImageResource(R.drawable.marker_red_checked);
	        else if (annot.mIsCustomSight)
	    		imageView.setImageResource(R.drawable.marker_blue_checked);
	    	else 
	    		imageView.setImageResource(R.drawable.marker_green_checked);
        else if (annot.mustSee == true)
        	imageView.setImageResource(R.drawable.marker_red);
        else if (annot.mIsCustomSight)
    		imageView.setImageResource(R.drawable.marker_blue);
    	else 
    		imageView.setImageResource(R.drawable.marker_green);
        
        annotationView.setView(imageView);
        annot.setAnnotationView(annotationView);
	}
	
	/**
	 * Adds, without removing anything, every annotation whose lower-cased name contains the
	 * lower-cased query; an empty query matches all of them.
	 */
	public final void addAnnotationsMatching(String query) {
		// names are compared in lower case
		String lowerQuery = query.toLowerCase();
		for (CustomAnnotation annot : allAnnotations)
			if (annot.entity.getName().toLowerCase().contains(lowerQuery)) {
				applyMarkerImage(annot);
				mapSurfaceView.addAnnotation(annot, SKAnimationSettings.ANIMATION_NONE);
			}
	}
	

	// Enables my location
	public final void enableMyLocation() {
		// Three outcomes. With GPS off, location is disabled and a dialog is shown. With no fix
		// yet, only the unknown-location dialog is shown and the state is left as it was. With a
		// known location, it is enabled if inside the current city and otherwise disabled with a
		// dialog.
		if (Utils.isGpsEnabled(this)) {
			// If a fix was found but getCurrentLocation() returns null, none of the branches below
			// run and nothing changes.
			if (AppCompatActivityLocationBase.locationFound == false)
				Utils.showLocationUnknownDialog(this);
			else if (Utils.getCurrentLocation() != null)
				if (MapUtils.insideCity(Utils.getCurrentCity(), Utils.getCurrentLocation())) {
					myLocationEnabled = true;
					findMeButton.setImageResource(R.drawable.findme_on);
					MapUtils.enableLocationSettingsOnMap(mapSurfaceView);
				}
				else {
					// user's location is outside the city map
					disableMyLocationOnMap();
					Utils.showOutOfMapDialog(this);
				}
		}
		else {
			// gps is disabled on the device
			disableMyLocationOnMap();
			Utils.showNoGpsDialog(this);
		}
	}
	
	/****************SKAnnotationListener, SKMapTapListener And SKMapSurfaceCreatedListener implementations*****************/
	@Override
	public void onAnnotationSelected(SKAnnotation annotation) {
		// Tapping the marker whose callout is already open does nothing.
		if (selectedAnnotation == annotation)
			return;
		dismissFocusAndCallout(true, false);
		LayoutInflater inflater = getLayoutInflater();
		// A new bubble layout is inflated for each selection and replaces the callout's previous
		// content.
		View view = inflater.inflate(R.layout.custom_tour_bubble, null, false);

		TextView distance = (TextView) view.findViewById(R.id.distance);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView category = (TextView) view.findViewById(R.id.category);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);

		// make TextViews marquee
		name.setSelected(true);
		category.setSelected(true);

		calloutView.setVerticalOffset(30F);
		calloutView.setCustomView(view);
		calloutView.showAtLocation(annotation.getLocation(), false);

		CustomAnnotation customAnnt = (CustomAnnotation) annotation;

		name.setText(customAnnt.mName);
		category.setText(customAnnt.mCategory);
		// The first space becomes a line break, putting the number and the unit on separate lines
		// (for example "1.2 km" becomes "1.2", newline, "km"). Without a known location a
		// placeholder is shown instead.
		distance.setText(Utils.isLocationAssigned() ? customAnnt.getDistanceToCurrentLocation().replaceFirst(" ", "\n") : "__.__");
		// The checkbox is set before its listener is attached, so showing the current state does
		// not count as a user change.
		checkBox.setChecked(customAnnt.entity.getSelected());
		
		// The marker is rebuilt and pushed to the map so its image matches the sight's current
		// selected state.
		applyMarkerImage(customAnnt);
		mapSurfaceView.updateAnnotation(customAnnt);
		selectedAnnotation = annotation;
		checkBox.setOnCheckedChangeListener(new AnnotationCheckedListener(this, customAnnt));
	}

	@Override
	public void onSurfaceCreated(SKMapViewHolder mapHolder) {
		// Map initialisation may return null, which the branch below handles.
		mapSurfaceView = MapUtils.initMapSurfaceView(mapHolder);
		compass.setMapView(mapSurfaceView);

		// In the null case the holder is looked up again and the listeners registered again, and
		// the map settings are not applied.
		if (mapSurfaceView == null) {
			mapSurfaceView = (SKMapSurfaceView)findViewById(R.id.mapViewHolder);
            mapViewHolder.setMapSurfaceCreatedListener(this);
            mapViewHolder.setMapAnnotationListener(this);
            mapViewHolder.setMapTapListener(this);
		}
		else
			MapUtils.applySettingsOnMapView(mapSurfaceView, myLocationEnabled);

		// set the map region
		if (savedRegion != null) 
			mapSurfaceView.changeMapVisibleRegion(savedRegion, true);
		else
			mapSurfaceView.changeMapVisibleRegion(new SKCoordinateRegion(Utils.getCurrentCity().getSKCoordinate(), Utils.getCurrentCity().getCenterZoom()), false);

		// call out view
		calloutView = mapHolder.getCalloutView();

		// Reapplies the find-me state the user had before, since a new surface starts without it.
		if (myLocationEnabled)
			enableMyLocation();
		else
			disableMyLocationOnMap();

		// annotations
		addAnnotationsMatching(searchView.getQuery().toString());
	}

	@Override
	public void onSingleTap(SKScreenPoint point) {
		// A tap on empty map closes the callout and hides the keyboard.
		dismissFocusAndCallout(true, true);
	}
	
	@Override
	public void onDoubleTap(SKScreenPoint point) {
	}
	
	@Override
	public void onLongPress(SKScreenPoint screenPoint) {
	}
	/****************End: SKAnnotationListener, SKMapTapListener And SKMapSurfaceCreatedListener implementations*****************/

	
	public static void filterAnnotations(CWSelectAttractionsActivity activity,
			int displayType, String query) {
		// Choosing the mode already shown leaves the map untouched. A value outside 0 to 3 clears
		// the map, adds nothing and is still stored.
		if (activity.filterMode != displayType) {
			activity.mapSurfaceView.deleteAllAnnotationsAndCustomPOIs();
			switch (displayType) {
			case 0:
				for (CustomAnnotation customAnnotation : activity.allAnnotations) {
					// Names are lower-cased but the query is used as passed in.
					if (customAnnotation.entity.getName().toLowerCase().contains(query)) {
						activity.applyMarkerImage(customAnnotation);
						activity.mapSurfaceView.addAnnotation(customAnnotation, SKAnimationSettings.ANIMATION_NONE);
					}
				}
				break;
			case 1:
				for (CustomAnnotation customAnnotation : activity.allAnnotations) {
					if (customAnnotation.entity.isMustSee() && customAnnotation.entity.getName().toLowerCase().contains(query)) {
						activity.applyMarkerImage(customAnnotation);
						activity.mapSurfaceView.addAnnotation(customAnnotation, SKAnimationSettings.ANIMATION_NONE);
					}
				}
				break;
			case 2:
				for (CustomAnnotation customAnnotation : activity.allAnnotations) {
					// Bookmarked means getBookMarked() equals 1.
					if (customAnnotation.entity.getBookMarked() == 1 && customAnnotation.entity.getName().toLowerCase().contains(query)) {
						activity.applyMarkerImage(customAnnotation);
						activity.mapSurfaceView.addAnnotation(customAnnotation, SKAnimationSettings.ANIMATION_NONE);
					}
				}
				break;
			case 3:
				for (CustomAnnotation customAnnotation : activity.allAnnotations) {
					if (customAnnotation.entity.isCustomSight() && customAnnotation.entity.getName().toLowerCase().contains(query)) {
						activity.applyMarkerImage(customAnnotation);
						activity.mapSurfaceView.addAnnotation(customAnnotation, SKAnimationSettings.ANIMATION_NONE);
					}
				}
				break;
			}
			activity.filterMode = displayType;
		}
	}

	/**
	 * Backs the pinned-section list. Its rows are, in order, the personal-places header, the
	 * personal sights, the sights header and the other sights. The two headers are placeholder
	 * annotations told apart by sectionPosition 0 and 1.
	 */
	public class SightAdapter extends ArrayAdapter<CustomAnnotation> implements PinnedSectionListView.PinnedSectionListAdapter, Filterable {
		public final List<CustomAnnotation> customSights;
		public final List<CustomAnnotation> sights;
		public final CustomAnnotation customHeader;
		public final CustomAnnotation sightsHeader;
		public final LayoutInflater inflater;
		
		/**
		 * Caches a sight row's child views on the row's tag so recycled rows skip findViewById.
		 */
		public class ViewHolder {
			public TextView nameView;
			public TextView typeView;
			public TextView distanceView;
			public ImageView thumbView;
			public ImageView mustSeeMark;
			public ImageView visitedMark;
			public CheckBox checkBox;
			public RelativeLayout rowContainer;
		}

		public SightAdapter(Context context, int textViewResourceId, List<CustomAnnotation> customSights, List<CustomAnnotation> sights) {
			// The resource id passed to super is not used for rows; getView inflates its own
			// layouts.
			super(context, textViewResourceId);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.customSights = customSights;
			this.sights = sights;
			
			customHeader = new CustomAnnotation(0);
			customHeader.entity = new Sight();
			customHeader.entity.sectionPosition = 0;
			// Marks the first header as the personal one; getView uses this flag to give it the
			// "Personal Places" text.
			customHeader.entity.setCustomSight(true);

			sightsHeader = new CustomAnnotation(0);
			sightsHeader.entity = new Sight();
			sightsHeader.entity.sectionPosition = 1;

			add(customHeader);
			addAll(customSights);
			add(sightsHeader);
			addAll(sights);
		}
		
		@Override
		public boolean isItemViewTypePinned(int viewType)
        {
            // Any view type of 0 or more, meaning a section header, stays pinned while scrolling.
            return viewType > -1;
        }

		@Override
		public int getViewTypeCount()
		{
			return 2;
		}

        @Override
        public int getItemViewType(int position) {
            // The view type is the entity's sectionPosition, which is 0 or 1 for the two headers.
            return getItem(position).entity.sectionPosition;
        }
        
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView;
			final Sight sight = super.getItem(position).entity;
			// Rows with a sectionPosition above -1 are headers.
			boolean pinned = sight.sectionPosition > -1;

			if (pinned) {
				// section headers are always inflated anew
				rowView = inflater.inflate(R.layout.custom_tour_select_sight_list_header, null);
				if (sight.isCustomSight()) {
					TextView headerView = (TextView) rowView.findViewById(R.id.locationheader);
					TextView addPersonalPlacesView = (TextView) rowView.findViewById(R.id.add_personal_places);
					headerView.setText("Personal Places");
					// An empty personal section shows its add-places hint in the header.
					if (customSights.size() == 0)
						addPersonalPlacesView.setVisibility(View.VISIBLE);
				}
			}
			else {
				ViewHolder viewHolder;
				// reuse views
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.custom_tour_select_sight_row, null);
					// configure view holder
					viewHolder = new ViewHolder();
					viewHolder.rowContainer = (RelativeLayout) convertView.findViewById(R.id.viewRowDescContainer);

					viewHolder.thumbView = (ImageView) convertView.findViewById(R.id.imageAttraction);
					viewHolder.nameView = (TextView) convertView.findViewById(R.id.attractionName);
					viewHolder.distanceView = (TextView) convertView.findViewById(R.id.distancefromCurrentLocation);
					viewHolder.typeView = (TextView) convertView.findViewById(R.id.attractionType);
					viewHolder.mustSeeMark = (ImageView) convertView.findViewById(R.id.mustSeesMark);
					viewHolder.visitedMark = (ImageView) convertView.findViewById(R.id.VisitedSightView);
					viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
					convertView.setTag(viewHolder);
				}
				else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				// fill data
				viewHolder.nameView.setText(sight.getName());
				viewHolder.typeView.setText(sight.getType());
				viewHolder.mustSeeMark.setVisibility(sight.isMustSee() ? View.VISIBLE : View.INVISIBLE);
				viewHolder.visitedMark.setVisibility(sight.isStamped() ? View.VISIBLE : View.INVISIBLE);
				// The checkbox is set from the sight before a new listener is attached below.
				viewHolder.checkBox.setChecked(sight.getSelected());

				// The distance comes from the current location, in kilometres, and is formatted as
				// text; without a location a placeholder is shown.
				String distanceString = Utils.isLocationAssigned() ? Utils.formatDistanceAwayString(
						GeoUtils.distanceKm(Utils.getCurrentLocation().getLatitude(),
						Utils.getCurrentLocation().getLongitude(), sight.getLocationLat(), sight.getLocationLon())) : "__.__";
				viewHolder.distanceView.setText(distanceString);
				sight.setThumbForImageView(CWSelectAttractionsActivity.this, viewHolder.thumbView);

				// Click listeners for check box and row container
				viewHolder.checkBox.setOnCheckedChangeListener(new SightCheckedListener(this, sight, position));
				viewHolder.rowContainer.setOnClickListener(new SightRowClickListener(this, sight));
				rowView = convertView;
			}

			return rowView;
		}
		
		/**
		 * Rebuilds the rows from the adapter's current section lists without changing those lists.
		 * Personal sights are filtered by name only. Other sights must also match filterMode: 0
		 * keeps all matches, 1 keeps must-see, and any other value drops them all. Sort modes 4, 5
		 * and 6 sort by name, distance and type; other values keep the existing order.
		 */
		public void filterAndSort(String filter, int filterMode, int sortMode) {
			List<CustomAnnotation> customSights = new ArrayList<>();
			List<CustomAnnotation> sights = new ArrayList<>();
			
			//filter: 
			for (CustomAnnotation customAnnotation : this.customSights) {
				// Lower-cased names are compared with the filter exactly as given.
				if (customAnnotation.entity.getName().toLowerCase().contains(filter))
					customSights.add(customAnnotation);
			}

			for (CustomAnnotation customAnnotation : this.sights) {
				if (customAnnotation.entity.getName().toLowerCase().contains(filter))
					if (filterMode == 0)
						sights.add(customAnnotation);
					else if (filterMode == 1 && customAnnotation.entity.isMustSee())
						sights.add(customAnnotation);
			}
			

			//sort:
			switch (sortMode) {
				case 4:
					Collections.sort(customSights, AnnotationNameSorter.INSTANCE);
					Collections.sort(sights, AnnotationNameComparator.INSTANCE);
					break;
				case 5:
					Collections.sort(customSights, AnnotationDistanceComparator.INSTANCE);
					Collections.sort(sights, AnnotationDistanceSorter.INSTANCE);
					break;
				case 6:
					Collections.sort(customSights, AnnotationTypeSorter.instance);
					Collections.sort(sights, AnnotationTypeComparator.INSTANCE);
					break;
			}
			
			CWSelectAttractionsActivity.this.sortMode = filterMode;
			// Headers are added back in the same places each time, so the section structure
			// survives every rebuild.
			clear();
			
			add(customHeader);
			addAll(customSights);
			add(sightsHeader);
			addAll(sights);
		}

		@Override
		public Filter getFilter() {
			// A new filter object is returned on each call, and each one rebuilds this adapter.
			return new SightFilter(this);
		}

		public CWSelectAttractionsActivity getActivity() {
			return CWSelectAttractionsActivity.this;
		}
	}
}
