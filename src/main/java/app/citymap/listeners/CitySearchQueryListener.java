/*
 * Runs a name search for points of interest on every change of the search text. Both callbacks
 * return false, so the search view still performs its default handling.
 */
package app.citymap.listeners;

import android.widget.SearchView;

import com.calvaza.android.tabs.city.CityOsmMapActivity;

public class CitySearchQueryListener implements SearchView.OnQueryTextListener {
    public final CityOsmMapActivity activity;

    public CitySearchQueryListener(CityOsmMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        activity.searchPoisByName(s);
        return false;
    }
}
