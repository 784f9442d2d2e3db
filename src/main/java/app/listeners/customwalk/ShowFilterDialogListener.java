/*
 * Opens the dialog that fits the view the switcher is showing. The list view gets the sort dialog
 * and any other view gets the map display dialog. Focus and any callout are cleared first, then
 * each radio option is given a new listener bound to the activity before the dialog is shown.
 */
package app.listeners.customwalk;

import android.view.View;

import com.calvaza.android.tabs.main.custom_walk.CWSelectAttractionsActivity;

import de.halfbit.pinnedsection.PinnedSectionListView;

public final class ShowFilterDialogListener implements View.OnClickListener {
    public final CWSelectAttractionsActivity activity;

    public ShowFilterDialogListener(CWSelectAttractionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Clears focus and any callout so neither stays visible behind the dialog.
        activity.dismissFocusAndCallout(true, true);

        // The list is detected by type: a PinnedSectionListView as the current child means the
        // list sort dialog.
        if (activity.viewSwitcher.getCurrentView() instanceof PinnedSectionListView) {
            // Listeners are set again on each open and replace the earlier ones.
            activity.showAllRadio.setOnClickListener(new ShowAllSightsListener(this.activity));
            activity.showMustSeeRadio.setOnClickListener(new ShowMustSeeSightsListener(this.activity));
            activity.sortByNameRadio.setOnClickListener(new SortByNameListener(this.activity));
            activity.sortByDistanceRadio.setOnClickListener(new SortByDistanceListener(this.activity));
            activity.sortByCategoryRadio.setOnClickListener(new SortByCategoryListener(this.activity));
            activity.cancelListRadio.setOnClickListener(new DismissSortListDialogListener(this.activity));
            activity.sortListDialog.show();
        } else {
            // The map dialog offers display filters (all, must-see, bookmarked, personal) and
            // cancel instead of sort orders.
            activity.displayAllRadio.setOnClickListener(new DisplayAllSightsListener(this.activity));
            activity.displayMustSeeRadio.setOnClickListener(new DisplayMustSeeListener(this.activity));
            activity.displayBookmarkedRadio.setOnClickListener(new DisplayBookmarkedListener(this.activity));
            activity.displayPersonalRadio.setOnClickListener(new DisplayPersonalListener(this.activity));
            activity.cancelMapRadio.setOnClickListener(new DismissSortMapDialogListener(this.activity));
            activity.sortMapDialog.show();
        }
    }
}
