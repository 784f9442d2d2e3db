/*
 * Lists the user's custom sights from BackupManager and lets them be deleted one at a time. The
 * Edit and Done buttons swap visibility and flip editMode. getView reads editMode to show or hide
 * each row's delete container, and tapping that container reveals the row's delete button. Each
 * delete button carries its row position as a tag, which onClick uses to find the sight, delete it
 * from the database and rebuild the list. The static refreshRequested flag makes onResume reload
 * the list, and distance labels are rebound whenever GeoUtils reports that the device has moved.
 */
package com.calvaza.android.tabs.main.custom_walk;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.tabs.city.CityOsmMapActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.Utils;

import app.database.BackupManager;
import app.listeners.customwalk.SightItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class CsLocManageActivity extends AppCompatActivityLocationBase implements View.OnClickListener {

    /**
     * Read and cleared in onResume. CsLocViewActivity sets it after adding a photo, so this list
     * reloads when the user comes back.
     */
    public static boolean refreshRequested;
    /**
     * prepareListViewData replaces this whole list. The adapter keeps the first list it was given,
     * so later reloads copy their contents into the adapter instead of swapping the reference.
     */
    public List<Sight> sights = new ArrayList<>();
    public SightListAdapter adapter;
    /**
     * When true, every row bound by getView shows its delete container. A change only shows once
     * notifyDataSetChanged rebinds the rows.
     */
    public boolean editMode;
    public Button editButton;
    public Button doneButton;
    public GeoUtils geoUtils;

    public ListView listView;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.saveLocBackButtonContainer
                || v.getId() == R.id.saveLocBackButton) {
            // The back button and its surrounding container both just close the screen.
            finish();
        } else if (v.getId() == R.id.editButt) {
            editButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
            editMode = true;
            adapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.doneButt) {
            editButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.GONE);
            editMode = false;
            adapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.deleteContainer) {
            // Looks for the delete button among this container's siblings. getView resets that
            // button to GONE on every bind, so any rebind hides a revealed button again.
            View deleteButton = ((View) v.getParent()).findViewById(R.id.locationDeleteButton);
            if (deleteButton.getVisibility() == View.VISIBLE) {
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.locationDeleteButton) {
            View deleteButton = ((View) v.getParent()).findViewById(v.getId());
            // The position was stored by getView. It indexes sights because the adapter and sights
            // were filled from the same reload.
            int position = (Integer) deleteButton.getTag();
            Sight sight = sights.get(position);
            boolean isDeleted = BackupManager.getInstance(this).deleteCsSight(sight.getSightId());
            if (isDeleted) {
                // prepareListViewData assigns a new list to sights, but the adapter keeps the list
                // it was built with. Its contents are therefore replaced with clear and addAll.
                prepareListViewData();
                adapter.clear();
                adapter.addAll(sights);
                adapter.notifyDataSetChanged();
                // Static state marks the city map for a refresh and records the removed sight id
                // in PoiState.deletedIds.
                CityOsmMapActivity.needsRefresh = true;
                CityOsmMapActivity.PoiState.deletedIds.add(sight.getSightId());
            } else {
                // The database refused the delete, so the list is left as it was and a plain OK
                // dialog tells the user.
                Utils.showBasicOkDialog(null, getString(R.string.cs_location_cant_be_removed), this);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initContentView(R.layout.custom_loc_manage_screen, R.id.editPoiRootContainer, R.id.footerContainer, false);

        findViewById(R.id.saveLocBackButtonContainer).setOnClickListener(this);
        findViewById(R.id.saveLocBackButton).setOnClickListener(this);

        editButton = (Button) findViewById(R.id.editButt);
        editButton.setOnClickListener(this);
        doneButton = (Button) findViewById(R.id.doneButt);
        doneButton.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.editableTourListView);

        // header and tabBar are fields of the base activity. Both are hidden on this screen.
        header.setVisibility(View.GONE);
        tabBar.setVisibility(View.GONE);

        prepareListViewData();
        if (sights != null) {
            adapter = new SightListAdapter(sights);
            listView.setAdapter(adapter);
            // Row taps are handled by SightItemClickListener, which is given this activity.
            listView.setOnItemClickListener(new SightItemClickListener(this));
            adapter.notifyDataSetChanged();
        }
        geoUtils = new GeoUtils();
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        // Rows are rebound only when geoUtils reports movement, which recomputes every visible
        // distance.
        if (geoUtils.isLocationMoved(location)) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshRequested) {
            Utils.showToastDebug(getLocalClassName() + ".forceRefresh");
            // The flag is cleared before the reload, so one request causes one reload.
            refreshRequested = false;

            prepareListViewData();
            adapter.clear();
            adapter.addAll(sights);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs at creation, after a successful delete, and on a requested refresh. It always swaps in
     * a new list from the database.
     */
    public final void prepareListViewData() {
        sights = BackupManager.getInstance(this).getCsSights();
        Utils.printMsg("allAttractions.size()#" + sights.size());
    }

    public class SightListAdapter extends ArrayAdapter<Sight> {
        public SightListAdapter(List<Sight> list) {
            super(CsLocManageActivity.this, R.layout.custom_loc_manage_list_item, list);
        }

        public LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public long getItemId(int position) {
            // Returns the sight's getId. Deletion uses the separate getSightId.
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.custom_loc_manage_list_item, parent, false);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.ivimage);
            TextView distanceView = (TextView) convertView.findViewById(R.id.tvdist);
            distanceView.setTypeface(Utils.Iowan_Old_Italic);

            Sight sight = getItem(position);

            // Distance is measured from Utils' current location at bind time, so it only changes
            // when the row is rebound. Without a location the placeholder is shown.
            if (Utils.isLocationAssigned()) {
                double distKm = GeoUtils.distanceKm(
                        Utils.getCurrentLocation().getLatitude(), Utils
                                .getCurrentLocation().getLongitude(), sight.getLocationLat(),
                        sight.getLocationLon());
                String distAwayStr = Utils.formatDistanceAwayString(distKm);

                // Only sights that are not custom get a trailing comma after the distance.
                if (sight.isCustomSight()) {
                    distanceView.setText(distAwayStr);
                } else {
                    distanceView.setText(distAwayStr + ",");
                }
            } else {
                distanceView.setText("__.__");
            }

            sight.setThumbForImageView(CsLocManageActivity.this, imageView);

            // Sight name
            ((TextView) convertView.findViewById(R.id.customLocationName)).setText(sight.getName());
            ((TextView) convertView.findViewById(R.id.locationAdaptertextPosition)).setText(String.valueOf(position + 1));

            Button delete = (Button) convertView.findViewById(R.id.locationDeleteButton);
            delete.setVisibility(View.GONE);
            View deleteButton = convertView.findViewById(R.id.deleteContainer);
            // The delete container follows editMode, while the delete button always starts hidden
            // until its container is tapped.
            deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);

            ImageView stamp = (ImageView) convertView.findViewById(R.id.VisitedSightView);
            // The stamp image is shown only for sights whose isStamped is true.
            stamp.setVisibility(sight.isStamped() ? View.VISIBLE : View.GONE);

            // read back in onClick to find the sight to delete
            delete.setTag(position);
            // Both views share the activity's onClick, which tells them apart by view id.
            deleteButton.setOnClickListener(CsLocManageActivity.this);
            delete.setOnClickListener(CsLocManageActivity.this);

            return convertView;
        }
    }
}
