package com.calvaza.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.database.BackupManager;
import app.dialog.PurchaseQueryListener;

import com.calvaza.android.common.CalvaZaMainActivity;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.util.Iab.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The full-version restore and the hash it compares (issue 5). */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @After
    public void tearDown() {
        IabHelper.setTestPurchase(null);
        Utils.setFullVersionApp(false);
    }

    @Test
    public void makesSha1Hex() throws Exception {
        // FIPS 180 test vector
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Utils.makeSHA1Hash("abc"));
    }

    @Test
    public void restoresFullVersionOnlyFromThePurchaseRecord() {
        // the launcher's store query, as CalvaZaMainActivity.onCreate makes it
        CalvaZaMainActivity activity = Robolectric.buildActivity(CalvaZaMainActivity.class).get();
        activity.billingHelper = new IabHelper(activity, "");

        // nothing bought: the store answers unpaid, the shipped upgrade table is empty
        activity.billingHelper.queryInventoryAsync(new PurchaseQueryListener(activity));
        shadowOf(Looper.getMainLooper()).idle();
        Utils.checkAppVersion();
        assertFalse(Utils.isFullVersionApp());

        // a row that is not the purchase's hash
        Upgrade other = new Upgrade();
        other.setId(1);
        other.setVersion("0000");
        assertTrue(BackupManager.getInstance().updateUpgradeTable(other));
        Utils.checkAppVersion();
        assertFalse(Utils.isFullVersionApp());

        // the purchase, recorded by the listener; restored after a restart
        IabHelper.setTestPurchase(Constants.InAppPurchaseForUpgrade);
        activity.billingHelper.queryInventoryAsync(new PurchaseQueryListener(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Utils.isFullVersionApp());
        Utils.setFullVersionApp(false);
        Utils.checkAppVersion();
        assertTrue(Utils.isFullVersionApp());
    }
}
