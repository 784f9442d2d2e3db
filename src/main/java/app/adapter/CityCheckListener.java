/*
 * Toggles one city row's selection when the row is tapped. It flips the flag on the entry in the
 * adapter's shared list and swaps the row's check icon to match, so the adapter's getSelectedItems
 * sees the change.
 */
package app.adapter;

import android.view.View;

import com.calvaza.android.entity.City;
import com.calvaza.android.u31.R;

public class CityCheckListener implements View.OnClickListener {
	
	public final CityListAdapter adapter;
	public final int position;
	public final CityListAdapter.CityViewHolder holder;
	public final City city;

	
	public CityCheckListener(CityListAdapter adapter, int position, CityListAdapter.CityViewHolder holder, City city) {
		this.adapter = adapter;
		this.position = position;
		this.holder = holder;
		this.city = city;
	}

	@Override
	public void onClick(View v) {
				
		// The current state is read from the adapter's list at the bound position, so a selected
		// entry is always switched off here.
		if (adapter.cities.get(position).isSelected()){
			adapter.cities.get(position).setSelected(false);
			holder.checkedView.setImageResource(R.drawable.check_off);
			
		}
		else
		{
		adapter.cities.get(position).setSelected(city.isSelected() ? false : true);
		holder.checkedView.setImageResource(R.drawable.check_on);
	}
	}

}
