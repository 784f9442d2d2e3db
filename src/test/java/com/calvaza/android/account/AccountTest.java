/*
 * Drives the account screens end to end against the stub server that WebJobs starts before each
 * test and stops after it: registering, logging out, a failed login and a recovered password, then
 * a silent re-login on a dropped session with stdout captured to check that the password never
 * reaches the request log. Each screen is reached by taking the intent the previous one started.
 * Results travel back by hand through openAccount, because the test plays the framework's part in
 * returning them. A third test checks that a timed message leaves no Timer thread behind.
 */
package com.calvaza.android.account;

import static com.calvaza.android.account.WebJobs.follow;
import static com.calvaza.android.account.WebJobs.lastDialogText;
import static com.calvaza.android.account.WebJobs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.calvaza.android.account.authentication.LoginActivity;
import com.calvaza.android.account.authentication.RegisterActivity;
import com.calvaza.android.account.index.AccountActivity;
import com.calvaza.android.tabs.main.MainActivity;
import com.calvaza.android.tabs.settings.SettingsActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.u31.StartRun;
import com.calvaza.android.ui.CustomDialogView;
import com.calvaza.stub.server.GuideWebServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;

import app.database.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 17: register, see the account, log out; log in (empty field, wrong password), recover the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Set fresh by startServer for every test and read afterwards for what the stub recorded:
     * users, handled requests and sent mails.
     */
    private GuideWebServer server;

    @Before
    public void startServer() throws Exception {
        server = WebJobs.startServer();
    }

    @After
    public void stopServer() throws Exception {
        WebJobs.stopServer(server);
    }

    @Test
    public void registerLogOutThenLogInAndRecoverThePassword() throws Exception {
        MainActivity main = (MainActivity) StartRun.followTo(StartRun.launch(), 15_000);
        main.findViewById(R.id.moreContainer).performClick();
        SettingsActivity settings = follow(main, SettingsActivity.class);

        // register from the login screen
        settings.accountButton.performClick();
        // peek leaves the intent queued, so follow, which takes it with getNextStartedActivity,
        // still finds it; the copy kept here is the request intent that openAccount later pairs
        // with LoginActivity's result.
        Intent toLogin = shadowOf(settings).peekNextStartedActivity();
        LoginActivity login = follow(settings, LoginActivity.class);
        login.signInButton.performClick();
        // Signing in with both fields empty answers with a dialog, and lastDialogText reads its
        // tvtitle view.
        assertEquals("Validation failed", lastDialogText());

        login.registerContainer.performClick();
        Intent toRegister = shadowOf(login).peekNextStartedActivity();
        RegisterActivity register = follow(login, RegisterActivity.class);
        register.usernameField.setText("walker");
        register.emailField.setText("walker@example.org");
        register.passwordField.setText("secret12");
        register.confirmPasswordField.setText("secret12");
        register.registerButton.performClick();
        // Registration answers asynchronously; waitUntil keeps idling the main looper, for up to
        // 20 seconds, until the screen finishes itself, and only then are its result code and
        // intent final.
        waitUntil("registration", register::isFinishing);
        // The register screen's result goes to login first, which finishes; login's result then
        // goes to Settings, which opens the account screen.
        AccountActivity account = openAccount(settings, toLogin, login, toRegister, register);

        assertEquals("walker", ((TextView) account.findViewById(R.id.accountUserName)).getText().toString());
        // Checks the stored side too: the stub server keeps the chosen screen name under the
        // e-mail address.
        assertEquals("walker", server.findUser("walker@example.org").screenName);

        // log out: back to Settings, logged out
        account.findViewById(R.id.accountLogoutButton).performClick();
        waitUntil("logout", account::isFinishing);
        settings = follow(account, SettingsActivity.class);
        // After logout, Settings reads 0 from the preference and its account button shows the
        // login label again.
        assertEquals(0, settings.prefs.getUserLoggedIn());
        assertEquals(settings.getString(R.string.settings_login), settings.accountButton.getText().toString());

        // log in: a wrong password, a recovered password, then in
        settings.accountButton.performClick();
        // A fresh request intent is needed, because the first one belonged to the earlier login
        // screen.
        toLogin = shadowOf(settings).peekNextStartedActivity();
        login = follow(settings, LoginActivity.class);
        login.usernameField.setText("walker@example.org");
        login.passwordField.setText("wrong12");
        login.signInButton.performClick();
        // lastDialogText may still show an older dialog, or nothing, until the server replies, so
        // the test waits for this exact text instead of asserting at once.
        waitUntil("the login's answer", () -> "Invalid login or password".equals(lastDialogText()));

        // Forgot password opens a dialog that asks for the username; its OK button sends the
        // recovery request.
        login.forgotPasswordView.performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etmessage)).setText("walker");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnok).performClick();
        waitUntil("the recovery's answer", () -> "Done.".equals(lastDialogText()));
        // Each sent mail is recorded as an array holding the recipient first and the body second:
        // exactly one mail, to the registered address, carrying the password set at registration.
        assertEquals(1, server.sentMails.size());
        assertEquals("walker@example.org", server.sentMails.get(0)[0]);
        assertTrue(server.sentMails.get(0)[1].contains("secret12"));

        login.usernameField.setText("walker@example.org");
        login.passwordField.setText("secret12");
        login.signInButton.performClick();
        waitUntil("login", login::isFinishing);
        // Null register arguments skip the step that hands RegisterActivity's result down, since
        // this path never opened that screen.
        account = openAccount(settings, toLogin, login, null, null);
        assertEquals("walker", ((TextView) account.findViewById(R.id.accountUserName)).getText().toString());
    }

    /**
     * A password of 16 or more characters signs in on a local session the server has dropped; an
     * hour on, the account screen logs in again with it. No request's log line shows it.
     */
    @Test
    public void longPasswordSignsInOnADroppedSessionAndStaysOutOfTheLog() throws Exception {
        String password = "a long pass phrase";
        server.addUser("walker@example.org", "walker", password);
        MainActivity main = (MainActivity) StartRun.followTo(StartRun.launch(), 15_000);
        // A session id the stub server does not know is stored first, so the sign-in runs on a
        // session the server has dropped.
        new PrefsStore(main).persistSid("dropped");
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captures stdout with autoflush on, so each request log line lands in the buffer as it is
        // printed; the finally block restores the real stream even when a wait times out.
        System.setOut(new PrintStream(log, true));
        try {
            AccountActivity account = WebJobs.logIn(main, "walker@example.org", password);
            // Writing "1" as SID_TIME and then resuming the account screen leads to one more
            // acc_login request, the third the server has handled in this test; the wait counts
            // them in server.handled rather than sleeping.
            account.session.editor.putString("SID_TIME", "1").commit();
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(account);
            waitUntil("the silent login", () -> Collections.frequency(server.handled, "acc_login") == 3);
        } finally {
            System.setOut(out);
        }
        // The positive check proves the log really was captured, so the check that the password is
        // absent cannot pass on an empty buffer.
        assertTrue(log.toString().contains("--HTTP@W SEND-- params: "));
        assertFalse(log.toString().contains(password));
    }

    @Test
    public void aMessageDismissedByItsTimerLeavesNoTimerRunning() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The baseline is taken before the dialog exists, so Timer threads left by earlier tests
        // in the same JVM do not count against this one.
        long timers = timerThreads();
        // delay is called with 0; the wait passes only once the count of Timer threads is back at
        // the baseline, within waitUntil's 20 seconds.
        new CustomDialogView(screen, "Saved", R.layout.dialog_top_slider_msg).delay(0);
        waitUntil("the timer to end", () -> timerThreads() == timers);
    }

    private static long timerThreads() {
        // Unnamed java.util.Timer threads are named Timer- followed by a number, so this counts
        // the live timer threads of the whole JVM, not just this test's.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** Hands the screens' results back down to Settings, which opens the account. */
    private static AccountActivity openAccount(SettingsActivity settings, Intent toLogin, LoginActivity login,
                                               Intent toRegister, RegisterActivity register) {
        // Only the registration path sends RegisterActivity's result to login, and login is
        // expected to finish on receiving it, before its own result exists.
        if (register != null) {
            shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
            assertTrue(login.isFinishing());
        }
        // receiveResult needs the original request intent to match the result to the call Settings
        // made; follow then asserts that Settings started AccountActivity.
        shadowOf(settings).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        return follow(settings, AccountActivity.class);
    }
}
