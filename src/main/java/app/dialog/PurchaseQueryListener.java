/*
 * Handles the result of an in-app billing inventory query. When the upgrade product is owned, it
 * records the upgrade in the database and marks the app as full version in memory. It does nothing
 * if the activity's billing helper is gone or the query failed.
 */
package app.dialog;

import com.calvaza.android.common.CalvaZaMainActivity;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.util.Constants;
import com.calvaza.android.util.Iab.IabHelper;
import com.calvaza.android.util.Iab.IabResult;
import com.calvaza.android.util.Iab.Inventory;
import com.calvaza.android.util.Utils;

import app.database.BackupManager;

import java.security.NoSuchAlgorithmException;

public class PurchaseQueryListener implements IabHelper.QueryInventoryFinishedListener {
    public final CalvaZaMainActivity activity;

    public PurchaseQueryListener(CalvaZaMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        // Have we been disposed of in the meantime? If so, quit.
        if (activity.billingHelper == null) return;
        // Is it a failure?
        if (result.isFailure()) {
            return;
        }

        // Only the upgrade product is checked, and other purchases in the inventory are ignored.
        if (inv.hasPurchase(Constants.InAppPurchaseForUpgrade)) {

            // update in db
            Upgrade ug = new Upgrade();
            // The upgrade record always uses id 1.
            ug.setId(1);
            try {
                // The version field holds the SHA-1 hash of the product id. If SHA-1 is
                // unavailable the version stays unset, but the update below still runs.
                ug.setVersion(Utils.makeSHA1Hash(Constants.InAppPurchaseForUpgrade));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            BackupManager.getInstance().updateUpgradeTable(ug);

            // update in memory
            Utils.setFullVersionApp(true);

        }

    }
}
