/*
 * Lists cities handed in by the starting Intent and lets the user tick some. On submit it requests
 * a zip for them from the server, passing their location ids joined by commas. It uses the same
 * layout as the backup screen and the same showCities logic for choosing between the empty view
 * and the submit button. A null adapter again means no list was delivered. Here the list comes
 * from the Intent rather than the backup manager, and the click builds the id string before the
 * selection-size check.
 */
package com.calvaza.android.account.retrieve;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CityListAdapter;
import app.database.PrefsStore;

import com.calvaza.android.account.index.AccountActivity;
import com.calvaza.android.common.AppCompatActivityBase;
import com.calvaza.android.entity.City;
import com.calvaza.android.u31.R;
import com.calvaza.android.util.Constants;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.WebManager;

import java.util.ArrayList;
import java.util.List;

public class RetrieveActivity extends AppCompatActivityBase {
    public CityListAdapter adapter;
    public androidx.recyclerview.widget.RecyclerView recyclerView;
    public View noDataView, submitButtonContainer;
    public PrefsStore session;
    public ArrayList<City> selectedItems;

    public List<City> cities;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_sync_fragment);
        session = new PrefsStore(this);
        // Expects the Intent to carry a Bundle extra named "bundle" whose "retrievedItems" entry
        // is a serialized List. The element type is not checked by this cast, so a wrong element
        // type only fails when a City is read.
        cities=(List<City>)getIntent().getBundleExtra("bundle").getSerializable("retrievedItems");
        Button btn = findViewById(R.id.submitButton);
        submitButtonContainer=findViewById(R.id.submitButtonContainer);
        noDataView = findViewById(R.id.no_data_view);
        View headerView = findViewById(R.id.header_view);
        TextView share_header_title = headerView.findViewById(R.id.share_header_title);
        share_header_title.setText("Retrieve");
        final TextView backToAccount = headerView.findViewById(R.id.backToAccount);
        btn.setText("Retrieve");
        recyclerView = findViewById(R.id.recycler_view);
        backToAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RetrieveActivity.this.onBackPressed();
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String sid=session.getPersistSid();
                // Built fresh on each click, so ids from an earlier click are not carried over.
                final StringBuilder locationIds = new StringBuilder();
                // An empty stored session id starts authentication; the click then continues to
                // the checks below without waiting.
                if(sid.equals("")){
                    WebManager.getInstance().getauthenticate(RetrieveActivity.this,Constants.REQUEST_FOR_AUTHENTICATION,true);
                }
                boolean isConnected = Utils.isNetworkAvailable(RetrieveActivity.this);
                if (isConnected) {
                    if (adapter != null) {//cities exists
                        selectedItems = adapter.getSelectedItems();
                        // This local list shadows the cities field and holds the same selection as
                        // selectedItems.
                        ArrayList<City> cities = adapter.getSelectedItems();
                        // Appends the location id of each element that reports isSelected,
                        // followed by a comma unless it is the last element. For example, selected
                        // cities with location ids 5 and 9 give "5,9", and a single selected city
                        // with id 7 gives "7".
                        for(int i=0;i<cities.size();i++){
                            City city=cities.get(i);
                            if(city.isSelected()){
                                locationIds.append(Integer.toString(city.getLocationId()));
                                if (cities.size() != 1 && i < cities.size() - 1) {
                                    locationIds.append(",");
                                }
                            }
                        }
                        // The size test comes after the loop, so an empty selection runs the loop
                        // over zero elements and leaves locationIds empty before the alert.
                        if (selectedItems.size()>0) {
                            WebManager.getInstance().getBackupzip(RetrieveActivity.this, Constants.REQUEST_FOR_GETZIP_FILE, 2,locationIds,false);
                        } else {
                            Utils.showAlertDialog(RetrieveActivity.this,getString(R.string.select_atleast_one_item_to_retrieve));
                        }
                    } else {
                        Utils.showAlertDialog(RetrieveActivity.this, getString(R.string.no_item_available_retrieve));
                    }
                } else {
                    Utils.showNoInternetDialog(RetrieveActivity.this);
                }
            }
        });

        showCities(cities);

    }

    /**
     * Same rules as the backup screen: a non-null list gets a new adapter, and the submit button
     * shows only for one or more cities.
     */
    public final void showCities(List<City> cities) {
        if(cities!=null){
            adapter =  new CityListAdapter(cities);
            adapter.notifyDataSetChanged();
            AccountActivity.setRecyclerAdapter(this,recyclerView,adapter);
        }
        if(cities!=null&&cities.size()>0){
            noDataView.setVisibility(View.GONE);
            submitButtonContainer.setVisibility(View.VISIBLE);
        }else{
            noDataView.setVisibility(View.VISIBLE);
            submitButtonContainer.setVisibility(View.GONE);
        }
    }
}
