/*
 * Feeds an ExpandableListView with tour groups as headers and their tours as children. Groups come
 * from an ordered list, and their children come from a map keyed by the same TourGroup objects.
 * Each group header shows its name, description and a colour bar. Each child is laid out as an
 * info placeholder, a header row or a full tour row, chosen from the Tour's own fields.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvaza.android.entity.Tour;
import com.calvaza.android.u31.R;
import com.calvaza.android.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class TourListAdapter extends BaseExpandableListAdapter {


    public Context context;
    /**
     * The list order defines the group positions used by every method below.
     */
    public List<TourGroup> groups;
    /**
     * TourGroup does not override equals or hashCode, so lookups match by object identity. The
     * keys must be the very instances held in groups.
     */
    public HashMap<TourGroup, List<Tour>> childrenByGroup;
    public LayoutInflater inflater;

    public static class TourGroup {
        public String name;
        public String description;
        public String colorHex;
        public int sortOrder;

        public TourGroup(int sortOrder, String name, String description, String colorHex) {
            this.sortOrder = sortOrder;
            this.name = name;
            this.description = description;
            this.colorHex = colorHex;
        }
    }

    /**
     * Takes raw List and HashMap types, so element types are not checked when these are assigned.
     */
    public TourListAdapter(Context context, List groups, HashMap childrenByGroup) {
        super();
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.groups = groups;
        this.childrenByGroup = childrenByGroup;
    }


    @Override
    public Tour getChild(int groupPosition, int childPosition) {
        // A group with no entry in the map yields null here, and the chained get then throws
        // NullPointerException.
        return childrenByGroup.get(groups.get(groupPosition)).get(
                childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only positions within a group, which is why hasStableIds reports false.
        return childPosition;
    }

    // Settings child view of the expanded view
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        Tour childtour = getChild(groupPosition, childPosition);

        // A tour whose name matches the empty-list string resource is shown with the info layout
        // instead of a tour row.
        if(childtour.getTourName().equalsIgnoreCase(context.getString(R.string.track_tour_empty_str))){
            convertView = inflater.inflate(R.layout.track_list_info, null);
        }else{

            // The passed convertView is not reused, and a fresh row is inflated on every call.
            convertView = inflater.inflate(R.layout.tour_list_row, null);
            TextView isWalked, tourname, tourParams;
            ImageView tourimage;
            RelativeLayout maincontainer;
            isWalked = convertView.findViewById(R.id.tourIsWalked);
            tourname = convertView.findViewById(R.id.tourname);
            tourParams = convertView.findViewById(R.id.tourParams);
            tourimage = convertView.findViewById(R.id.standardtourimage);
            maincontainer = convertView.findViewById(R.id.maincontainer);

            isWalked.setTypeface(Utils.Roboto_Regular);
            tourname.setTypeface(Utils.Roboto_Regular);
            tourParams.setTypeface(Utils.Roboto_Regular);

            if(childtour.getIsHeader() == 1){
                // Header children get the expansion layout in place of the row, so none of the row
                // fields below are filled for them.
                convertView = inflater.inflate(R.layout.tour_list_exp, null);
            }else{
                if(childtour.getTourName() != null)
                    tourname.setText(childtour.getTourName());
                // check if custom tour
                if(!childtour.isCustomTour()){
                    // if image exist on sdcard
                    if(childtour.getImageUri() != null){
                        try {
                            // If loading the bitmap throws, the stack trace is printed and the
                            // image view keeps whatever the layout gave it.
                            Bitmap bm = Utils.getBitmapFromSDCard(childtour.getImageUri());
                            tourimage.setImageBitmap(bm);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // image doesnt yet exist on sdcard
                        tourimage.setImageResource(R.drawable.custom_tour_icon);
                    }
                }else{
                    // Resource id 0 clears the image container's background for custom tours
                    // before the custom icon is set.
                    convertView.findViewById(R.id.imagecontainer).setBackgroundResource(0);
                    tourimage.setImageDrawable(Utils.getDrawable(this.context, R.drawable.custom_tour_icon));
                }
                isWalked.setVisibility(childtour.isWalked() ? View.VISIBLE : View.GONE);

                if(childtour.isDiscoveryWalk() || childtour.isTrack())
                {
                    // Distance in metres divided by 1000 is passed to the formatter as kilometres.
                    tourParams.setText("distance: "+Utils.formatDistanceString(childtour.getDistanceInMeters()/1000));
                }
                else{
                    // For example, 5 sights with a positive distance give "5 sights / duration /
                    // distance". With a distance of 0 the text stays "5 sights".
                    String tourParamTxt = childtour.getTourSights().size()+" sights";
                    if(childtour.getDistanceInMeters() > 0){
                        tourParamTxt = tourParamTxt+" / "+Utils.formatDurationString(childtour.getDurationInMinutes());
                        tourParamTxt = tourParamTxt+" / "+Utils.formatDistanceString(childtour.getDistanceInMeters()/1000);
                    }
                    tourParams.setText(tourParamTxt);
                }
                maincontainer.setBackground(Utils.getDrawable(this.context, R.drawable.list_selector_flatcolor) );
            }

        }
        return convertView;

    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Uses the same group-to-list lookup as getChild, so the same missing-key failure applies.
        return childrenByGroup.get(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {

        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    // Settings Parent View of the expandable

    public class GroupHolder {
        public LinearLayout colorBar;
        public TextView nameView;
        public TextView descView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Group views are recycled: the first inflation stores a GroupHolder as the view's tag,
        // and later calls read it back instead of searching for the views again.
        GroupHolder holder;

        TourGroup group = groups.get(groupPosition);
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = inflater.inflate(
                    R.layout.expandable_list_header, null);

            holder.colorBar = convertView.findViewById(R.id.expendableHeaderColorBar);
            holder.nameView = convertView.findViewById(R.id.tourCategoryName);
            holder.descView =  convertView.findViewById(R.id.tourCategoryDesc);

            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();

        }

        holder.nameView.setTypeface(Utils.Roboto_Regular);
        holder.descView.setTypeface(Utils.Roboto_Regular);
        holder.nameView.setText(group.name);
        holder.descView.setText(group.description);

        // Color.parseColor throws IllegalArgumentException when colorHex is null or not a
        // recognised colour string.
        ColorDrawable newColor = new ColorDrawable(Color.parseColor(groups.get(groupPosition).colorHex));
        holder.colorBar.setBackground(newColor);


        return convertView;
    }



    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports itself selectable, including header and info rows.
        return true;
    }
}
