/*
 * Runs the sign-up screen. The register button checks connectivity, then the username, e-mail,
 * password and confirmation in that order, showing a message dialog and stopping at the first
 * failure. When every check passes, it sends the registration at once if PrefsStore holds a
 * session id; otherwise it only requests authentication. The "from" extra decides whether the
 * sign-in link finishes back or opens a LoginActivity for result, and a result code of 1 from that
 * LoginActivity closes this screen as well. The terms link opens Utils.TermsAndCondUrl in a
 * browser.
 */
package com.calvaza.android.account.authentication;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvaza.android.u31.R;
import com.calvaza.android.util.Constants;
import com.calvaza.android.util.StringUtils;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.WebManager;

import app.database.PrefsStore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends Activity {

	public EditText usernameField, emailField, passwordField,
			confirmPasswordField;
	public Button registerButton;
	public LinearLayout signInContainer;
	public TextView termsView, alreadyRegisteredView, signInView;
	public ImageView backButton;

	public PrefsStore userSession;
	public String fromScreen = "";

	/**
	 * Sends the trimmed e-mail, password and username with two empty values under request code 32.
	 * It reads the fields itself and does no checks of its own, so the button's validation must
	 * run first.
	 */
	public void registerAccount() {

		WebManager
				.getInstance()
				.register(RegisterActivity.this,
						emailField.getText().toString().trim(),
						passwordField.getText().toString().trim(),
						usernameField.getText().toString().trim(), "", "", 32);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 is the LoginActivity opened from the sign-in link. Only result code 1
		// closes this screen; LoginActivity's other success code, 2, leaves it open.
		if (requestCode == 1) {
			if (resultCode == 1) {
				setResult(resultCode, new Intent());
				finish();
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_register);

			userSession = new PrefsStore(this);

			if (getIntent().hasExtra("from")) {
				fromScreen = getIntent().getExtras().getString("from");
			}

			RegisterActivity.this.usernameField = findViewById(R.id.etUsername);

			RegisterActivity.this.emailField = findViewById(R.id.etEmail);

			RegisterActivity.this.passwordField = findViewById(R.id.etPassword);

			RegisterActivity.this.confirmPasswordField = findViewById(R.id.etRePassword);

			RegisterActivity.this.signInContainer = findViewById(R.id.lldosignin);

			RegisterActivity.this.backButton = findViewById(R.id.ivBack);

			RegisterActivity.this.termsView = findViewById(R.id.tvterms);

			RegisterActivity.this.alreadyRegisteredView = findViewById(R.id.alReadyRegister);

			RegisterActivity.this.signInView = findViewById(R.id.tvSignin);

			RegisterActivity.this.registerButton = findViewById(R.id.btnregister);

			usernameField.setTypeface(Utils.Roboto_Regular);
			emailField.setTypeface(Utils.Roboto_Regular);
			passwordField.setTypeface(Utils.Roboto_Regular);
			confirmPasswordField.setTypeface(Utils.Roboto_Regular);
			registerButton.setTypeface(Utils.Roboto_Bold);
			termsView.setTypeface(Utils.Roboto_Regular);
			alreadyRegisteredView.setTypeface(Utils.Roboto_Regular);
			signInView.setTypeface(Utils.Roboto_Bold);

			termsView.setText(Utils.HtmlToSpanned("By signing up, you accept our <u>Terms of Services</u>"));

			registerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Utils.isNetworkAvailable(RegisterActivity.this)) {
						String sid_ = userSession.getPersistSid();
						String username = usernameField.getText().toString()
								.trim();
						String pswd = passwordField.getText().toString().trim();

						String email_ = emailField.getText().toString().trim();

						if (StringUtils.isEmpty(username)) {
							Utils.ShowCustomDialog(RegisterActivity.this,"User name is empty",R.layout.dialog_top_slider_msg);
							return;
						}
						// Length is checked before the pattern so a short name gets its own
						// message; for example "ab" stops here.
						if (username.length() < 3) {
							Utils.ShowCustomDialog(RegisterActivity.this,"Username must be minimum 3 characters",R.layout.dialog_top_slider_msg);
							return;
						}

						// matches() needs the whole name to fit: 3 to 40 word characters or
						// hyphens. So "john_doe" passes, "john doe" fails on the space, and a
						// 41-character name fails on length. Underscore and hyphen pass even
						// though the message mentions only letters and digits.
						Pattern pattern = Pattern.compile("^[\\w-]{3,40}",
								Pattern.CASE_INSENSITIVE);
						Matcher matcher = pattern.matcher(username);
						if (!matcher.matches()) {
							Utils.ShowCustomDialog(RegisterActivity.this,"Invalid \"Username\", it should contain only letters and/or digits.",R.layout.dialog_top_slider_msg);
							return;
						}

						if (StringUtils.isEmpty(email_)) {
							Utils.ShowCustomDialog(RegisterActivity.this,"E-mail address is empty",R.layout.dialog_top_slider_msg);
							return;
						}

						pattern = Pattern.compile(
								"^[\\w-+]+(\\.[\\w-+]+)*@([a-z0-9-]+\\.)+([a-z]{2,6})$",
								Pattern.CASE_INSENSITIVE);
						matcher = pattern.matcher(email_);
						if (!matcher.matches()) {
							Utils.ShowCustomDialog(RegisterActivity.this,"E-mail address is invalid",R.layout.dialog_top_slider_msg);
							return;
						}

						// Any whitespace anywhere in the password rejects it. The next check
						// rejects every other non-alphanumeric character with the same message.
						pattern = Pattern.compile("[\\s]",
								Pattern.CASE_INSENSITIVE);
						matcher = pattern.matcher(pswd);
						if (matcher.find()) {
							Utils.ShowCustomDialog(RegisterActivity.this,"Invalid \"Password\", it should contain only letters and/or digits.",R.layout.dialog_top_slider_msg);
							return;
						}

						// With CASE_INSENSITIVE, any character outside ASCII letters and digits is
						// found, so "Abc123" passes and "abc-123" fails.
						pattern = Pattern.compile("[^a-z0-9]",
								Pattern.CASE_INSENSITIVE);
						matcher = pattern.matcher(pswd);
						if (matcher.find()) {
							Utils.ShowCustomDialog(RegisterActivity.this,"Invalid \"Password\", it should contain only letters and/or digits.",R.layout.dialog_top_slider_msg);
							return;
						}
						// An empty password gets past both pattern checks because find() has
						// nothing to find. It is caught here and reported with the length message.
						if (StringUtils.isEmpty(pswd)) {
							Utils.ShowCustomDialog(RegisterActivity.this,"Password must be minimum 6 characters",R.layout.dialog_top_slider_msg);
							return;
						}
						// For example, "abc12" passes the character checks but fails here with 5
						// characters.
						if (pswd.length() < 6) {
							Utils.ShowCustomDialog(RegisterActivity.this,"Password must be minimum 6 characters",R.layout.dialog_top_slider_msg);
							return;
						}
						// The confirmation is trimmed the same way before comparing, so
						// surrounding spaces in it do not cause a mismatch.
						if (!pswd.equals(confirmPasswordField.getText()
								.toString().trim())) {
							Utils.ShowCustomDialog(
									RegisterActivity.this,
									"Password fields do not match",R.layout.dialog_top_slider_msg);
							return;
						}
						// Without a session id only the authentication request goes out.
						// registerAccount is called from here only when an id is already stored.
						if (sid_.equals("")) {

							WebManager.getInstance().getauthenticate(
									RegisterActivity.this, Constants.REQUEST_FOR_AUTHENTICATION, false);

						} else {
							registerAccount();
						}

					} else {
						Utils.ShowCustomDialog(RegisterActivity.this,"NO INTERNET CONNECTION",R.layout.dialog_top_slider_msg);
		            }
				}
			});

			signInContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no "from" extra, as when LoginActivity opens this screen, finishing
					// returns to it. Otherwise a LoginActivity is opened with "from" set to
					// "register", so its register link finishes back here instead of opening
					// another RegisterActivity.
					if (StringUtils.isEmpty(fromScreen)) {
						finish();
						overridePendingTransition(R.anim.right, R.anim.left);
					} else {

						Intent i = new Intent(RegisterActivity.this,LoginActivity.class);
						i.putExtra("from", "register");
						startActivityForResult(i, 1);
						overridePendingTransition(R.anim.right, R.anim.left);
					}
				}
			});

			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			termsView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// First tries the browser launcher component named in the string, with the
					// terms URL as data. If that component is not installed, startActivity throws
					// ActivityNotFoundException and a plain ACTION_VIEW intent lets the system
					// pick a handler.
					try {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.setComponent(ComponentName .unflattenFromString("com.android.chrome/com.android.chrome.Main"));
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.setData(Uri.parse(Utils.TermsAndCondUrl));
						startActivity(intent);

					} catch (ActivityNotFoundException e) {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.TermsAndCondUrl));
						startActivity(i);
					}
				}
			});
	}



}
