/*
 * Shows the sights stored in the app's SQLite database as a searchable, sortable list, and opens a
 * detail screen for the tapped sight. prepareListViewData loads the rows and drops duplicates. It
 * keeps a name-sorted master list in allSights and a working copy in sights, ordered by the saved
 * last_sorting preference. Each change to the search text rebuilds the working list and a
 * SightFilter from allSights, then runs the filter. The filter re-sorts its matches and pushes
 * them into the adapter through SightAdapterPublisher. The static forceRefresh flag makes onResume
 * reload everything.
 */
package com.calvaza.android.tabs.attractions;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.tabs.main.self_guided.SfgAllaTixViewActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.Utils;

import app.database.BackupManager;
import app.database.DatabaseHelper;
import app.database.PrefsStore;
import app.attractions.listeners.AttractionsDismissDialogListener;
import app.attractions.listeners.AttractionsFilterClickListener;
import app.attractions.listeners.AttractionsSortByCategoryListener;
import app.attractions.listeners.AttractionsSortByDistanceListener;
import app.attractions.listeners.AttractionsSortByNameListener;
import app.attractions.listeners.SightSearchAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class AttractionsActivity extends AppCompatActivityLocationBase implements OnClickListener {
	public ListView attractionList;
	public EditText searchField;
	public ImageView sortButton;
	/**
	 * Static, so it is shared by every instance; onResume reloads the list when it is true and
	 * then sets it back to false.
	 */
	public static boolean forceRefresh = false;
	public SightSearchAdapter sightAdapter;
	/**
	 * Working list that the adapter was built on and that SightFilter searches;
	 * prepareListViewData and resetFilter replace it with a new list object rather than editing
	 * it.
	 */
	public ArrayList<Sight> sights;
	public SightFilter sightFilter;
	public PrefsStore sortSettings;
	public GeoUtils geoUtils;
	/**
	 * Position of the last tapped row, checked again by configureListView.
	 */
	public int selectedPosition = 0;
	/**
	 * Full deduplicated list in name order; resetFilter copies it so each search starts from every
	 * sight, not from the previous result.
	 */
	public List<Sight> allSights = new ArrayList<Sight>();
	/**
	 * Read by SightFilter while filtering, so must-see mode limits search results as well.
	 */
	public boolean mustSeeOnly = false;
 
	/**
	 * Does nothing until attractionList is bound; onCreate binds it before the first
	 * prepareListViewData call, so the first load applies the selector and checks the row at
	 * selectedPosition.
	 */
	public final void configureListView() {
		if (attractionList != null) {
			attractionList.setCacheColorHint(0);
			attractionList.requestFocus(0);
			attractionList.setSelector(Utils.getDrawable(getResources(), R.drawable.list_selector_flatcolor));
			attractionList.setItemsCanFocus(true);
			attractionList.setItemChecked(selectedPosition, true);
		}
	}

	@Override
    public void onBackPressed() {
        // Back goes to Utils.openMainActivity and super.onBackPressed is never called, so the
        // default back behavior does not run.
        Utils.openMainActivity(this);
		return;
    }
	
	@Override
    public void onClick(final View v) {
		if (v.getId() == R.id.tvsort) {

			// A new dialog is built each time the sort icon is tapped, and each button's listener
			// is given this activity and the dialog.
			final Dialog sortMenu = new Dialog(this, R.style.CustomDialogTheme);
			sortMenu.setContentView(R.layout.dialog_sort_sights);
			sortMenu.show();
			// The toggle label names the mode a tap would switch to: in must-see mode it offers
			// all sights, otherwise it offers must-see sights.
			if(mustSeeOnly) {
				((TextView) sortMenu.findViewById(R.id.showMustSeesButton)).setText(getString(R.string.display_all_sights));
			} else {
				((TextView) sortMenu.findViewById(R.id.showMustSeesButton)).setText(getString(R.string.display_msee_sights));
			}
			sortMenu.findViewById(R.id.showMustSeesButton).setOnClickListener(new AttractionsFilterClickListener(this, sortMenu));
			sortMenu.findViewById(R.id.sortByAttractionNameButton).setOnClickListener(new AttractionsSortByNameListener(this, sortMenu));
			sortMenu.findViewById(R.id.sortByCategoryName).setOnClickListener(new AttractionsSortByCategoryListener(this, sortMenu));
			sortMenu.findViewById(R.id.cancel_dialog).setOnClickListener(new AttractionsDismissDialogListener(this, sortMenu));
			sortMenu.findViewById(R.id.sortByDistance).setOnClickListener(new AttractionsSortByDistanceListener(this, sortMenu));
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initContentView(R.layout.attractions_search, R.id.attractionsRootContainer, R.id.footerContainer, true);
		
		// Next set contents of the activity
		getLayoutInflater().inflate(R.layout.attractions_search_page,
				(ViewGroup) findViewById(R.id.attractions_fragment_container));
		
		// Must exist before prepareListViewData, which reads last_sorting from its prefs.
		sortSettings = new PrefsStore(this);
		
		header.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);
        
		// Bound before prepareListViewData so that configureListView, called inside it, acts on a
		// real list.
		attractionList = (ListView) findViewById(R.id.attractionListView);
	       
		searchField = (EditText) findViewById(R.id.tvsearch);
		
		sortButton = (ImageView) findViewById(R.id.tvsort);
        sortButton.setOnClickListener(this);			
        prepareListViewData();
        
    	sightAdapter = new SightSearchAdapter(this, sights);
    	attractionList.setAdapter(sightAdapter);
		attractionList.invalidateViews();

		attractionList.setTextFilterEnabled(true);
        
    	geoUtils = new GeoUtils();
    	
		// Open the info screen of the tapped sight
		attractionList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is taken from the adapter, so after a search the position refers to the
				// filtered list.
				Sight sight = (Sight) parent.getItemAtPosition(position);				
				Intent intent = new Intent(AttractionsActivity.this, SfgAllaTixViewActivity.class);
				// The sight is passed to the detail screen only by its id, under the key sightId.
				intent.putExtra("sightId", sight.getSightId());
				AttractionsActivity.this.startActivity(intent);
				selectedPosition = position;
			}
		});
		
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The filter is null only before prepareListViewData has run. resetFilter comes
				// first so every search works on a fresh copy of allSights and has a publisher
				// attached; the filter built in prepareListViewData has no listeners.
				if(sightFilter != null){
					resetFilter();
					sightFilter.filter(s);
				}
			}
			
	    	@Override
    		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    			return;
    		}
    		
    	    @Override
    		public void afterTextChanged(final Editable s) {
    			return;
    		}
		});
		
		searchField.setOnEditorActionListener(new OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
	            // Only the search key is consumed, closing the keyboard; other actions return
	            // false and keep their default handling.
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Utils.hideSoftKeyboard(v);
	                return true;
	            }
	            return false;
	        }
	    });
				
		attractionList.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(final AbsListView view, final int scrollState) {
				// Any scroll state change takes focus off the search field.
				searchField.clearFocus();
			}

			public void onScroll(final AbsListView view, final int firstVisibleItem, 
					final int visibleItemCount, final int totalItemCount) {
				return;
			}
        });
	}

	@Override
	public void onLocationChanged(final Location location) {
		super.onLocationChanged(location);
        
		// Rows are redrawn only when GeoUtils reports a move, not on every location update.
		if (geoUtils.isLocationMoved(location)){
        	sightAdapter.notifyDataSetChanged();
        }
	}

	@Override
	public void onResume() {
		super.onResume();

		Utils.hideSoftKeyboard(searchField);
		
		super.initializeTabBar(tabBar);
		
		// All tab items are deselected first, so only the attractions tab shows the selected color
		// and icon.
		setMenuDeSelected();
		((TextView) tabBar.findViewById(R.id.sightTextView)).setTextColor(getColor(R.color.select));
		((ImageButton) tabBar.findViewById(R.id.sightImageButton)).setImageResource(R.drawable.attractions_tab_on);
		
		processAdsLayout();
		
		// Reload only when flagged; clearing the flag afterwards makes one flag trigger one
		// reload.
		if (forceRefresh){
			Utils.showToastDebug(getLocalClassName() + ".forceRefresh");			
			prepareListViewData();
			
			// prepareListViewData assigns a new sights list, so the adapter, which was built on
			// the earlier list object, is cleared and refilled from the new one.
			sightAdapter.clear();
			sightAdapter.addAll(sights);
			sightAdapter.notifyDataSetChanged();
			
			sightAdapter.notifyDataSetChanged();
			forceRefresh = false;
		}
	}
	
	public void prepareListViewData() {
		BackupManager backupManager = BackupManager.getInstance(this);
		
		List<Sight> list = new ArrayList<Sight>();
	
		Cursor cursor = null;
		SQLiteDatabase database = null;
		DatabaseHelper db = null;
		try {
			db = new DatabaseHelper(BackupManager.context, "iWTData.sqlite");
			database = db.openDataBase();				
			
			// Only rows whose soundFilePath is not '-1' become sights.
			cursor = database.query("sights", null, "soundFilePath != '-1' ", new String[] {}, null, null, null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Sight sight = backupManager.cursorToSight(cursor);
					list.add(sight);
				}
			}
		} catch (Exception ex) {
			// A failed open or query is only logged, so the list keeps whatever rows were read,
			// possibly none.
			ex.printStackTrace();
		} finally {
			// Cursor, helper and database are each closed if they were opened, even after an
			// exception.
			if (cursor != null) cursor.close();
			if (db != null) db.close();
			if (database != null) database.close();
		}		
		
		// Duplicates are removed by Sight's equals and hashCode; the set loses order, so the name
		// sort below restores a fixed order.
		HashSet<Sight> uniques = new HashSet<>(list);
		allSights = new ArrayList<Sight>(uniques);
		Collections.sort(allSights, nameComparator);		
		// sights starts as a name-ordered copy, so a saved value other than 1, 3 or 5 leaves it
		// sorted by name.
		sights = new ArrayList<Sight>(allSights);
		
		// last_sorting defaults to 1; 1 sorts by name, 3 by type and 5 by distance from the
		// current location.
		switch(sortSettings.prefs.getInt("last_sorting", 1)) {
		case 1:
			Collections.sort(sights, nameComparator);
			configureListView();
			break;
		
		case 3:
			Collections.sort(sights, categoryComparator);
			configureListView();
			break;
			
		case 5:
			Collections.sort(sights, distanceComparator);
			configureListView();
			break;
		}
		// The new filter searches this sights list but has no publisher until resetFilter runs.
		sightFilter = new SightFilter(sights);
	}
    
	public interface PublishListener {
		void publish(List<Sight> sites);
	}

	/**
	 * Carries filter results into an ArrayAdapter by replacing its whole contents.
	 */
	public class SightAdapterPublisher implements PublishListener {
		public ArrayAdapter<Sight> adapter;
	
		public SightAdapterPublisher(ArrayAdapter<Sight> adapter) {
			this.adapter = adapter;
		}
		
		@Override
		public void publish(List<Sight> sites) {
			try {
				adapter.notifyDataSetChanged();
				adapter.clear();
				// A null result leaves the adapter empty after the clear.
				if (sites == null) return;
				adapter.addAll(sites);
				adapter.notifyDataSetInvalidated();
			} catch (Exception e) {
				// Errors while updating the adapter are logged and not rethrown.
				e.printStackTrace();
			}
		}
	}

	public class SightFilter extends Filter {
		
		public final List<Sight> sights; // original copy of list of sights
		public List<PublishListener> listeners = new ArrayList<>();

		public SightFilter(List<Sight> sights) {
			this.sights = sights;
		}
		
		@SuppressLint("DefaultLocale") 
		@Override
		public FilterResults performFiltering(CharSequence constraint) {
			String query = constraint.toString().toLowerCase();
			
			FilterResults filterResults = new FilterResults();
			if (query != null) {
				List<Sight> filteredSights = new ArrayList<Sight>();
				for (Sight sight : sights) {
					if (sight.getName().toLowerCase().contains(query)) {
						if (!mustSeeOnly){
							filteredSights.add(sight);
						} else {
							if (sight.isMustSee()){
								filteredSights.add(sight);
							}
						}
					}
				}
				filterResults.count = filteredSights.size();
				filterResults.values = filteredSights;
			} else {
				synchronized (this) { // no query filterResults values for sights
					filterResults.values = sights;
					filterResults.count = sights.size();
				}
			}	
			return filterResults;
		}

		/**
		 * Runs on the UI thread; the matches are sorted by the saved order and every listener gets
		 * the same list.
		 */
		@Override
		public void publishResults(CharSequence constraint,
				FilterResults filterResults) {

			List<Sight> sites = (List<Sight>) filterResults.values;
			
			switch(sortSettings.prefs.getInt("last_sorting", 1)) {
			case 1:
				Collections.sort(sites, nameComparator);
				break;
			
			case 3:
				Collections.sort(sites, categoryComparator);
				break;
				
			case 5:
				// Distance order is applied only when a location is known; otherwise the matches
				// keep the order of the sights list they came from.
				if (Utils.getCurrentLocation() != null) {
					Collections.sort(sites, distanceComparator);
				}				
				break;
			}
			
			for(PublishListener l : listeners){
				l.publish(sites);
			}			
		}		
	}
	
	/**
	 * Orders nearest first, using Location.distanceTo from the current fix. If obj1 is 100 m away
	 * and obj2 is 250 m away, distance1 > distance, so -1 puts obj1 first.
	 */
	public final Comparator<Sight> distanceComparator = new Comparator<Sight>() {
	    public int compare(Sight obj1, Sight obj2) {
	        // With no current location every pair is equal, so the sort keeps the name order.
	        int result = 0;
	        Location currentLocation = Utils.getCurrentLocation();
	        if (currentLocation != null) {
	            Location objSightLocation1 = new Location("point B");
	            objSightLocation1.setLatitude(obj1.getLocationLat());
	            objSightLocation1.setLongitude(obj1.getLocationLon());
	            float distance = currentLocation.distanceTo(objSightLocation1);	   
	            Location objSightLocation2 = new Location("point C");
	            objSightLocation2.setLatitude(obj2.getLocationLat());
	            objSightLocation2.setLongitude(obj2.getLocationLon());
	            float distance1 = currentLocation.distanceTo(objSightLocation2);	   
	            result = ((distance1 > distance)) ? -1 : ((distance1 == distance)) ? 0
	                    : 1;
	        }
	        return result;
	    }
	};
	
	public final Comparator<Sight> nameComparator = new Comparator<Sight>() {
	    public int compare(Sight obj1, Sight obj2) {
	    	// Uses plain String compareTo, so the order is case-sensitive and uppercase letters
	    	// sort before lowercase.
	    	return obj1.getName().compareTo(obj2.getName());
	    }
	};
	
	public final Comparator<Sight> categoryComparator = new Comparator<Sight>() {
	    public int compare(Sight obj1, Sight obj2) {
	    	// Sorts by the sight's type value in its natural order.
	    	return obj1.getType().compareTo(obj2.getType());
	    }
	};	

	/**
	 * Rebuilds the working list from allSights and gives the new filter a publisher bound to
	 * sightAdapter. sightAdapter must already exist, and onCreate creates it before the text
	 * watcher is attached.
	 */
	public final void resetFilter(){
		sights = new ArrayList<Sight>(allSights);
		sightFilter = new SightFilter(sights);
		sightFilter.listeners.add(new SightAdapterPublisher(sightAdapter));
	}
		
}
