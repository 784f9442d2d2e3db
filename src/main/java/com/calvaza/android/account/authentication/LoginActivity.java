/*
 * Runs the sign-in screen. A tap on the sign-in button checks connectivity and that both trimmed
 * fields are non-empty. If PrefsStore holds a session id it logs in directly; otherwise it stores
 * the credentials and requests authentication first. processResponse dispatches on the request
 * code it is given: 1 for authentication, 31 for login and 34 for account recovery. pendingAction
 * remembers whether 31 or 34 is sent again once authentication succeeds, and is set whenever a
 * response carries status -1. The screen also opens RegisterActivity for result and forwards a
 * result code of 1 from it.
 */
package com.calvaza.android.account.authentication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvaza.android.u31.R;
import com.calvaza.android.util.StringUtils;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.WebManager;
import com.calvaza.android.entity.BaseDo;
import com.calvaza.android.entity.LoginDo;
import com.calvaza.android.web.response.PasswordRecoveryResponse;

import app.database.PrefsStore;

public class LoginActivity extends Activity {

	public TextView forgotPasswordView;
	public Button signInButton;
	public EditText usernameField, passwordField;
	public LinearLayout registerContainer;
	public TextView alreadyRegisteredView, registerNowView;
	public ImageView backButton;

	public PrefsStore userSession;
	/**
	 * Read when a recovery request is resent after authentication, and emptied after a successful
	 * recovery; nothing in this class assigns it otherwise.
	 */
	public static String recoveryEmail;

	/**
	 * Starts at 31 so that an authentication reply triggered straight from the sign-in button,
	 * when no session id was stored, is followed by a login.
	 */
	public int pendingAction = 31;

	/**
	 * Holds the "from" extra. RegisterActivity sets it to "register" when it opens this screen,
	 * and a non-empty value makes the register link finish back instead of opening another
	 * RegisterActivity.
	 */
	public String fromScreen = "";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 is the RegisterActivity launch. A result code of 1 from it is passed on
		// unchanged and this screen closes too, so both screens unwind together.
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

		setContentView(R.layout.activity_signin);

			if (getIntent().hasExtra("from")) {
				fromScreen = getIntent().getExtras().getString("from");
			}

			userSession = new PrefsStore(this);

			LoginActivity.this.usernameField = findViewById(R.id.etUsername);
			LoginActivity.this.passwordField = findViewById(R.id.etPassword);
			LoginActivity.this.forgotPasswordView = findViewById(R.id.etforgotpassword);
			LoginActivity.this.alreadyRegisteredView = findViewById(R.id.alReadyRegister);
			LoginActivity.this.registerNowView = findViewById(R.id.tvRegisterNow);

			LinearLayout loginRootContainer = findViewById(R.id.login_root_container);

			LoginActivity.this.signInButton = findViewById(R.id.btnsignin);

			usernameField.setTypeface(Utils.Roboto_Regular);
			passwordField.setTypeface(Utils.Roboto_Regular);
			forgotPasswordView.setTypeface(Utils.Roboto_Regular);
			alreadyRegisteredView.setTypeface(Utils.Roboto_Regular);
			registerNowView.setTypeface(Utils.Roboto_Bold);
			signInButton.setTypeface(Utils.Roboto_Bold);

			LoginActivity.this.registerContainer = findViewById(R.id.lldoregister);

			LoginActivity.this.backButton = findViewById(R.id.ivBack);

			signInButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (Utils.isNetworkAvailable(LoginActivity.this)) {
						String sid_ = userSession.getPersistSid();
						String username = usernameField.getText().toString()
								.trim();
						String pswd = passwordField.getText().toString()
								.trim();
						if (!StringUtils.isEmpty(username)
								&& !StringUtils.isEmpty(pswd)) {
							// With no stored session id, the credentials are saved first and only
							// authentication is requested. The login follows in processResponse
							// under request code 1 with pendingAction 31, which reads the fields
							// again.
							if (sid_.equals("")) {
								userSession.setUserName(username);
								userSession.setUserPassword(pswd);
								WebManager.getInstance().authenticate(
										LoginActivity.this, 1, true);
							} else {

								if (!username.equals("") && !pswd.equals("")) {

									WebManager
											.getInstance()
											.login(LoginActivity.this,
													username, pswd, 31);

								}
							}

						} else {
							Utils.ShowCustomDialog(LoginActivity.this,
									"Validation failed",
									R.layout.dialog_top_slider_msg);
						}
					} else {
						Utils.ShowCustomDialog(LoginActivity.this,
								"NO INTERNET CONNECTION",R.layout.dialog_top_slider_msg);
					}

				}
			});

			forgotPasswordView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					 Utils.ShowCustomDialog(LoginActivity.this,"Enter your email or username and you will receive your password at the email address registered to your account.", R.layout.dialog_user_forgot_password);
				}
			});

			registerContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no "from" extra this screen opens RegisterActivity for result under
					// code 1. When RegisterActivity opened this screen, finishing returns to it
					// rather than stacking a second one.
					if (StringUtils.isEmpty(fromScreen)) {

						Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
						startActivityForResult(i, 1);
						overridePendingTransition(R.anim.right, R.anim.left);

					} else {
						finish();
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
	}
	public <T> void processResponse(T result, int requestCode) {
		// Null results are dropped. Anything else is routed by request code, and a result of an
		// unexpected type for its code is ignored.
		if (result != null && result != "") {

			if (requestCode == 1) {
				if (result instanceof BaseDo) {
					// The BaseDo status is compared as a string. Only "1" replays the pending
					// action; any other value does nothing.
					if (((BaseDo) result).getStatus().equals("1")) {
						switch (pendingAction) {
							case 31: {
								// as typed: a sign-in on a session the server dropped stored neither
								WebManager.getInstance().login(LoginActivity.this,
										usernameField.getText().toString().trim(),
										passwordField.getText().toString().trim(), 31);
								break;
							}
							case 34: {
								WebManager.getInstance().account_recovery(
										LoginActivity.this, recoveryEmail, 34);
								break;
							}
							default: {
								break;
							}

						}
					}
				}
			} else if (requestCode == 31) {
				if (result instanceof LoginDo) {
					LoginDo response = (LoginDo) result;

					// Statuses 1 and 2 both count as success. The status itself becomes the result
					// code, so a caller sees 1 or 2.
					if (response.getStatus() == 1
							|| response.getStatus() == 2) {

						Intent returnIntent = new Intent();
						returnIntent.putExtra("value","login");

						// The stored user name is the server's screen name, which may differ from
						// what was typed, while the stored password comes from the field.
						userSession.setUserName(response.getScreen_name());
						userSession.setUserPassword(passwordField.getText().toString().trim());
						userSession.setUserLoggedIn(1);
						userSession.setUserPremium(response.getUserPremium());

						// Only a premium flag of 1 stores the expiry date and turns on the full
						// version; any other value only records the flag.
						if(response.getUserPremium()==1) {
							userSession.setUserPremiumExpDate(response.getPremiumExpirationDate());
							Utils.setFullVersionApp(true);
						}
						setResult(response.getStatus(), returnIntent);
						finish();

					} else if (response.getStatus() == -1) {
						// Status -1 means the session must be renewed: authentication is
						// requested, and the login is resent when that request's "1" reply
						// arrives.
						WebManager.getInstance().authenticate(LoginActivity.this, 1, true);
						pendingAction = 31;

					} else if (response.getStatus() == 0) {
						// Status 0 is a rejected login: both fields are cleared and focus returns
						// to the username. Any other status is ignored.
						usernameField.setText("");
						passwordField.setText("");
						usernameField.requestFocus();
						Utils.ShowCustomDialog(LoginActivity.this, "Invalid login or password",R.layout.dialog_top_slider_msg);
					}
				}
			} else if (requestCode == 34) {
				if (result instanceof PasswordRecoveryResponse) {
					PasswordRecoveryResponse response = (PasswordRecoveryResponse) result;
					// Only "1", "0" and "-1" are handled. Only a successful recovery clears
					// recoveryEmail, so a retried request still has the address when case 34
					// replays it.
					if (response.getStatus().equals("1")) {
						Utils.ShowCustomDialog(LoginActivity.this, "Done.", R.layout.dialog_top_slider_msg);
						recoveryEmail = "";
					} else if (response.getStatus().equals("0")) {
						Utils.ShowCustomDialog(LoginActivity.this, "Email/Username not found", R.layout.dialog_top_slider_msg);
					} else if (response.getStatus().equals("-1")) {
						WebManager.getInstance().authenticate(LoginActivity.this, 1, true);
						pendingAction = 34;
					}
				}
			}
		}
	}
}
