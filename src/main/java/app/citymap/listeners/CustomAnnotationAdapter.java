/*
 * Binds map annotations to search result rows that show a name and an icon, and maps annotation
 * type names to category icons. The two parallel arrays pair a type name with an icon by index,
 * where 0 means no icon of its own. initImageMap copies them once into a shared static map, and
 * getImageMapItem falls back to the tours icon for unknown or iconless types. Sight and custom
 * annotations bypass the map and get fixed icons.
 */
package app.citymap.listeners;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.u31.R;

import java.util.HashMap;
import java.util.List;

public class CustomAnnotationAdapter extends ArrayAdapter<CustomAnnotation> {


    // maps annotation type names to their category icons
    public static HashMap<String, Integer> iconMap;
    /**
     * Must keep the same length and order as typeIcons, since entry i of one pairs with entry i of
     * the other. A shorter typeIcons would throw inside initImageMap.
     */
    public static final String[] typeNames = new String[]{
            "hospital", "primary;trunk", "florist", "trunk", "residential", "tertiary", "bank", "station", "fast_food", "fuel", // 0 - 9
            "park", "cafe", "cinema", "college", "common", "convenience", "pharmacy", "pub", "hotel", "supermarket", // 10 - 19
            "primary", "school", "atm", "information", "path", "bus_station", "restaurant", "unclassified", "secondary", "service", // 20 - 29
            "place_of_worship", "university", "playground", "museum", "nightclub", "outdoor", "parking", "road", "library", "secondary_link", // 30 - 39
            "primary_link", "police", "post_office", "pedestrian", "aerodrome", "living_street", "attraction", "fire_station", "trunk_link", "subway_entrance", // 40 - 49
            "motorway", "primary_link;primary", "post_box", "stadium", "kiosk", "motorway_link;motorway", "trunk_link;secondary", "theatre", "toilets", "courthouse", // 50 - 59
            "primary;secondary", "memorial", "construction", "castle", "footway" // 60 - 64
    };
    /**
     * A 0 entry means the type has no icon of its own. getImageMapItem turns both 0 and a missing
     * name into the tours icon.
     */
    public static final Integer[] typeIcons = new Integer[]{
            R.drawable.category_hospital, 0, 0, 0, 0, 0, R.drawable.category_bank, R.drawable.category_station, R.drawable.category_fast_food, R.drawable.category_fuel,// 0 - 9
            R.drawable.category_park, R.drawable.category_cafe, R.drawable.category_cinema, R.drawable.category_college, 0, R.drawable.category_convenience, R.drawable.category_pharmacy, R.drawable.category_pub, R.drawable.category_hotel, R.drawable.category_supermarket, // 10 - 19
            0, 0, R.drawable.category_atm, R.drawable.category_info, 0, R.drawable.category_bus_station, R.drawable.category_restaurant, 0, 0, 0, // 20 - 29
            R.drawable.category_place_of_worship, R.drawable.category_university, 0, R.drawable.category_museum, R.drawable.category_nightclub, 0, R.drawable.category_parking, 0, R.drawable.category_library, 0, // 30 - 39
            0, R.drawable.category_police, R.drawable.category_post_office, 0, 0, 0, 0, 0, 0, R.drawable.category_subway, // 40 - 49
            0, 0, 0, R.drawable.category_stadium, 0, 0, 0, R.drawable.category_theater, R.drawable.category_toilets, 0, // 50 - 59
            0, R.drawable.category_memorial, 0, R.drawable.category_castle, 0 // 60 - 64
    };
    /**
     * Static and shared by all instances. Each new adapter replaces it.
     */
    public static LayoutInflater inflater;
    public final List<CustomAnnotation> annotations;

    public CustomAnnotationAdapter(Activity context, int textViewResourceId, List<CustomAnnotation> annotations) {

        super(context, textViewResourceId, annotations);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.annotations = annotations;
        initImageMap();
    }

    /**
     * Needs iconMap to be built by initImageMap first, otherwise the map is null. Example: "bank"
     * returns the bank icon, while "trunk" (stored as 0) and "zoo" (absent) both return the tours
     * icon.
     */
    public static Integer getImageMapItem(String typeCode) {

        Integer result = iconMap.get(typeCode);
        return (result == null || result <= 0) ? R.drawable.category_show_tours : result;
    }

    public static void initImageMap() {
        // The map is built only when it is missing or empty, so later adapters reuse it. If a name
        // were listed twice, the later icon would win.
        if (iconMap == null || iconMap.size() < 1) {
            iconMap = new HashMap<>();
            for (int i = 0; i < typeNames.length; i++) {
                iconMap.put(typeNames[i], typeIcons[i]);
            }
        }
    }

    public class AnnotationViewHolder {
        public TextView nameView;
        public ImageView iconView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AnnotationViewHolder holder;
        View vi = convertView;
        // A new row gets an empty holder. The child views are found again on every bind below,
        // whether or not the row is reused.
        if (vi == null) {
            vi = inflater.inflate(R.layout.search_list_item, null);
            holder = new AnnotationViewHolder();
            vi.setTag(holder);
        }
        else {
            holder = (AnnotationViewHolder) vi.getTag();
        }
        // Position indexes the annotations list given to the constructor directly.
        CustomAnnotation annotation = annotations.get(position);
        holder.nameView = vi.findViewById(R.id.text1);
        if(holder.nameView != null) {
            holder.nameView.setText(annotation.mName);
        }
        holder.iconView = vi.findViewById(R.id.top_scroll_icon);
        if(holder.iconView != null) {
            // The checks run in order: sight annotations get the tours icon, custom ones get the
            // no-photo icon, and any other type is looked up in the icon map.
            if (annotation.matchType("sighttype")) {
                holder.iconView.setBackgroundResource(R.drawable.category_show_tours);
            }
            else if(annotation.matchType("Custom")) {
                holder.iconView.setBackgroundResource(R.drawable.img_no_photo_icon);
            }
            else {
                holder.iconView.setBackgroundResource(getImageMapItem(annotation.mType));
            }
        }
        return vi;
    }
}
