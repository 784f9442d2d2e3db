/*
 * Filters the attraction list by a case-insensitive name search over all annotations. It then
 * splits the matches back into the adapter's personal and regular lists, which are the activity's
 * own lists, and rebuilds the rows under the two headers.
 */
package com.calvaza.android.tabs.main.custom_walk;

import android.widget.Filter;

import com.calvaza.android.entity.CustomAnnotation;

import java.util.ArrayList;
import java.util.List;

public class SightFilter extends Filter {
	
	private final CWSelectAttractionsActivity.SightAdapter adapter;

	public SightFilter(CWSelectAttractionsActivity.SightAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public FilterResults performFiltering(CharSequence constraint) {
		// Lower-cased so the search ignores case; an empty constraint returns the full list itself
		// rather than a copy.
		constraint = constraint.toString().toLowerCase();

		FilterResults results = new FilterResults();
		if (constraint.length() > 0) {
			ArrayList<CustomAnnotation> filterList = new ArrayList<CustomAnnotation>();
			for (CustomAnnotation customAnnotation : adapter.getActivity().allAnnotations) {
				if (customAnnotation.entity.getName().toLowerCase().contains(constraint))
					filterList.add(customAnnotation);
			}
			results.count = filterList.size();
			results.values = filterList;
		}
		else {
			results.count = adapter.getActivity().allAnnotations.size();
			results.values = adapter.getActivity().allAnnotations;
		}

		return results;
	}

	@Override
	public void publishResults(CharSequence constraint, FilterResults results) {
		// Clearing these empties the activity's customAnnotations and sightAnnotations as well.
		// They are refilled with matches in name order, so later filterAndSort calls only see this
		// search's matches.
		adapter.clear();
		adapter.customSights.clear();
		adapter.sights.clear();
		
		for (CustomAnnotation customAnnotation : (List<CustomAnnotation>)results.values)
			if (customAnnotation.entity.isCustomSight())
				adapter.customSights.add(customAnnotation);
			else
				adapter.sights.add(customAnnotation);

		adapter.add(adapter.customHeader);
		adapter.addAll(adapter.customSights);
		adapter.add(adapter.sightsHeader);
		adapter.addAll(adapter.sights);

		// Scrolls the list back to the top after each new result set.
		adapter.getActivity().listView.setSelectionAfterHeaderView();
	}
}
