package com.calvaza.android.tabs.main.custom_walk;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.calvaza.android.u31.R;
import com.calvaza.android.util.Utils;

import app.listeners.customwalk.OpenSightSelectionListener;

/**
 * Custom walk - step 1: name the walk. It is the first step, so it starts the wizard afresh.
 */
public class CWNameActivity extends CWActivity {

	public EditText nameField;

	public final View.OnClickListener openSightSelectionListener = new OpenSightSelectionListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			// The walk is built again from editMode and editedTour, and a close left over from the
			// last run does not apply.
			needsReload = true;
			closedByDialog = false;
		}
		super.onCreate(savedInstanceState);

		View v = getLayoutInflater().inflate(R.layout.cw_name, layout, true);
		title.setText(R.string.cw_name_title);
		nameField = (EditText) v.findViewById(R.id.cwNameField);
		nameField.setText(customTour.getTourName());

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (applyName()) {
					openSightSelectionListener.onClick(view);
				}
			}
		});
	}

	@Override
	public void saveTour() {
		if (applyName()) {
			super.saveTour();
		}
	}

	/**
	 * Puts the typed name into the walk; an empty name is refused with a notice and false.
	 */
	public final boolean applyName() {
		String name = nameField.getText().toString().trim();
		if (name.equals("")) {
			Utils.showBasicOkDialog(null, getString(R.string.cw_name_empty), this);
			return false;
		}
		customTour.setTourName(name);
		return true;
	}
}
