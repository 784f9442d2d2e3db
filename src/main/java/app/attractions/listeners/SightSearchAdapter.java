/*
 * Binds sight records to rows of the attractions search list, one row per sight in the list given
 * to the constructor. Rows are inflated once and reused through a holder kept in the view's tag,
 * so child views are looked up only when a new row is created. Each bind fills in the name,
 * category, a one-based row number, thumbnail, must-see and visited markers, and the distance from
 * the current location. Typefaces and location come from shared static state in Utils.
 */
package app.attractions.listeners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvaza.android.entity.Sight;
import com.calvaza.android.u31.R;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.Utils;

import com.calvaza.android.util.StringUtils;

import java.util.List;

public class SightSearchAdapter extends ArrayAdapter<Sight> {
    /**
     * Static, so every adapter instance shares it, and each new adapter replaces it.
     */
    public static LayoutInflater inflater;
    public final Context context;

    public SightSearchAdapter(Context context, List<Sight> objects) {
        super(context, R.layout.attractions_search_sight_row, objects);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches the child views of one row, so a reused row skips the findViewById calls.
     */
    public class SightViewHolder {

        public TextView nameView;
        public TextView categoryView;
        public TextView distanceView;
        public ImageView tourImageView;
        public ImageView mustSeeView;
        public TextView countView;
        public ImageView visitedView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        SightViewHolder holder;
        // Only a fresh row is inflated and given a new holder. A recycled row brings its holder
        // along in its tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.attractions_search_sight_row, null);
            holder = new SightViewHolder();

            holder.nameView = vi.findViewById(R.id.attractionName);
            holder.categoryView = vi.findViewById(R.id.sightCategory);
            holder.countView = vi.findViewById(R.id.count);
            holder.tourImageView = vi.findViewById(R.id.standardtourimage);
            holder.mustSeeView = vi.findViewById(R.id.must_seee_image);
            holder.distanceView = vi.findViewById(R.id.distancefromCurrentLocation);
            holder.visitedView = vi.findViewById(R.id.sightVisitedImageView);
            vi.setTag(holder);
        } else {
            holder = (SightViewHolder) vi.getTag();
        }
        Sight singleSight = getItem(position);

        if (holder.nameView != null) {
            holder.nameView.setTypeface(Utils.Roboto_Regular);
            holder.nameView.setText(singleSight.getName());
        }
        // Custom sights get an empty category. Setting the text explicitly stops a recycled row
        // from keeping the previous sight's category.
        if (!singleSight.isCustomSight()) {
            if (holder.categoryView != null) {
                holder.categoryView.setTypeface(Utils.Iowan_Old_Italic);
                holder.categoryView.setText(singleSight.getType());
            }
        }
        else {
            holder.categoryView.setText("");
        }
        vi.setBackground(Utils.getDrawable(context, R.drawable.list_selector_flatcolor));
        // Row numbers are one-based: position 0 shows "1", position 9 shows "10".
        holder.countView.setText(String.valueOf(position + 1));
        singleSight.setThumbForImageView(context, holder.tourImageView);
        // INVISIBLE keeps the must-see icon's space in the layout. The visited icon below uses
        // GONE, which frees its space.
        holder.mustSeeView.setVisibility((singleSight.isMustSee()) ? View.VISIBLE : View.INVISIBLE);

        if (singleSight.isStamped()) {
            holder.visitedView.setVisibility(View.VISIBLE);
        } else {
            holder.visitedView.setVisibility(View.GONE);
        }

        // placeholder shown while the current location is unknown
        String distanceAwayStr = "__.__";
        // The distance in km runs from the current location to the sight's latitude and longitude
        // and is formatted by Utils. A comma is appended only for non-custom sights.
        if (Utils.isLocationAssigned()) {
            distanceAwayStr = Utils.formatDistanceAwayString
                    (GeoUtils.distanceKm(Utils.getCurrentLocation().getLatitude(), Utils
                                    .getCurrentLocation().getLongitude(), singleSight.getLocationLat(),
                            singleSight.getLocationLon()));
            if(!singleSight.isCustomSight()) {
                distanceAwayStr = StringUtils.concat(distanceAwayStr, ",");
            }
        }
        holder.distanceView.setTypeface(Utils.Iowan_Old_Italic);
        holder.distanceView.setText(distanceAwayStr);

        return vi;
    }
}
