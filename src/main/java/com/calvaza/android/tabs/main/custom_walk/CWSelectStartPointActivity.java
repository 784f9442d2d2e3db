package com.calvaza.android.tabs.main.custom_walk;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calvaza.android.entity.Sight;
import com.calvaza.android.u31.R;
import com.mobeta.android.dslv.DragSortListView;

import app.listeners.customwalk.EditModeToggleListener;
import app.listeners.customwalk.SightDropListener;
import app.listeners.customwalk.StartPointItemClickListener;
import app.listeners.customwalk.ViewRouteClickListener;

/**
 * Custom walk - step 3: order the chosen sights. A tap makes a sight the start point; in edit
 * mode the rows are dragged into order.
 */
public class CWSelectStartPointActivity extends CWActivity {

	/**
	 * Whether rows can be dragged; not the static CWActivity.editMode, which this field hides.
	 */
	public boolean editMode;
	public Button editButton;
	public DragSortListView listView;
	public ArrayAdapter<Sight> sightAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View v = getLayoutInflater().inflate(R.layout.cw_select_start_point, layout, true);
		title.setText(R.string.cw_start_point_title);
		nextButton.setOnClickListener(new ViewRouteClickListener(this));

		editButton = (Button) v.findViewById(R.id.cwEditButton);
		editButton.setOnClickListener(new EditModeToggleListener(this));

		// The adapter works on the walk's own list, so moving a row reorders the walk.
		sightAdapter = new ArrayAdapter<Sight>(this, R.layout.cw_start_point_row, R.id.cwSightName, customTour.getTourSights()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// Numbered from 1 in walk order, so the start point shows 1.
				((TextView) row.findViewById(R.id.cwSightName)).setText((position + 1) + ". " + getItem(position).getName());
				return row;
			}
		};

		listView = (DragSortListView) v.findViewById(R.id.cwSightList);
		listView.setAdapter(sightAdapter);
		listView.setDropListener(new SightDropListener(this));
		listView.setOnItemClickListener(new StartPointItemClickListener(this));
		listView.setDragEnabled(false);
	}

	/**
	 * Redraws the rows after the order changed and shows the start point.
	 */
	public void refreshSights() {
		sightAdapter.notifyDataSetChanged();
		listView.setSelection(0);
	}
}
