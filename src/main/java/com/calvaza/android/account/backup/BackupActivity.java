/*
 * Shows the cities held by the backup manager in a selectable list. Its submit button asks the
 * server for the backup list once at least one city is picked. onCreate makes sure the backup
 * directory exists, reads the stored items and wires the header and buttons. Only then does it
 * call showCities, which builds the CityListAdapter and switches between the empty view and the
 * submit button. The click handler relies on that adapter: a null adapter means no city list was
 * available.
 */
package com.calvaza.android.account.backup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CityListAdapter;
import app.database.BackupManager;
import app.database.PrefsStore;

import com.calvaza.android.account.entity.BackUpItems;
import com.calvaza.android.account.index.AccountActivity;
import com.calvaza.android.common.AppCompatActivityBase;
import com.calvaza.android.entity.City;
import com.calvaza.android.u31.R;
import com.calvaza.android.util.Constants;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.WebManager;

import java.util.ArrayList;
import java.util.List;

public class BackupActivity extends AppCompatActivityBase {
    public CityListAdapter adapter;
    public BackUpItems backUpItems;
    public RecyclerView recyclerView;
    public View noDataView, submitButtonContainer;
    public ArrayList<City> selectedItems;
    public PrefsStore session;

    public List<City> cities;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_sync_fragment);
        // Runs before getBackUpItems, so the directory step has happened by the time the stored
        // items are read.
        BackupManager.getInstance().createBackupDir(this);
        backUpItems = BackupManager.getInstance().getBackUpItems();
        session = new PrefsStore(this);
        Button btn = findViewById(R.id.submitButton);
        submitButtonContainer=findViewById(R.id.submitButtonContainer);
        noDataView = findViewById(R.id.no_data_view);
        View headerView = findViewById(R.id.header_view);
        TextView share_header_title = headerView.findViewById(R.id.share_header_title);
        share_header_title.setText("BackUp");
        final TextView backToAccount = headerView.findViewById(R.id.backToAccount);
        btn.setText("Back Up");
        recyclerView = findViewById(R.id.recycler_view);
        // Kept in the field and also passed to showCities at the end of onCreate; a null list
        // leaves adapter null.
        cities = backUpItems.getCities();

        backToAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BackupActivity.this.onBackPressed();
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A null or empty stored session id starts authentication, but the click then
                // carries on to the network and selection checks in the same pass without waiting
                // for it.
                String sid=session.getPersistSid();
                if(sid == null || sid.equals("") ){
                    WebManager.getInstance().getauthenticate(BackupActivity.this,Constants.REQUEST_FOR_AUTHENTICATION,true);
                }
                boolean isConnected = Utils.isNetworkAvailable(BackupActivity.this);
                if (isConnected) {
                    // adapter is set only by showCities for a non-null list, so null here means
                    // there was no list at all. An empty list gives a non-null adapter with an
                    // empty selection, which lands in the next alert instead.
                    if (adapter != null) {//cities exists
                        selectedItems = adapter.getSelectedItems();
                        if (selectedItems.size()>0) {
                            WebManager.getInstance().getBackupList(BackupActivity.this, Constants.REQUEST_FOR_BACKUP_LIST, 2,false);
                        } else {
                            Utils.showAlertDialog(BackupActivity.this, getString(R.string.select_atleast_one_item_to_backup));
                        }
                    } else {
                        Utils.showAlertDialog(BackupActivity.this, getString(R.string.no_item_available_backup));
                    }
                } else {
                    Utils.showNoInternetDialog(BackupActivity.this);
                }
            }
        });

        showCities(cities);
    }


    /**
     * Creates a fresh adapter for any non-null list, even an empty one, but shows the submit
     * button only for a list with at least one city. For example, three cities hide noDataView and
     * show the button, while zero cities or a null list do the reverse.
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
