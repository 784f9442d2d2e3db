package com.calvaza.android.account.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CityListAdapter;
import app.database.PrefsStore;

import com.calvaza.android.account.backup.BackupActivity;
import com.calvaza.android.account.retrieve.RetrieveActivity;
import com.calvaza.android.common.AppCompatActivityBase;
import com.calvaza.android.entity.City;
import com.calvaza.android.u31.R;
import com.calvaza.android.util.Constants;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.WebManager;

import java.util.ArrayList;

/**
 * The logged-in user's account: the cities backed up on the server, and the ways to back up,
 * retrieve and log out. HttpTaskForWS handles the answers to its requests.
 */
public class AccountActivity extends AppCompatActivityBase {
    public PrefsStore session;
    /**
     * The cities backed up on the server, from the backup list request; null until it answers.
     */
    public ArrayList<City> cities;
    public TextView citiesCountView;

    /**
     * The city lists of BackupActivity and RetrieveActivity are plain vertical lists.
     */
    public static void setRecyclerAdapter(Context context, RecyclerView recyclerView, CityListAdapter adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account);
        session = new PrefsStore(this);

        ((TextView) findViewById(R.id.accountUserName)).setText(session.getUserName());
        citiesCountView = findViewById(R.id.accountCitiesCount);

        findViewById(R.id.accountBackupButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AccountActivity.this, BackupActivity.class));
            }
        });

        findViewById(R.id.accountRetrieveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RetrieveActivity offers the cities of the server's list.
                Bundle bundle = new Bundle();
                bundle.putSerializable(Constants.RETRIEVED_ITEMS, cities);
                Intent intent = new Intent(AccountActivity.this, RetrieveActivity.class);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        });

        findViewById(R.id.accountLogoutButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkAvailable(AccountActivity.this)) {
                    WebManager.getInstance().logoutaccount(AccountActivity.this, Constants.REQUEST_FOR_LOGOUT_ACCOUNT);
                } else {
                    Utils.showNoInternetDialog(AccountActivity.this);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list needs a live session. An expired one is renewed instead (which also refreshes
        // the premium flag), and the list follows on the next return to this screen.
        if (Utils.isNetworkAvailable(this)) {
            if (session.getPersistSid().equals("")) {
                WebManager.getInstance().getauthenticate(this, Constants.REQUEST_FOR_AUTHENTICATION, true);
            } else {
                WebManager.getInstance().getBackupList(this, Constants.REQUEST_FOR_BACKUP_LIST, 2, true);
            }
        }
    }
}
