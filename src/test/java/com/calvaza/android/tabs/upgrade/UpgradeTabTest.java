/*
 * Checks how the lite or full state of the app shows at start and on the upgrade screen. The
 * full-version flag in Utils and the test purchase in IabHelper are static, and the app reads them
 * at launch. So each test sets them before StartRun.launch and clears them before and after it
 * runs. The promo test points the app at a local GuideWebServer through a system property, and
 * reads the server's handled list to see which requests arrived and in what order.
 */
package com.calvaza.android.tabs.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calvaza.android.tabs.city.CityOsmMapActivity;
import com.calvaza.android.tabs.main.MainActivity;
import com.calvaza.android.tabs.main.self_guided.SfgAllaTixViewActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.u31.StartRun;
import com.calvaza.android.util.Constants;
import com.calvaza.android.util.Iab.IabHelper;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.core.WebService;
import com.calvaza.stub.server.GuideWebServer;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKCoordinateRegion;

import app.database.PrefsStore;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 20: the upgrade tab (promo code, purchase) and the full version restored at the next start. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTabTest {

    /**
     * Cleared here as well as after each test, so a flag left set by any earlier test cannot make
     * this start a full one.
     */
    @Before
    public void freshStart() {
        Utils.setFullVersionApp(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void resetStatics() {
        IabHelper.setTestPurchase(null);
        Utils.setFullVersionApp(false);
    }

    @Test
    public void unpaidStartStaysLite() throws Exception {
        MainActivity main = (MainActivity) StartRun.followTo(StartRun.launch(), 15_000);

        assertFalse(Utils.isFullVersionApp());
        // A lite start keeps both the upgrade tab and the ad view visible.
        assertEquals(View.VISIBLE, main.tabBar.findViewById(R.id.upgradeContainer).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.adsView).getVisibility());
    }

    @Test
    public void promoCodeIsRefusedByTheServerAndAnEmptyOneIsAskedFor() throws Exception {
        // Port 0 lets the system pick a free port; getUrl then gives the address with the port
        // actually bound.
        GuideWebServer server = GuideWebServer.start(0);
        // WebService reads this property for its server address; the finally block clears it so
        // later tests do not use this server.
        System.setProperty(WebService.SERVER_URL_PROPERTY, server.getUrl());
        try {
            MainActivity main = (MainActivity) StartRun.followTo(StartRun.launch(), 15_000);
            main.tabBar.findViewById(R.id.upgradeContainer).performClick();
            UpgradeActivity upgrade = (UpgradeActivity) follow(main);

            // The field is still empty, so the screen only asks for a code; the empty handled list
            // shows that no request was sent.
            upgrade.findViewById(R.id.promoCodeButton).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Please enter a promo code.", shadowOf(dialog).getMessage().toString());
            dialog.dismiss();
            assertTrue(server.handled.isEmpty());

            upgrade.promoCodeField.setText("SPRING24");
            upgrade.findViewById(R.id.promoCodeButton).performClick();
            // The request runs off the main thread, so the loop keeps idling the main looper until
            // a status appears or 20 seconds pass; on timeout the status is still empty and the
            // next assertion fails.
            long deadline = System.currentTimeMillis() + 20_000;
            while (upgrade.statusView.getText().length() == 0 && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals("The promo code was not accepted.", upgrade.statusView.getText().toString());
            // asked with a session (the app authenticated first), so it is the code that was refused
            assertEquals(List.of("check_promo_city", "auth", "check_promo_city"), server.handled);
            assertFalse(Utils.isFullVersionApp());
            // A refused code leaves no promo code saved in the preferences.
            assertEquals("", new PrefsStore(upgrade).getPromoCode());
        } finally {
            System.clearProperty(WebService.SERVER_URL_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void boughtUpgradeIsRestoredAtTheNextStart() throws Exception {
        // the store now holds the purchase; the app learns it at its next start
        IabHelper.setTestPurchase(Constants.InAppPurchaseForUpgrade);
        // Launched only after the purchase is set, because the start is where the purchase is
        // read.
        MainActivity main = (MainActivity) StartRun.followTo(StartRun.launch(), 15_000);

        assertTrue(Utils.isFullVersionApp());
        // With the full version, the upgrade tab and the ad view are GONE, not merely hidden.
        assertEquals(View.GONE, main.tabBar.findViewById(R.id.upgradeContainer).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adsView).getVisibility());

        // the city map zooms in past the lite version's 16
        main.tabBar.findViewById(R.id.cityMapContainer).performClick();
        CityOsmMapActivity map = (CityOsmMapActivity) follow(main);
        shadowOf(Looper.getMainLooper()).idle();
        map.mapSurfaceView.changeMapVisibleRegion(new SKCoordinateRegion(new SKCoordinate(48.2016, 11.9008), 19), false);
        // A delta of 0 needs the zoom to be exactly 19, so any cap below 19 fails here.
        assertEquals(19f, map.mapSurfaceView.getZoomLevel(), 0f);

        // a sight's full description, the address included
        Activity sight = Robolectric.buildActivity(SfgAllaTixViewActivity.class,
                new Intent(main, SfgAllaTixViewActivity.class).putExtra("sightId", 1)).setup().get();
        // The expected text ends with the sight's address, which the full version adds after the
        // description.
        assertEquals("The oldest church in town, with a tall brick tower you can climb on weekends. Address: Church Lane 1",
                ((TextView) sight.findViewById(R.id.tvSightDescription)).getText().toString());
    }

    /**
     * Takes the next intent the screen started (removing it from the queue) and builds that screen
     * through setup().
     */
    private static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
