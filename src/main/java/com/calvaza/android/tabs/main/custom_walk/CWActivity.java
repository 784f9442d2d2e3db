package com.calvaza.android.tabs.main.custom_walk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.tabs.main.MainActivity;
import com.calvaza.android.tabs.main.helpers.QuadeLorViewBaseActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.util.Utils;

import app.database.BackupManager;
import app.listeners.customwalk.DiscardChangesListener;
import app.listeners.customwalk.OpenHelpListener;
import app.listeners.customwalk.SaveChangesDialogListener;
import app.listeners.customwalk.SaveTourListener;

import java.util.List;

/**
 * Base of the custom walk steps: name, sights, start point, route. Each step is started for
 * result 0 by the one before, and the walk travels between them in the static fields. Every step
 * shows the same header (back, title, help, save, next) above its own content.
 */
public abstract class CWActivity extends AppCompatActivityLocationBase {

	/**
	 * The walk being created or edited.
	 */
	public static Tour customTour;
	/**
	 * Set before CWNameActivity starts: true with editedTour to change a saved walk, false for a
	 * new one.
	 */
	public static boolean editMode;
	public static Tour editedTour;
	/**
	 * true when the whole wizard is to close: each step finishes when it gets back from the next
	 * one.
	 */
	public static boolean closedByDialog;
	/**
	 * true when customTour is to be built again from editMode and editedTour.
	 */
	public static boolean needsReload;

	public List<Sight> allSights;

	public ViewGroup layout;
	public TextView title;
	public View nextButton;
	public View saveButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cw_base);

		if (customTour == null || needsReload) {
			// An edited walk is changed in place, so its screen reloads it when the edit is saved
			// or dropped.
			if (editMode) {
				customTour = editedTour;
			} else {
				customTour = new Tour();
				customTour.setCustomTour(true);
			}
			needsReload = false;
		}
		allSights = BackupManager.getInstance(this).getAllSights();

		layout = (ViewGroup) findViewById(R.id.cwContent);
		title = (TextView) findViewById(R.id.cwTitle);
		nextButton = findViewById(R.id.cwNext);
		saveButton = findViewById(R.id.cwSave);

		// Leaving an edited walk asks whether to save it; leaving a new one goes one step back.
		findViewById(R.id.cwBack).setOnClickListener(editMode ? new SaveChangesDialogListener(this) : new DiscardChangesListener(this));
		findViewById(R.id.cwHelp).setOnClickListener(new OpenHelpListener(this));
		// A new walk is saved from its route, the last step; an edited one from any step.
		saveButton.setVisibility(editMode || this instanceof CWViewWalkRouteActivity ? View.VISIBLE : View.GONE);
		saveButton.setOnClickListener(new SaveTourListener(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The next step was closed with the whole wizard, so this one closes too.
		if (requestCode == 0 && closedByDialog) {
			finish();
		}
	}

	/**
	 * Stores the walk, marks the lists that show it for reload and closes the wizard.
	 */
	public void saveTour() {
		customTour.setCenterLatLon();
		if (BackupManager.getInstance(this).saveTour(customTour)) {
			MainActivity.needsRefresh = true;
			QuadeLorViewBaseActivity.forceRefresh = true;
			closedByDialog = true;
			finish();
		} else {
			Utils.showToast(this, R.string.cw_save_failed);
		}
	}
}
