/*
 * Shows a list of cities in a RecyclerView, each row with a name and a check icon. Selection lives
 * in each City's selected flag, not in the adapter. Binding draws the icon from that flag and
 * attaches a CityCheckListener that flips it. getSelectedItems then reads the flags back.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvaza.android.entity.City;
import com.calvaza.android.u31.R;

import java.util.ArrayList;
import java.util.List;

public class CityListAdapter extends RecyclerView.Adapter<CityListAdapter.CityViewHolder>{

	/**
	 * Shared with every CityCheckListener, which changes the selected flags of these City objects
	 * in place.
	 */
	public final List<City> cities;

	
	public CityListAdapter(List <City> cities) {
		this.cities = cities;

	}

	
	@Override
	public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.city_list_row, parent, false);
		return new CityViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(CityViewHolder holder, int position) {
		City city = cities.get(position);
		holder.locationName.setText(city.getCityName());
		// Set on every bind, because a recycled holder may still show the icon of the city it held
		// before.
		holder.checkedView.setImageResource(city.isSelected() ? R.drawable.check_on : R.drawable.check_off);
		// A new listener is made on each bind, so it carries this bind's position and holder
		// rather than those of an earlier use of the holder.
		holder.container.setOnClickListener(new CityCheckListener(this, position, holder, city));
	}

	@Override
	public int getItemCount() {
		return cities.size();
	}

    /**
     * Builds a new list in list order holding only selected cities, and returns an empty list when
     * none are selected.
     */
    public ArrayList<City> getSelectedItems() {
        ArrayList<City> selectedItems = new ArrayList<City>();

       for (int i=0; i<cities.size(); i++){
           City city = cities.get(i);
           if(city.isSelected())
           {
               selectedItems.add(city);
           }
       }
        return selectedItems;
    }



    public static class CityViewHolder extends RecyclerView.ViewHolder {

		public TextView locationName;
		public TextView sizeText;
		public ImageView checkedView;
		public RelativeLayout container;

		public CityViewHolder(View itemView){
			  super(itemView);
			  container = itemView.findViewById(R.id.mainContainer);
			  checkedView = itemView.findViewById(R.id.checkedView);
			  locationName = itemView.findViewById(R.id.locationName);
			    sizeText = itemView.findViewById(R.id.size);
			}
		}

}
