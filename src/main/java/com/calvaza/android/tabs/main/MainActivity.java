package com.calvaza.android.tabs.main;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calvaza.android.common.AppCompatActivityBase;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.tabs.main.custom_walk.CWActivity;
import com.calvaza.android.tabs.main.custom_walk.CWNameActivity;
import com.calvaza.android.tabs.main.custom_walk.CsQuadeLorViewActivity;
import com.calvaza.android.u31.R;

import app.adapter.TourListAdapter;
import app.database.BackupManager;
import app.database.DatabaseHelper;
import app.listeners.main.ChildClickListener;
import app.listeners.main.GroupCollapseListener;
import app.listeners.main.GroupExpandListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The walks tab: self-guided walks, discovery walks, custom walks and recorded tracks, one
 * expandable group each. A group is keyed by its sortOrder, not its position, because the first
 * two groups are left out when they are empty.
 */
public class MainActivity extends AppCompatActivityBase {

	// Set elsewhere when the listed data changed; it reloads the list on resume.
	public static boolean needsRefresh = false;

	public List<TourListAdapter.TourGroup> menuGroups = new ArrayList<TourListAdapter.TourGroup>();
	public HashMap<TourListAdapter.TourGroup, List<Tour>> menuItems = new HashMap<TourListAdapter.TourGroup, List<Tour>>();
	public ExpandableListView menuListView;
	public TourListAdapter menuAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initContentView(R.layout.main_menu, R.id.mainMenuRootContainer, R.id.footerContainer, true);

		header.setVisibility(View.GONE);
		tabLayout.setVisibility(View.VISIBLE);

		menuListView = (ExpandableListView) findViewById(R.id.mainMenuListView);
		loadMenu();
		menuAdapter = new TourListAdapter(this, menuGroups, menuItems);
		menuListView.setAdapter(menuAdapter);
		menuListView.setOnChildClickListener(new ChildClickListener(this));
		menuListView.setOnGroupExpandListener(new GroupExpandListener(this));
		menuListView.setOnGroupCollapseListener(new GroupCollapseListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();

		initializeTabBar(tabBar);

		setMenuDeSelected();
		((TextView) tabBar.findViewById(R.id.mainmenuTextView)).setTextColor(getColor(R.color.select));
		((ImageButton) tabBar.findViewById(R.id.mainMenuImageButton)).setImageResource(R.drawable.walks_tab_on);

		processAdsLayout();

		if (needsRefresh) {
			loadMenu();
			menuAdapter.notifyDataSetChanged();
			needsRefresh = false;
		}
	}

	/**
	 * A custom walk opens its detail screen; 0 (the "create" row) starts a new custom walk.
	 */
	public void onCustomTourSelected(int tourId) {
		if (tourId > 0) {
			Intent intent = new Intent(this, CsQuadeLorViewActivity.class);
			intent.putExtra("tourId", tourId);
			startActivity(intent);
		} else {
			CWActivity.editMode = false;
			CWActivity.editedTour = null;
			startActivity(new Intent(this, CWNameActivity.class));
		}
	}

	/**
	 * Refills menuGroups and menuItems in place, so the adapter keeps working on the same objects.
	 */
	public final void loadMenu() {
		menuGroups.clear();
		menuItems.clear();

		List<Tour> selfGuided = new ArrayList<Tour>();
		List<Tour> custom = new ArrayList<Tour>();
		// The first custom row is the "create" row.
		Tour createRow = new Tour();
		createRow.setIsHeader(1);
		createRow.setTourName("");
		custom.add(createRow);
		for (Tour tour : BackupManager.getInstance(this).getTours()) {
			if (tour.isCustomTour()) {
				custom.add(tour);
			} else {
				selfGuided.add(tour);
			}
		}

		List<Tour> discovery = new ArrayList<Tour>();
		List<Tour> tracks = new ArrayList<Tour>();
		Cursor cursor = null;
		SQLiteDatabase database = null;
		DatabaseHelper db = null;
		try {
			db = new DatabaseHelper(BackupManager.context, "iWTData.sqlite");
			database = db.openDataBase();

			// read as TrackMapViewActivity reads one track
			cursor = database.query("tracks", null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				Tour track = new Tour();
				track.setTrack(true);
				track.setTrackId(BackupManager.getColumnInt(cursor, "trackId"));
				track.setTourName(cursor.getString(cursor.getColumnIndex("trackName")));
				track.setDistanceInMeters(BackupManager.getColumnDouble(cursor, "trackDuration"));
				tracks.add(track);
			}
			cursor.close();

			cursor = database.query("ctw_tours", null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				discovery.add(BackupManager.getInstance(this).getDiscoveryTourByCursor(cursor));
			}
		} catch (Exception ex) {
			// On a database error, the rows read so far are listed.
			ex.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();
			if (database != null) database.close();
		}
		// With no track yet, one row tells how to record one.
		if (tracks.isEmpty()) {
			Tour emptyRow = new Tour();
			emptyRow.setTourName(getString(R.string.track_tour_empty_str));
			tracks.add(emptyRow);
		}

		addGroup(new TourListAdapter.TourGroup(0, getString(R.string.walks_group_self_guided),
				getString(R.string.walks_group_self_guided_desc), "#2E7D32"), selfGuided);
		addGroup(new TourListAdapter.TourGroup(1, getString(R.string.walks_group_discovery),
				getString(R.string.walks_group_discovery_desc), "#1565C0"), discovery);
		addGroup(new TourListAdapter.TourGroup(2, getString(R.string.walks_group_custom),
				getString(R.string.walks_group_custom_desc), "#EF6C00"), custom);
		addGroup(new TourListAdapter.TourGroup(3, getString(R.string.walks_group_tracks),
				getString(R.string.walks_group_tracks_desc), "#C62828"), tracks);
	}

	public final void addGroup(TourListAdapter.TourGroup group, List<Tour> tours) {
		if (!tours.isEmpty()) {
			menuGroups.add(group);
			menuItems.put(group, tours);
		}
	}
}
