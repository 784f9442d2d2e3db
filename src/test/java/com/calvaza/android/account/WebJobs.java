package com.calvaza.android.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.calvaza.android.account.authentication.LoginActivity;
import com.calvaza.android.account.index.AccountActivity;
import com.calvaza.android.tabs.attractions.AttractionsActivity;
import com.calvaza.android.tabs.city.CityOsmMapActivity;
import com.calvaza.android.tabs.main.MainActivity;
import com.calvaza.android.tabs.main.custom_walk.CsLocManageActivity;
import com.calvaza.android.tabs.main.custom_walk.CsLocViewActivity;
import com.calvaza.android.tabs.main.helpers.QuadeLorViewBaseActivity;
import com.calvaza.android.tabs.settings.SettingsActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.core.WebService;
import com.calvaza.stub.server.GuideWebServer;

import java.util.function.BooleanSupplier;

import app.database.BackupManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What the web jobs' tests share: the replacement server on 127.0.0.1 and waiting for replies. */
public final class WebJobs {

    private WebJobs() {
    }

    /** Starts the replacement server on a free port and points the app's setting at it. */
    public static GuideWebServer startServer() throws Exception {
        GuideWebServer server = GuideWebServer.start(0);
        System.setProperty(WebService.SERVER_URL_PROPERTY, server.getUrl());
        return server;
    }

    /** Stops the server and puts back the static state these jobs change (it outlives a test). */
    public static void stopServer(GuideWebServer server) throws Exception {
        System.clearProperty(WebService.SERVER_URL_PROPERTY);
        server.stop();
        resetStatics();
    }

    public static void resetStatics() {
        Utils.setCurrentCity(null, null);
        BackupManager.cities = null;
        MainActivity.needsRefresh = false;
        AttractionsActivity.forceRefresh = false;
        QuadeLorViewBaseActivity.forceRefresh = false;
        CsLocViewActivity.refreshRequested = false;
        CsLocManageActivity.refreshRequested = false;
        CityOsmMapActivity.PoiState.initAction = 0;
        CityOsmMapActivity.PoiState.initSightId = 0;
    }

    /** Runs posted work (AsyncTasks answer on the main looper) until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The title text of the last dialog shown (CustomDialogView's message). */
    public static String lastDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog == null ? null : (TextView) dialog.findViewById(R.id.tvtitle);
        return title == null ? null : title.getText().toString();
    }

    /**
     * From the walks tab: the "more" tab, its account button, the login screen with an existing
     * account, and the account screen Settings opens afterwards.
     */
    public static AccountActivity logIn(MainActivity main, String email, String password) throws Exception {
        main.findViewById(R.id.moreContainer).performClick();
        SettingsActivity settings = follow(main, SettingsActivity.class);
        settings.accountButton.performClick();
        Intent toLogin = shadowOf(settings).peekNextStartedActivity();
        LoginActivity login = follow(settings, LoginActivity.class);
        login.usernameField.setText(email);
        login.passwordField.setText(password);
        login.signInButton.performClick();
        waitUntil("login", login::isFinishing);
        shadowOf(settings).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        return follow(settings, AccountActivity.class);
    }

    /** Opens the activity that the given one started last. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError(from.getClass().getSimpleName() + " did not start " + type.getSimpleName() + ": " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
