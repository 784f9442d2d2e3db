/*
 * Shows the introduction screen for the restored city and, after a short pause, moves on to
 * MainActivity. onCreateView loads the city from BackupManager, passes it to Utils and GeoUtils,
 * stores its id in PrefsStore, and fills the image and text views. When a promo code is stored, it
 * also marks the app as full version and writes an upgrade row. A background thread then waits
 * about 1.5 seconds, starts MainActivity and finishes the host activity.
 */
package app.startup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.database.BackupManager;
import app.database.PrefsStore;
import app.dialog.AppFragment;

import com.calvaza.android.entity.City;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.tabs.main.MainActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.util.Constants;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.Utils;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class IntroFragment extends AppFragment {
    public PrefsStore prefs;
    public City city;
    public Thread loadThread;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View introductionView = inflater.inflate(R.layout.app_screen_introduction, container, false);
        setRetainInstance(false);
        prefs = new PrefsStore(getContext());
        try {
            // A null city ends the process outright. An exception while loading instead finishes
            // the activity and returns the bare layout, which skips the views, the promo handling
            // and the handover thread.
            city = BackupManager.getInstance(getContext()).loadCity();
            if (city == null)
                System.exit(1);
            else {
                Utils.setCurrentCity(city, getActivity());
                GeoUtils.setCurrentCityLocation(city);
                prefs.setCityId(city.getCityId());
            }
        } catch (final Exception e) {
            e.printStackTrace();
            if (getActivity() != null)
                getActivity().finish();
            return introductionView;
        }
        try {
            ((ImageView) introductionView.findViewById(R.id.cityImage)).setImageBitmap(Utils
                    .getBitmapFromSDCard(Uri.parse(File.separator + city.getImage())));
        } catch (final IOException e) {
            e.printStackTrace();
        }
        ((TextView) introductionView.findViewById(R.id.cityName)).setText(city.getCityName());
        ((TextView) introductionView.findViewById(R.id.cityLocation)).setText(city.getAppTitle());
        loadThread = new Thread() {
            @Override
            public void run() {
                try {
                    // wait must hold the monitor of the object it is called on, which here is the
                    // thread itself. It returns after 1500 ms unless it is notified or
                    // interrupted, and an interrupt is logged before the handover still runs.
                    synchronized (this) {
                        // Keep the introduction screen visible for a moment.
                        wait(1500);
                    }
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                }
                // Nothing to hand over once the user has left the introduction screen.
                final Activity activity = getActivity();
                if (activity == null)
                    return;
                final Intent menuIntent = new Intent(activity, MainActivity.class);
                // CLEAR_TOP removes activities above an existing MainActivity in the task instead
                // of stacking another instance on top.
                menuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(menuIntent);
                activity.finish(); // Done with introduction.
            }
        };
        // Any non-empty stored promo code unlocks the full version. The upgrade's version is the
        // SHA-1 hash of the in-app purchase constant; if hashing fails, the row is still written
        // without a version.
        if (!prefs.getPromoCode().equals("")) {
            final Upgrade upgrade = new Upgrade();
            upgrade.setId(1);
            try {
                upgrade.setVersion(Utils.makeSHA1Hash(Constants.InAppPurchaseForUpgrade));
            } catch (final NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            Utils.setFullVersionApp(true);
            BackupManager.getInstance().updateUpgradeTable(upgrade);
        }
        // The thread was created just above in this same call, so it is started exactly once per
        // onCreateView.
        if (!loadThread.isAlive())
            loadThread.start();
        return introductionView;
    }

}
