/*
 * Drives single screens under Robolectric through the same entry their callers use. A test builds
 * the caller, triggers the call, takes the started intent through started, and builds the next
 * activity from that intent. It then checks that screen's views, dialogs, stored preferences or
 * static flags. setUp returns the static fields of Utils and CWActivity to a fresh-start state
 * before each test, since static values can carry from one test into the next. idle runs work
 * queued on the main looper and is called wherever a result appears only after such work.
 */
package com.calvaza.android.u31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calvaza.android.account.authentication.LoginActivity;
import com.calvaza.android.account.backup.BackupActivity;
import com.calvaza.android.account.index.AccountActivity;
import com.calvaza.android.account.retrieve.RetrieveActivity;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.tabs.city.CityOsmHelpDialogActivity;
import com.calvaza.android.tabs.main.MainActivity;
import com.calvaza.android.tabs.main.custom_walk.CWActivity;
import com.calvaza.android.tabs.main.custom_walk.CWNameActivity;
import com.calvaza.android.tabs.main.custom_walk.CWSelectAttractionsActivity;
import com.calvaza.android.tabs.main.custom_walk.CWSelectStartPointActivity;
import com.calvaza.android.tabs.main.custom_walk.CWViewWalkRouteActivity;
import com.calvaza.android.tabs.main.helpers.GalleryViewActivity;
import com.calvaza.android.tabs.settings.SettingsActivity;
import com.calvaza.android.tabs.upgrade.UpgradeActivity;
import com.calvaza.android.util.Utils;

import app.database.BackupManager;
import app.database.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Each screen opened the way its caller opens it, checked by what it shows or starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // App-wide state the screens share, as at a fresh start
        Utils.setFullVersionApp(false);
        // The custom-walk steps share these static fields, so they are cleared here to start each
        // test with no walk in progress and no edit mode.
        CWActivity.customTour = null;
        CWActivity.editMode = false;
        CWActivity.editedTour = null;
        CWActivity.closedByDialog = false;
        CWActivity.needsReload = false;
    }

    private static void idle() {
        // Runs the tasks currently due on the main looper; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent the activity started last, checked to name the expected screen. */
    private static Intent started(Activity activity, Class<? extends Activity> screen) {
        // getNextStartedActivity removes the intent it returns, so successive calls see successive
        // starts in order. accountShowsTheUserAndOpensBackupAndRetrieve relies on this to check
        // the backup start and then the retrieve start. With no start queued it returns null, and
        // assertNotNull fails.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(View root, int id) {
        // Assumes the id exists and is a TextView: a missing view throws a NullPointerException
        // rather than giving an assertion message.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void nameStepRefusesAnEmptyName() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calls the main screen's handler directly instead of clicking, then builds the name step
        // from the intent it started, so the extras reach that screen as they would in the app.
        main.onCustomTourSelected(0);
        Intent intent = started(main, CWNameActivity.class);
        CWNameActivity activity = Robolectric.buildActivity(CWNameActivity.class, intent).setup().get();
        assertEquals("Name Your Walk", text(activity, R.id.cwTitle));

        // With the name field still empty, Next must only show the notice dialog, and the
        // assertNull confirms that no activity was started.
        activity.findViewById(R.id.cwNext).performClick();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(notice);
        assertEquals("Please enter a name for the walk.", shadowOf(notice).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((TextView) activity.findViewById(R.id.cwNameField)).setText("Evening Walk");
        activity.findViewById(R.id.cwNext).performClick();
        started(activity, CWSelectAttractionsActivity.class);
    }

    @Test
    public void startPointStepMakesTheTappedSightTheFirst() {
        // what the earlier steps leave: a new custom walk holding the chosen sights
        Tour walk = new Tour();
        walk.setCustomTour(true);
        // Copies the sights that BackupManager returns for tour 10 into a new custom tour, then
        // puts that tour in CWActivity.customTour before the start-point screen is built.
        walk.getTourSights().addAll(BackupManager.getInstance(app).getTour(10).getTourSights());
        CWActivity.customTour = walk;

        CWSelectStartPointActivity activity = Robolectric.buildActivity(CWSelectStartPointActivity.class,
                new Intent(app, CWSelectStartPointActivity.class)).setup().get();
        // Lets queued main-looper work run before the list rows are read.
        idle();
        ListView list = activity.findViewById(R.id.cwSightList);
        assertEquals(3, list.getCount());
        assertEquals("1. St. Anne's Church", text(list.getChildAt(0), R.id.cwSightName));
        assertEquals("3. Market Square", text(list.getChildAt(2), R.id.cwSightName));

        // Tapping row 2 (position 2, id 2) must move Market Square to the top and renumber the
        // rest, so St. Anne's Church goes from "1." to "2.".
        list.performItemClick(list.getChildAt(2), 2, 2);
        idle();
        assertEquals("1. Market Square", text(list.getChildAt(0), R.id.cwSightName));
        assertEquals("2. St. Anne's Church", text(list.getChildAt(1), R.id.cwSightName));

        activity.findViewById(R.id.cwNext).performClick();
        started(activity, CWViewWalkRouteActivity.class);
    }

    @Test
    public void galleryOpensAtTheTappedPhoto() {
        // as the discovery walk screen does
        GalleryViewActivity.setDiscoveryList(BackupManager.getInstance(app).getDiscoveryWalkGallery(20));
        // Index 1 must open the pager on the second of the three gallery items, whose caption is
        // "Old chapel".
        Intent intent = new Intent(app, GalleryViewActivity.class).putExtra("index", 1);
        GalleryViewActivity activity = Robolectric.buildActivity(GalleryViewActivity.class, intent).setup().get();

        ViewPager pager = activity.findViewById(R.id.galleryPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Old chapel", text(activity, R.id.galleryCaption));
    }

    @Test
    public void upgradePurchaseIsAnsweredUnpaid() {
        // as a feature of the full version sends it
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Called with true, as a full-version feature calls it, and the upgrade screen must then
        // show upgradeLockedFeature.
        Utils.openUpgradeActivity(main, true);
        Intent intent = started(main, UpgradeActivity.class);
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.upgradeLockedFeature).getVisibility());

        View buy = activity.findViewById(R.id.upgradeBuyButton);
        assertTrue(buy.isEnabled());
        // The idle lets queued work run before the status is read. setUp made the app the free
        // version, and the last assert confirms that the unpaid answer left it so.
        buy.performClick();
        idle();

        assertEquals("The purchase was not completed, so this is still the free version.",
                text(activity, R.id.upgradeStatus));
        assertFalse(Utils.isFullVersionApp());
    }

    @Test
    public void settingsStoreTheUnitAndOpenTheLogin() {
        // from the "more" tab
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.moreContainer).performClick();
        Intent intent = started(main, SettingsActivity.class);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

        // The choice must be stored at once: a new PrefsStore reads km mode back as off.
        activity.findViewById(R.id.distanceMilesRadio).performClick();
        assertFalse(new PrefsStore(app).isKmModeOn());

        TextView account = activity.findViewById(R.id.accountButton);
        // This test stores no login, and with that the button reads "Log in" and opens
        // LoginActivity.
        assertEquals("Log in", account.getText().toString());
        account.performClick();
        started(activity, LoginActivity.class);
    }

    @Test
    public void accountShowsTheUserAndOpensBackupAndRetrieve() {
        PrefsStore prefs = new PrefsStore(app);
        // The login state and user name are stored before the screen is built, and the screen must
        // then show that name.
        prefs.setUserLoggedIn(1);
        prefs.setUserName("anna");
        // offline, so no request leaves the screen
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals("anna", text(activity, R.id.accountUserName));

        activity.findViewById(R.id.accountBackupButton).performClick();
        started(activity, BackupActivity.class);
        activity.findViewById(R.id.accountRetrieveButton).performClick();
        // Retrieve must be started with a "bundle" extra, whereas backup is checked only for its
        // target.
        assertNotNull(started(activity, RetrieveActivity.class).getBundleExtra("bundle"));
    }

    @Test
    public void cityMapHelpClosesOnItsButton() {
        // Built with no caller intent, which the help screen does not need to close.
        CityOsmHelpDialogActivity activity = Robolectric.buildActivity(CityOsmHelpDialogActivity.class).setup().get();

        activity.findViewById(R.id.closeButton).performClick();
        assertTrue(activity.isFinishing());
    }
}
